import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas.
 */
public class GameCanvas extends Canvas implements GameCallback {

    private static byte[] collisionTable = new byte[]{
       0 , 2 , 0 , 3 , 1 , 0 , 0 , 0,
       3 , 0 , 0 , 1 , 2 , 0 , 0 , 0,
       3 , 0 , 1 , 2 , 0 , 2 , 3 , 2,
       1 , 0 , 2 , 1 , 0 , 0 , 0 , 0,
       2 , 1 , 0 , 0 , 0 , 3 , 0 , 0
     };
    private static byte[] altStepTable = new byte[]{
        3 , 3 , 1 , 3 , 2 , 0 , 2 , 3,
        1 , 2 , 2 , 2 , 1 , 2 , 1 , 2,
        3 , 2 , 3 , 3 , 1 , 1 , 1 , 0,
        2 , 1 , 1 , 3 , 2 , 0 , 3 , 2,
        1 , 3 , 2 , 2 , 1 , 2 , 2 , 2
    };
    /**
     * Pairs and rows of object types spawned when an object is destroyed
     */
    private static byte shineAnimation[][] = {
        {0, 0}, {4, 3}, {6, 5}, {8, 7}, {10, 9}, {14, 13}, {16, 15}, {44, 31}, {32, 43},
        {48, 35}, {36, 47}, {14, 14, 14}, {13, 13, 13}, {16, 10, 16, 10}, {9, 15, 9, 15}
    };
    private Image[] bgImages;
    private Image[] iconImages;
    private Image[] spriteImages;
    private Image[] frameImages;
    private int counter = 0;
    private boolean running;
    /**
     * 70 slots of 7 shorts: [0] is the type, with 0 marking a free slot, [1] is x and [2] is y.
     * [5] selects the animTable row and [4] the position in it.
     */
    private static short objects[][] = new short[70][7];
    private static byte objectTypes[][];
    private static byte idouData[];
    private static byte mapData[];
    private static byte auxData[];
    /**
     * Main table with game state parameters
     */
    private static byte[] gameFlags = new byte[48];
    private static int scores[] = new int[22];
    private static short animTable[][];
    private static short entryPoints[][];
    private byte rowBuffer[][];
    private int bonus = 0;

    /**
     * Returns the solidity value of the map tile at the given pixel position,
     * 0 outside the map or for empty tiles, 1 for tiles 33-42.
     */
    private int tileAt(int y, int x) {
        // The map is 30 by 24 tiles of 8 pixels, so x=17, y=9 reads index 1*30+2 = 32.
        if ((x < 0) || (x >= 240) || (y < 0) || (y >= 192)) {
            return 0;
        }

        byte t = mapData[(y / 8) * 30 + x / 8];
        
        if (t < 0 || t == 32) {
            return 0;
        }

        if (t >= 33 && t <= 42) {
            return 1;
        }
        return idouData[t];
    }

    /**
     * Returns 1 plus the index of the farthest 8-pixel step, out to |maxDist|, at which a probe
     * lands on a tile of solidity 1, or 0 if none does. Later hits overwrite earlier ones, so a
     * hit at step i=16 gives 3. objectTypes[type][4] is used as the width and [5] as the height.
     */
    private int countCollisions(int type, int x, int y, 
            int insetX, int insetY, int maxDist, int dir) {
        byte thickness = objectTypes[type][4];
        byte length = objectTypes[type][5];
        int g = 0;
        
        int distance = maxDist;
        if (distance < 0)  {
            distance = -1 * distance;
        }
        
        // These types probe as if 4 pixels wide, whatever their table width.
        if ((type == 0x33) || (type == 0x38)
            || (type == 0x80) || (type == 0x81)) {
            thickness = 4;
        }
        
        if (dir <= 1) {
            for (int i = 0x0; i <= distance; i+= 8) {
                int b;

                if (dir == 0) {
                    b = thickness - insetX - i;
                } else {
                    b = insetX + i;
                }

                if (tileAt(y + insetY, x + b) == 1) {
                    g = i / 8 + 1;
                }
                if ((tileAt(y + length - 1 - insetY, x + b) == 1)) {
                    g = i / 8 + 1;
                }

                int j;
                for (j = 8; j < length - 8; j += 8) {
                    if (tileAt(y + j, x + b) == 1) {
                        g = i / 8 + 1;
                    }
                }

                // After the loop, j is at least length-8. This extra probe at length-9 runs only
                // when j stopped exactly on length-8, e.g. length 24 gives probes at 8 and 15.
                if ((j <= length - 8) && (tileAt(y + length - 8 - 1, x + b) == 1)) {
                    g = i / 8 + 1;
                }
            }
        } else {
            for (int i = 0x0; i <= distance; i+= 0x8) {
                int b;
                if ((dir == 3) || (dir == 4)) {
                    b = length - insetY - i;
                } else {
                    b = insetY + i;
                }
                // Moving with dir 4 while gameFlags[27] is 0, only interior columns are probed. A
                // solidity-2 tile counts only when the tile 8 pixels above it is empty.
                if ((dir == 4) && (gameFlags[0x1b] == 0)) {
                    for (int j = 0x8; j <= thickness - 8; j += 8) {
                        int collision = tileAt(y + b, x + j);
                        if ((collision == 1)
                            || ((collision == 2) && (tileAt(y + b - 0x8, x + j) == 0))) {
                            g = i / 8 + 1;
                        }
                    }
                }
                else {
                    if (tileAt(y + b, x + insetX) == 1) {
                        g = i / 8 + 1;
                    }
                    if (tileAt(y + b, x + thickness - 1 - insetX) == 1) {
                        g = i / 8 + 1;
                    }
                    int j;
                    for (j = 8; j < thickness - 8; j += 8) {
                        if (tileAt(y + b, x + j) == 1) {
                            g = i / 8 + 1;
                        }
                    }
                    if ((j <= thickness - 8) && (tileAt(y + b, x + thickness - 8 - 1) == 1)) {
                        g = i / 8 + 1;
                    }
                }
            }
        }
        return g;
    }

    /**
     * Spawns a randomly chosen object above the top edge; a non-zero argument forces type 21
     */
    private void spawnPiece(int addConstant) {
        int kind = randomInt(10);
        // Kinds 0-5 are rationed: row 0 of velocityTable counts live pieces per kind and row
        // tier+1 holds the limit. Once a non-zero limit is reached, the kind is redrawn from 6-9;
        // a limit of 0 never redraws.
        if (kind < 6) {
            int tier = (gameFlags[17] + 1) / 10;
            if (velocityTable[tier + 1][kind] != 0 && velocityTable[0][kind] >= velocityTable[tier + 1][kind]) {
                if (velocityTable[tier + 1][kind] == -1 || velocityTable[0][kind] >= velocityTable[tier + 1][kind]) {
                    kind = randomInt(4) + 6;
                }
            } else {
                velocityTable[0][kind]++;
            }
        }

        int finalType;
        if (kind == 0) {
            finalType = 1;
        } else if (kind == 1) {
            finalType = 3;
        } else if (kind == 2) {
            finalType = 5;
        } else if (kind == 3) {
            finalType = 11;
        } else if (kind == 4) {
            finalType = 41;
        } else if (kind == 5) {
            finalType = 29;
        } else if (kind == 6) {
            finalType = 7;
        } else if (kind == 7) {
            finalType = 13;
        } else if (kind == 8) {
            finalType = 45;
        } else {
            finalType = 33;
        }

        if (addConstant != 0) {
            kind = 2;
            finalType = 21;
        }
        int s;
        if (kind == 0) {
            s = 0x0;
        } else if (kind == 1) {
            s = 0x4;
        } else if (((kind >= 2) && (kind <= 5)) 
            || (kind == 8 || kind == 9)) {
            s = 0x6;
        } else {
            s = 0x4;
        }
        // The x position moves in 24-pixel steps, e.g. kind 1 with randomInt(5)=3 gives 4+72 = 76.
        s += 0x18 * (randomInt(5)); 
        
        // gameFlags[28] is a load total weighted by piece width. updateObject subtracts it again,
        // 15 for types 21/22 and 1 otherwise.
        int t = gameFlags[0x1c];
        if (finalType == 21) {
            t += 15;
        } else if (objectTypes[finalType][4] == 0x30) {
            t += 31;
        } else if (objectTypes[finalType][4] == 0x20) {
            t += 15;
        } else if (objectTypes[finalType][4] == 0x18) {
            t += 7;
        } else if (objectTypes[finalType][4] == 0x10) {
            t += 3;
        }

        // Each spawn type is paired with the next type id, and either one may be chosen.
        finalType += randomInt(2);
        // A y of minus the height places the piece fully above the top edge.
        int addedIdx =
                addObject(s, -1 * objectTypes[finalType][5], finalType);
        // Only slots below 58 are kept. Unless forced, the piece is also dropped when the load
        // would exceed 24 + 4*tier, e.g. 32 when gameFlags[17] is 19. A dropped piece leaves
        // gameFlags[28] unchanged.
        if ((addedIdx < 0x0) || (addedIdx >= 58)
            || ((t > 24 + (gameFlags[0x11] + 1) / 10 * 4) 
            && (addConstant == 0x0))) {
            if (addedIdx >= 0x0) {
                removeObject(addedIdx);
            }
            return;
        }

        if ((finalType >= 1) && (finalType <= 0x1a)) {
            objects[addedIdx][0x5] = 0x1;
            // Points at the last entry of the forward half of animation table 1, before its
            // mirrored copy.
            objects[addedIdx][0x4] = (short) (animTable[objects[addedIdx][0x5]].length / 2 - 1);
            objects[addedIdx][0x3] = objects[addedIdx][0x2];
            if ((finalType == 7) || (finalType == 8) || (finalType == 13) || (finalType == 14)) {
                objects[addedIdx][0x6] = 1;
            }
            if ((finalType == 21) || (finalType == 22)) {
                objects[addedIdx][0x6] = 5;
            }
        }
        gameFlags[28] = (byte) t;
    }

    /**
     * Builds `rowBuffer` from the map: one entry (tile id, x, y) per non-empty tile
     */
    private void buildTileList() {
        try {
            // [i][0] holds the tile id, [i][1] the x position and [i][2] the y position
            byte tiles[][] = new byte[250][3];
            int index = 0;

            // Columns are scanned right to left and rows bottom to top, which fixes the order of
            // rowBuffer. More than 250 tiles throws, and rowBuffer is then left as it was.
            for (int x = 0x1e - 1; x >= 0x0; x += -1) {
                for (int y = 0x18 - 1; y >= 0x0; y += -1) {
                    int s = mapData[x + y * 0x1e];
                    if (s != 32) { 
                        if (s > 32) {
                            s = tileDirection(x, y);
                        }
                        tiles[index][0] = (byte) s;
                        tiles[index][1] = (byte) x;
                        tiles[index][2] = (byte) y;
                        index++;
                    }
                }
            }
            rowBuffer = new byte[index][3];
            for (int i = 0; i < index; i++) {
                rowBuffer[i][0] = tiles[i][0];
                rowBuffer[i][1] = tiles[i][1];
                rowBuffer[i][2] = tiles[i][2];
            }
        } catch (Exception e) {}
    }

    /**
     * Removes given object from game; for types 51-58 and 128-131 the counter in gameFlags[24] is decremented
     */
    private void removeObject(int objectId) { 
        // Keeps gameFlags[24] from going negative.
        if (((objects[objectId][0] >= 51 && objects[objectId][0] <= 0x3a)
                || (objects[objectId][0] >= 0x80 && objects[objectId][0] <= 0x83))
                && (gameFlags[24] > 0)) {
            gameFlags[24]--;
        }
        objects[objectId][0] = 0x0;
    }

    private void updateObject(int objId, int mode) {
        short objType = objects[objId][0];
        int points = 0;
        // Chain bonus: gameFlags[38] holds the width of the last piece hit in mode 0 and
        // gameFlags[39] counts repeats. Factor 1 gives 100, 2 gives 200, 3 or more gives 400.
        if (gameFlags[44] == 0) {
            if (mode == 0) {
                if (gameFlags[38] != objectTypes[objType][4]) {
                    gameFlags[38] = objectTypes[objType][4];
                    gameFlags[39] = 0;
                } else {
                    gameFlags[39]++;
                }
            }

            // Returns before the load, score or removal steps, so the object stays in play.
            if ((gameFlags[14] == 0) && (mode == 1) && (objectTypes[objType][4] == 8)) {
                return;
            }
            
            if ((objType == 21) || (objType == 22)) {
                gameFlags[28] -= 15;
            } else {
                gameFlags[28]--;
            }

            if (gameFlags[28] <= 0) {
                gameFlags[28] = 0;
                if (gameFlags[14] == 0) {
                    gameFlags[42] = 1;
                    setMoveDirection((byte) -1, (byte) -1);
                    stopAnimation();
                }
            }
            if (objectTypes[objType][4] == 8) {          
                if (mode == 0) {
                    if (gameFlags[39] == 0) {
                        scores[11] += 50;
                    } else {
                        byte factor = gameFlags[39];
                        if (factor >= 3) {
                            factor = 4;
                        }
                        scores[11] +=  ((factor * 100));
                    }
                }
                if ((objType >= 23) && (objType <= 26) && (mode == 0)) {
                    bonus += 15;
                }
            } else {
                if (objectTypes[objType][4] == 48) {
                    points = 10;
                } else if (objectTypes[objType][4] == 32) {
                    points = 20;
                } else if (objectTypes[objType][4] == 24) {
                    points = 30;
                } else if (objectTypes[objType][4] == 16) {
                    points = 40;
                }
                if (mode == 0) {
                    if (gameFlags[39] != 0) {
                        byte factor = gameFlags[39];
                        if (factor >= 3) {
                            factor = 4;
                        }
                        points = (factor * 100);
                    }
                } else if (mode == 1) {
                    if (gameFlags[14] == 0) {
                        // In mode 1, the first hit only arms gameFlags[39] at -2; a second hit in
                        // a row scores 300.
                        if (gameFlags[39] != -2) {
                            gameFlags[39] = -2;
                        } else {
                            points = 300;
                        }
                    } else {
                        points = 0;
                    }
                } else {
                    points = 0;
                }
                scores[11]+= points;
                if (objectTypes[objType][6] != 0) {
                    if ((objType >= 17) && (objType <= 20)) {
                        byte elementType = objectTypes[objType][6];
                        // two rows of objects, centred within 48 pixels
                        for (int i = 0x0; i < shineAnimation[elementType].length; i++) {
                            for (int i2 = 0x0; i2 < 2; i2++) {
                                int newObjId = addObject((objects[objId][1] 
                                    + ((48 - shineAnimation[elementType].length 
                                    * objectTypes[shineAnimation[elementType][0]][4])
                                    / 2 + i * objectTypes[shineAnimation[elementType][0]][4])),
                                    objects[objId][2]
                                    + 16 + i2 * 8,
                                    shineAnimation[elementType + i2][i]);
                                // Staggers the animation start: the top row goes by i, the bottom
                                // row in reverse order.
                                if (i2 == 0) {
                                    objects[newObjId][4] = (short) (objects[newObjId][4] - i);
                                } else {
                                    objects[newObjId][4] = (short) (objects[newObjId][4] - (shineAnimation[elementType].length - 1 - i));
                                }
                                objects[newObjId][3] = (short) (objects[newObjId][2] - animTable[objects[newObjId][5]][objects[newObjId][4]]);
                            }
                        }
                    } else {
                        byte typ = shineAnimation[objectTypes[objType][6]][0];
                        if (objects[objId][6] == 1) {
                            if (typ == 10) {
                                typ = 24;
                            } else if (typ == 16) {
                                typ = 26;
                            }
                        }
                        int newObjId = addObject(objects[objId][1],
                                objects[objId][2],
                                typ);
                        // The first child is left-aligned and the second right-aligned, e.g. a
                        // 48-wide parent with a 32-wide child puts it at x+16. Both are centred
                        // vertically.
                        objects[newObjId][1] = objects[objId][1];
                        objects[newObjId][2] = (short)(objects[newObjId][2] + ((objectTypes[objType][5] - objectTypes[typ][5]) / 2));
                        if ((gameFlags[0xe] == 1) && ((typ == 8) || (typ == 14))
                        ) {
                            objects[newObjId][6] = 1;
                        } 

                        typ = shineAnimation[objectTypes[objType][6]][1];
                        int newObjId2 = addObject(
                                objects[objId][1],
                                objects[objId][2], 
                                typ
                        );
                        objects[newObjId2][1] = (short) 
                                (objects[objId][1] + ((objectTypes[objType][4] 
                                - objectTypes[typ][4])));
                        objects[newObjId2][2] = (short)(objects[newObjId2][2] + ((objectTypes[objType][5] - objectTypes[typ][5]) / 2));
                    }
                } else {
                    if ((objType == 21) || (objType == 22)) {
                        if (objects[objId][6] == 5) {
                            bonus += 47;
                        } else {
                            gameFlags[37] = 1;
                        }
                    }
                }
            }

            if (gameFlags[14] == 0) {
                gameFlags[30]++;
                if (objectTypes[objType][4] != 8) {
                    gameFlags[29]++;
                }
                // auxData[0] is a cursor into pairs: auxData[cursor] is the gameFlags[29] count
                // that triggers a drop and auxData[cursor-1] the item code. The cursor moves by 2
                // on each match, even when the code is not positive.
                if ((auxData[0] < auxData.length)
                    && (gameFlags[29] == auxData[auxData[0]])) {
                    if (auxData[auxData[0] - 1] > 0) {
                        int newObjId = addObject(
                                objects[objId][1] 
                                + ((objectTypes[objType][4] - 16) / 2),
                                objects[objId][2], 
                                0x3b
                        );

                        objects[newObjId][5] = normalizeType(
                                (byte) (auxData[auxData[0] - 1] - 61));
                        // keep the new object clear of walls on either side
                        if (tileAt(objects[newObjId][2] + 16 - 1,  objects[newObjId][1] + 0x4) == 1) {
                            // The object snaps past a solid tile on its left edge, e.g. x=21
                            // becomes (25/8+1)*8-4 = 28.
                            objects[newObjId][1] = (short) ((((objects[newObjId][1] + 0x4) / 8 + 1) * 0x8 - 0x4));
                        } else if (tileAt(objects[newObjId][2] + 16 - 1, objects[newObjId][1] + 16 - 1 - 0x4) == 1) {
                            // The object snaps before a solid tile on its right edge, e.g. x=21
                            // becomes (32/8*8)-12 = 20.
                            objects[newObjId][1] = (short) ((objects[newObjId][1] + 0x10 - 0x1 - 0x4) / 0x8 * 0x8 - 0x10 + 0x4);
                        }
                        // The object is clamped so its bottom stays above 176.
                        if ((objects[newObjId][2] + 16) >= 176) {  
                            objects[newObjId][2] = (short) (16 * 10); 
                        }
                    }
                    auxData[0] += 2;
                }
                // mapData[722-724] hold a position in 2-pixel units and the count that releases
                // item 0x50. Zeroing 724 stops further matches while gameFlags[30] stays above 0.
                if ((gameFlags[30] == mapData[724])) {
                    int newObjId = addObject(
                            mapData[722] * 2,        // x position * 2
                            mapData[723] * 2,        // y position * 2
                            0x3b
                    );
                    objects[newObjId][5] = normalizeType((short) 0x50);
                    mapData[724] = 0;
                }
            } else {
                if (mode == 0) {
                    gameFlags[30]++;
                }
                gameFlags[29]++;

                // Every 17 hits advance gameFlags[17], unless gameFlags[17]%10 is 8 or the value
                // would reach 99; in that case gameFlags[42] is set instead. E.g. 7 advances to 8,
                // and 8 stops.
                if (gameFlags[29] >= 0x11) {
                    if (((gameFlags[17] + 1) % 10 != 9) 
                        && ((gameFlags[17] + 1) != 99)) {
                        gameFlags[29] = 0;
                        gameFlags[17]++;
                        gameFlags[46] = gameFlags[0x11];
                    } else {
                        gameFlags[42] = 1;
                        setMoveDirection((byte) -1, (byte) -1);
                        stopAnimation();
                    }
                }

                gameFlags[4] = 2;
                // Every 50 hits force a type-21 spawn.
                if (gameFlags[30] >= 50) {
                    gameFlags[30] = 0;
                    spawnPiece(1);
                }
            }
        } else {
            if (objects[objId][6] == 0) {
                gameFlags[21]++;
                // gameFlags[21] stops at 9, and each hit past that adds 10000 points.
                if (gameFlags[21] >= 10) {
                    gameFlags[21] = 9;
                    scores[11] += 10000;
                }
            } else {
                scores[11] += (objects[objId][6] * 100);
            }
            // Scores are capped at 999999 only in this branch.
            if (scores[11] > 999999) {
                scores[11] = 999999;
            }
            raiseDifficulty();
            gameFlags[42] = 1;
            setMoveDirection((byte) -1, (byte) -1);
            stopAnimation();
        }

        // The per-kind counters here match the type pairs spawnPiece uses for kinds 0-5 and never
        // drop below 0.
        if (objectTypes[objType][9] != 0) {
            int slot = -1;
            if (objType == 1 || objType == 2) {
                slot = 0;
            } else if (objType == 3 || objType == 4) {
                slot = 1;
            } else if (objType == 5 || objType == 6) {
                slot = 2;
            } else if (objType == 11 || objType == 12) {
                slot = 3;
            } else if((objType >= 39) && (objType <= 42)) {
                slot = 4;
            } else if((objType >= 27) && (objType <= 30)) {
                slot = 5;
            }
            if (slot >= 0) {
                if (velocityTable[0][slot] > 0){
                    velocityTable[0][slot]--;
                }
            }
            setObjectType(objId, 9);

            if (objectTypes[objType][4] == 48) {
                objects[objId][1] = (short) (objects[objId][1] + 8);
                objects[objId][2] = (short) (objects[objId][2] + 8);
            }
        } else {
            removeObject(objId);
        }
    }

    /**
     * Later checks override earlier ones, so the priority is 4 (3 above), 3 (4 or 5 below), 1 (0
     * to the left), 0 (1 or 2 to the right), and 6 by default. An out-of-range read returns
     * whatever was found before it, possibly -1.
     */
    private int tileDirection(int x, int y) {
        int direction = -1;
        try {
            if ((mapData[x + 0x1 + y * 0x1e] == 1)
                || (mapData[x + 0x1 + y * 0x1e] == 2)) {
                direction = 0;
            }
            if ((mapData[x - 1 + y * 30] == 0)) {
                direction = 1;
            }
            if ((mapData[x + (y + 1) * 30] == 4)
                || (mapData[x + (y + 1) * 30] == 5)) {
                direction = 3;
            }
            if ((mapData[(x + ((y - 1) * 30))] == 3)) {
                direction = 4;
            }
            if (direction == -1) {
                direction = 6;
            }
        } catch (Exception ex) {
        }
        return direction;
    }

    private void loadData() {
        // A read failure is swallowed, leaving tables partly filled.
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream("/jmp.dat"));
            byte size = inputStream.readByte();
            animTable = new short[size][1];
            for (int k = 0x0; k < size; k++) {
                byte numOfAnimations = inputStream.readByte();
                // Tables 1-8 are twice the stored count long, with the second half the first
                // reversed, e.g. 1,3,5 loads as 2,6,10,10,6,2. Values are doubled on read.
                if ((k >= 1) && (k <= 8)) {
                    animTable[k] = new short[numOfAnimations * 2];
                } else {
                    animTable[k] = new short[numOfAnimations];
                }
                for (int i = 0x0; i < numOfAnimations; i++) {
                    animTable[k][i] = (short) (inputStream.readByte() * 2);
                }     
                // tables 1-8 are followed by their mirrored copy
                if ((k >= 1) && (k <= 8)) {
                    for (int i = 0x0; i < numOfAnimations; i++) {
                        animTable[k][numOfAnimations + i] = animTable[k][numOfAnimations - i - 1];
                    }
                }
            }
            inputStream.close();
            inputStream = new DataInputStream(this.getClass().getResourceAsStream("/e_pos.dat"));
            int numEntryPoints = inputStream.readByte();
            entryPoints = new short[numEntryPoints][2];
            for (int i = 0x0; i < numEntryPoints; i++) {
                for (int k = 0x0; k < 2; k++) {
                    entryPoints[i][k] = (short) (inputStream.readByte() * 2);
                }
            }
            inputStream.close();
            inputStream = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Maps type 38 to 39
     */
    private short normalizeType(short type) {
        if (type == 38) {
            type = 39;
        }
        return type;
    }

    private int addObject(int x, int y, int type) {
        int objId = findFreeObjectSlot();
        if (objId == -1) {
            return 0;
        }
        objects[objId][0] = (short) type;
        objects[objId][1] = (short) (x);
        objects[objId][2] = (short) y;
        objects[objId][3] = 0x0;
        objects[objId][4] = 0x0;
        objects[objId][5] = 0x1;
        objects[objId][6] = 0x0;

        // Types 51-58 and 128-131 are counted in gameFlags[24], and removeObject undoes this.
        if ((type >= 51) && (type <= 0x3a)
            || (type >= 0x80) && (type <= 0x83)) {
            gameFlags[24]++;
            objects[objId][4] = (short) (objects[objId][2] + 32);
        } else if (type == 0x3b) {
            // The value grows with the distance from 176, e.g. y=96 gives -20.
            objects[objId][3] = (short) (objects[objId][3] - (176 - y) / 4);
        } else if ((type >= 0x1) && (type <= 0x1a)) {
            objects[objId][0x5] = 0x1;
            // The index starts 3 entries before the forward-half end that spawnPiece uses.
            objects[objId][0x4] = (short) (animTable[objects[objId][0x5]].length / 2 - 1 - 3);
            objects[objId][0x3] = (short) (objects[objId][0x2] - animTable[objects[objId][0x5]][objects[objId][0x4]]);
        }
        return objId;
    }

    /**
     * Replace the type of the tile entry at the given map position with id 32
     * @param x
     * @param y
     */
    private void clearTile(int x, int y) {
        for (int k = 0; k < rowBuffer.length; k++) {
            if ((rowBuffer[k][1] == x) && (rowBuffer[k][2] == y)) {
                rowBuffer[k][0] = 32;
            }
        }
    }

    /**
     * Removes at most two objects of the given type
     */
    private void removeObjectsOfType(int type) {
        byte removed = 0;
        // Stops after the second removal.
        for (int k = 0x0; k < 0x45; k++) {
            if (objects[k][0] == type) {
                removed++;
                removeObject(k);
            }
            if (removed >= 2) {
                break;
            }
        }
    }
}
