import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: per-frame game drawing and the rules for moving, spawning and
// colliding objects, plus the sprite drawing helper.
public class GameCanvas extends Canvas implements GameCallback {
    // Stage number for each strategy level; a change marks a new stage.
    private static byte[] levelStage = {0, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9,
            9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};
    private static byte[] levelShapes = {0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0,
            0, 0, 2, 1, 0, 0, 0, 3, 0, 0};
    private static byte[] levelColors = {3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0,
            3, 2, 1, 3, 2, 2, 1, 2, 2, 2};
    private static byte[][] frameSequences = {{0, 0}, {4, 3}, {6, 5}, {8, 7}, {10, 9}, {14, 13}, {16, 15}, {44, 31}, {32, 43},
            {48, 35}, {36, 47}, {14, 14, 14}, {13, 13, 13}, {16, 10, 16, 10}, {9, 15, 9, 15}};
    private static Image[] tileImages = new Image[3];
    private Image[] iconImages;
    private Image[] backgroundImages;
    private Image[] iconImages2;
    private Image[] backgroundImages2;
    private Image backgroundImage;
    private String[] labels;
    private static StringBuffer scoreBuffer = new StringBuffer();
    private boolean exitDelayPending;
    private boolean running;
    private int tickCounter = 0;
    private static Graphics backBuffer = null;
    private byte chapter = 0;
    /**
     * 70 slots of 7 shorts. Slot 0 is the player, and a type in [0] above 0 marks a live slot.
     */
    private static short[][] objects = new short[70][7];
    private static byte[][] objectTypes;
    private static byte[] levelData;
    /**
     * Byte counters wrap past 127, so long counters are reset before reaching it.
     */
    private static byte[] gameFlags = new byte[48];
    private static int[] scores = new int[22];
    private static long[] flag = new long[1];
    private static short[][] motionTables;
    private int freezeTimer = 0;
    boolean drawHud;

    private void paintGame(Graphics graphics) {
        try {
            if (gameFlags[19] != 0) {
                drawBoard(graphics, 0, 0);
                drawInfoPanel(graphics, 0, 0);
                return;
            }
            // Values 0 to 3 are the intro. The first intro frame moves 0 to 1.
            if (gameFlags[12] >= 0 && gameFlags[12] <= 3) {
                drawIntro(graphics);
                if (gameFlags[12] == 0) {
                    gameFlags[12] = 1;
                }
                drawHud = false;
                return;
            }
            drawHud = true;
            if (gameFlags[13] == 7) {
                gameFlags[12] = 0;
                // Mode 0 ends after level 40 and mode 1 after level 99.
                if (gameFlags[14] == 0 && gameFlags[17] >= 40 || gameFlags[14] == 1 && gameFlags[17] >= 99) {
                    changeSound((byte) -1, (byte) -1);
                    tickCounter = 0;
                    gameFlags[12] = 0;
                    gameFlags[13] = 8;
                    gameFlags[11] = 9;
                    return;
                }
                if (gameFlags[14] == 0) {
                    // Reads the previous level's stage, so gameFlags[17] must be at least 1 and
                    // below 40 here. Any other value throws, and the outer catch silently drops
                    // the frame.
                    if (levelStage[gameFlags[17] - 1] != levelStage[gameFlags[17]]) {
                        gameFlags[13] = 6;
                        gameFlags[11] = 16;
                    }
                    return;
                }
                if (gameFlags[44] == 0) {
                    // In mode 1 the bonus round runs once after levels 19, 39, 59 and 79. The next
                    // pass through this state clears gameFlags[44] and moves on normally.
                    if (gameFlags[17] % 20 == 19 && gameFlags[17] >= 19 && gameFlags[17] <= 79) {
                        gameFlags[44] = 1;
                        return;
                    }
                } else {
                    gameFlags[44] = 0;
                }
                gameFlags[13] = 7;
                gameFlags[11] = 16;
                return;
            }
            if (gameFlags[13] == 8) {
                drawEnding(graphics);
                return;
            }
            graphics.setClip(-2, 40, 180, 132);
            if (gameFlags[19] == 0) {
                graphics.drawImage(backgroundImage, 0, 40, 20);
                drawStatusBar(graphics, -2, 34);
            }
            drawBoard(graphics, 0, 0);
            if (gameFlags[44] != 0 && gameFlags[19] == 0) {
                drawBonusOverlay(graphics);
            }
            if (gameFlags[13] == 5) {
                try {
                    gameFlags[15]++;
                    // Label 49 is shown for 20 frames only when time ran out. Otherwise the
                    // counter jumps straight to 20.
                    if (scores[10] <= 0 && gameFlags[15] < 20) {
                        graphics.setClip(0, 0, 176, 208);
                        drawCenteredLabel(graphics, 106, labels[49]);
                    }
                    if (scores[10] > 0 && gameFlags[15] < 20) {
                        gameFlags[15] = 20;
                    }
                    if (gameFlags[15] >= 20) {
                        if (gameFlags[15] == 20) {
                            // A life is left: restart the level
                            if (--gameFlags[21] >= 0) {
                                gameFlags[12] = 0;
                                SaveData.setInt(1, 5 + chapter, scores[14]);
                            }
                            return;
                        }
                        if (gameFlags[14] == 0) {
                            graphics.setClip(0, 0, 176, 208);
                            drawCenteredLabel(graphics, 106, labels[50]);
                            // The game-over label stays until 60 frames have passed or key 8 is
                            // pressed.
                            if (gameFlags[15] < 60 && pollKey(8, true) != 1) {
                                return;
                            }
                            gameFlags[12] = 0;
                            gameFlags[13] = 6;
                            gameFlags[11] = 16;
                            scores[11] = 0;
                            SaveData.setInt(1, 4, scores[11]);
                            return;
                        }
                        graphics.setClip(0, 0, 176, 208);
                        drawCenteredLabel(graphics, 106, labels[50]);
                        if (gameFlags[15] < 60 && pollKey(8, true) != 1) {
                            return;
                        }
                        SaveData.setInt(1, 5 + chapter, scores[14]);
                        SaveData.commit(1, "pang3");
                        changeSound((byte) -1, (byte) -1);
                        tickCounter = 0;
                        gameFlags[12] = 0;
                        gameFlags[13] = 7;
                        gameFlags[11] = 9;
                    }
                    return;
                } catch (Exception e1) {
                    return;
                }
            }
            if (gameFlags[13] == 6) {
                drawTile(2, 32, 32, objects[0][1], objects[0][2] + 4, 8, true, 0, 0);
                if (gameFlags[44] == 0) {
                    String message;
                    if (gameFlags[14] == 0) {
                        message = labels[51];
                    } else if (gameFlags[17] == 99) {
                        message = labels[52];
                    } else if (gameFlags[17] > 99) {
                        message = labels[53];
                    } else {
                        message = labels[54];
                    }
                    // The message slides down 8 per frame and stops at 56, which it reaches once
                    // gameFlags[15] is 6.
                    int textY = gameFlags[15] * 8 + 8;
                    if (textY > 56) {
                        textY = 56;
                    }
                    graphics.setClip(0, 40, 176, 132);
                    graphics.setColor(16772938);
                    drawCenteredLabel(graphics, textY, message);
                    if (gameFlags[15] >= 10) {
                        if (gameFlags[14] == 0) {
                            if (gameFlags[15] == 10) {
                                // Time left is added to the score once
                                scores[11] += scores[10] * 50;
                                if (scores[11] > 999999) {
                                    scores[11] = 999999;
                                }
                                finishLevel();
                                if (gameFlags[14] == 1 && scores[11] > scores[14]) {
                                    scores[14] = scores[11];
                                    gameFlags[4] = 2;
                                }
                                SaveData.setInt(1, 3, gameFlags[18]);
                                SaveData.setInt(1, 4, scores[11]);
                                SaveData.commit(1, "pang3");
                            }
                            drawFrame(26, 7, 16, 74);
                            int textTop = toScreen(74) + 31 + 6 + 3;
                            backBuffer.setClip(0, 0, 176, 208);
                            drawText(graphics, 0, textTop, labels[23], 1);
                            drawText(graphics, 0, textTop + 14,
                                    new StringBuffer().append("50*").append(scores[10]).append(" = ")
                                    .append(scores[10] * 50).toString(), 1);
                        } else if (gameFlags[17] == 99) {
                            gameFlags[17]++;
                            gameFlags[15] = 0;
                        } else {
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(0);
                            graphics.fillRect(0, 99, 180, 14);
                            if (gameFlags[15] % 4 < 2) {
                                drawText(graphics, 0, 101, labels[24], 1);
                            }
                        }
                    }
                }
                // Mode 0 and the bonus round continue on their own after 40 frames. Otherwise the
                // key can skip ahead from frame 20.
                if (gameFlags[15] >= 20 && ((gameFlags[14] == 0 || gameFlags[44] == 1) && gameFlags[15] >= 40 || pollKey(8, true) == 1)) {
                    // Level 40 ends mode 0. In mode 1, level 99 is bumped to 100 above, so the
                    // ending follows.
                    if (gameFlags[17] != 40 && gameFlags[17] <= 99) {
                        if (gameFlags[14] == 1) {
                            SaveData.setInt(1, 5 + chapter, scores[14]);
                            SaveData.commit(1, "pang3");
                            gameFlags[17]++;
                        }
                        gameFlags[13] = 7;
                    } else {
                        // Last level done: go to the ending
                        changeSound((byte) -1, (byte) -1);
                        gameFlags[13] = 8;
                        gameFlags[15] = 0;
                        tileImages[0] = null;
                        // An image load failure here is caught by the outer catch, which ends the
                        // frame.
                        tileImages[0] = Image.createImage("/0.png");
                        // Finishing the game adds 50000 plus 10000 per remaining life. With 2
                        // lives left that is 70000.
                        scores[11] += 50000;
                        scores[11] += gameFlags[21] * 10000;
                        if (gameFlags[14] == 1 && scores[11] > scores[12]) {
                            scores[12] = scores[11];
                            SaveData.setInt(1, 5 + chapter, scores[14]);
                            scores[16] = 0;
                            gameFlags[43] = 1;
                            if (scores[12] > scores[20]) {
                                scores[20] = scores[12];
                                scores[19] = 0;
                                gameFlags[43] = 2;
                            }
                        }
                    }
                    levelData = null;
                }
                // Keeps the byte counter cycling between 40 and 50 while waiting, so it never
                // overflows.
                if (++gameFlags[15] > 50) {
                    gameFlags[15] = 40;
                }
                return;
            }
            // Slot 0 is the player and is drawn separately below. Walking down from 69 means lower
            // slots are drawn last, on top.
            for (int index = 69; index > 0; index--) {
                if (objects[index][0] > 0) {
                    if (gameFlags[41] == 0 && gameFlags[42] == 0) {
                        moveObject(index);
                    }
                    short type = objects[index][0];
                    if (type > 0 && (type != 59 || objects[index][6] % 2 == 0)) {
                        if (type == 51 || type == 56 || type == 57 || type == 58 || type == 128 || type == 129) {
                            animateObject(index);
                        }
                        int frameOffset = 0;
                        // Types above 50 are always drawn. Lower types blink off when freezeTimer
                        // is below 16 and odd, which warns that the freeze is about to end.
                        if (type > 50 || freezeTimer / 8 > 1 || freezeTimer % 2 != 1) {
                            if (type != 21 && type != 22) {
                                if (type >= 111 && type <= 115) {
                                    // Types 111 to 115 stay hidden until their [3] counter reaches
                                    // 6.
                                    if (objects[index][3] < 6) {
                                        continue;
                                    }
                                    if (objects[index][4] == 1) {
                                        frameOffset = 1;
                                    }
                                } else if (type >= 68 && type <= 71 || type == 88 || type == 95) {
                                    frameOffset = objects[index][3] / 2;
                                } else if (type == 59) {
                                    short skullFrame = objects[index][5];
                                    // This writes into the shared type table, so every type-59
                                    // object drawn afterwards uses the same frame. Frame 80 is
                                    // offset by the level number modulo 10.
                                    objectTypes[type][1] = (byte) skullFrame;
                                    if (skullFrame == 80) {
                                        objectTypes[type][1] += gameFlags[17] % 10;
                                    }
                                } else if (gameFlags[40] % 2 == 1) {
                                    if ((objectTypes[type][0] & 0x40) != 0) {
                                        if (type != 23 && type != 24 && (type < 27 || type > 30) && (type < 39 || type > 42)
                                                && (type < 35 || type > 38) && (type < 47 || type > 50)) {
                                            if (type != 25 && type != 26) {
                                                if (type != 128 && type != 129) {
                                                    frameOffset = 1;
                                                }
                                            } else {
                                                frameOffset = -2;
                                            }
                                        } else {
                                            frameOffset = 2;
                                        }
                                    } else if ((objectTypes[type][0] & 0x80) != 0) {
                                        continue;
                                    }
                                }
                            } else if (objects[index][6] == 5) {
                                frameOffset = 1;
                            }
                            // The low 6 bits of the type's first byte pick the sheet, offset by 1.
                            // Bytes 4 and 5 give the tile size and byte 1 the base frame.
                            drawTile(1 + (objectTypes[type][0] & 0x3f), objectTypes[type][4], objectTypes[type][5], objects[index][1], objects[index][2] + 4, objectTypes[type][1] + frameOffset,
                                    true, 0, 0);
                            if (type == 21 || type == 22) {
                                int arrowFrame;
                                if (objects[index][6] == 5) {
                                    arrowFrame = 41;
                                } else {
                                    arrowFrame = 59;
                                }
                                drawTile(1, 16, 16, objects[index][1] + 8, objects[index][2] + 8 + 4, arrowFrame, true, 0, 0);
                            }
                        }
                    }
                }
            }
            // Player sprite
            if (objects[0][2] > 0 && objects[0][2] + 32 < 320) {
                if (gameFlags[31] % 2 == 1) {
                    int shieldFrame;
                    if (gameFlags[40] % 2 == 0) {
                        shieldFrame = 24;
                    } else {
                        shieldFrame = 25;
                    }
                    drawTile(1, 32, 32, objects[0][1], objects[0][2] + 4, shieldFrame, true, 0, 0);
                }
                if (objects[0][6] % 2 == 0) {
                    int frame = objectTypes[0][1];
                    int blink = 0;
                    if (frame == 0 && gameFlags[33] == 0) {
                        blink = gameFlags[40] % 2;
                    } else if (frame == 5 && gameFlags[40] % 2 == 1) {
                        frame += 10;
                    }
                    // Frames 0 to 4 switch to the set 10 higher when gameFlags[22] is 1.
                    if (frame <= 4 && gameFlags[22] == 1) {
                        frame += 10;
                    }
                    drawTile(2, 32, 32, objects[0][1], objects[0][2] + 4, frame + blink, true, 0, 0);
                }
            }
            int burstIndex = 0;
            for (int index = 69; index > 0; index--) {
                short type = objects[index][0];
                if (type == 67) {
                    int points = objects[index][5];
                    // The value is read as an unsigned byte, so -56 becomes 200 and shows as 20000
                    // points.
                    if (points < 0) {
                        points += 256;
                    }
                    scoreBuffer.delete(0, scoreBuffer.length());
                    scoreBuffer.append(points * 100);
                    drawNumber(graphics, -2 + toScreen(objects[index][1] + (scoreBuffer.length() - 16) / 2), toScreen(objects[index][2] + 8 + 4),
                            scoreBuffer.toString());
                } else if ((type == 111 || type == 113 || type == 115) && objects[index][4] == 0) {
                    burstIndex = index;
                    objects[index][4] = 1;
                }
            }
            // Only the lowest-index burst found this frame splits into 3 pieces. Setting [4] to 1
            // above keeps it from splitting again. The pieces get [4] = -1, so they never match
            // the ==0 test, and their [3] values are 2, 4 and 6.
            if (burstIndex != 0) {
                for (int n = 0; n < 3; n++) {
                    int piece = addObject(objects[burstIndex][1], objects[burstIndex][2], objects[burstIndex][0]);
                    objects[piece][3] = (short) ((n + 1) * 2);
                    objects[piece][5] = 4;
                    objects[piece][4] = -1;
                }
            }
            if (gameFlags[13] == 2) {
                graphics.setClip(0, 0, 176, 208);
                drawCenteredLabel(graphics, 56, labels[55]);
                // Each of states 2 and 1 lasts 11 frames. State 1 blinks its label after the first
                // two frames.
                if (++gameFlags[15] > 10) {
                    gameFlags[13] = 1;
                    gameFlags[15] = 0;
                }
                return;
            }
            if (gameFlags[13] == 1) {
                if (gameFlags[15] < 2 || gameFlags[15] % 2 == 0) {
                    graphics.setClip(0, 0, 176, 208);
                    drawCenteredLabel(graphics, 56, labels[56]);
                }
                if (++gameFlags[15] > 10) {
                    gameFlags[13] = 3;
                    gameFlags[41] = 0;
                    if (gameFlags[14] == 0) {
                        gameFlags[15] = 0;
                    } else {
                        // Starting at 48 lets the first spawn check pass on the very next frame in
                        // mode 1.
                        gameFlags[15] = 48;
                    }
                    flag[0] &= ~0x100L;
                    // Java takes a long shift count modulo 64, so any scores[0] maps to one of the
                    // 64 bits.
                    flag[0] &= ~(1L << scores[0]);
                    if (gameFlags[44] == 0) {
                        playSound(0, 1);
                        return;
                    }
                }
                return;
            }
            if (gameFlags[41] == 0 && gameFlags[42] == 0) {
                gameFlags[15]++;
                if (gameFlags[14] == 0) {
                    if (gameFlags[15] > 8) {
                        gameFlags[15] = 0;
                    }
                    // Count down the time left
                    if (gameFlags[15] == 0 && freezeTimer == 0) {
                        scores[10]--;
                        if (scores[10] == 20) {
                            playSound(1, 1);
                        } else if (scores[10] <= 0) {
                            objects[0][6] = 0;
                            objects[0][4] = 0;
                            gameFlags[27] = 1;
                            gameFlags[41] = 1;
                            changeSound((byte) -1, (byte) -1);
                            stopAnimation();
                            return;
                        }
                    }
                } else if (gameFlags[15] >= 48 - gameFlags[17] / 10 * 2) {
                    gameFlags[15] = 0;
                    if (gameFlags[44] == 0 && freezeTimer == 0) {
                        spawnPiece(0);
                    }
                }
                if (gameFlags[26] > 0) {
                    gameFlags[26]--;
                }
                if (objects[0][6] > 0) {
                    objects[0][6]--;
                }
                // gameFlags[40] cycles 0 to 5 and drives every odd/even animation phase in this
                // method.
                if (++gameFlags[40] == 6) {
                    gameFlags[40] = 0;
                }
                if (freezeTimer > 0) {
                    freezeTimer--;
                    int seconds = freezeTimer / 8;
                    if (seconds > 7) {
                        seconds = 7;
                    }
                    drawText(graphics, 0, 80, new StringBuffer().append(labels[135]).append(" ").append(seconds).toString(), 1);
                }
                if (gameFlags[35] > 0) {
                    gameFlags[35]--;
                }
                // Values above 1 count down and reach 0 instead of stopping at 1. A value of
                // exactly 1 stays set. The shield is drawn on odd values, so a timed shield blinks
                // while it runs out.
                if (gameFlags[31] > 1 && --gameFlags[31] == 1) {
                    gameFlags[31] = 0;
                }
                // Every 3 frames this deals 1 hit to each type 1 to 50 object that qualifies. The
                // effect stops as soon as a pass finds nothing to hit.
                if (gameFlags[37] > 0 && --gameFlags[37] <= 0) {
                    gameFlags[37] = 3;
                    int hit = 0;
                    for (int index = 69; index > 0; index--) {
                        short type = objects[index][0];
                        if (type >= 1 && type <= 50 && (objectTypes[type][6] != 0 || gameFlags[14] == 1)) {
                            hitObject(index, 1);
                            hit = 1;
                        }
                    }
                    if (hit != 1) {
                        gameFlags[37] = 0;
                    }
                }
            }
            if (gameFlags[27] != 2) {
                short deltaY = 0;
                if (gameFlags[41] > 0) {
                    if (gameFlags[41] >= 5 && gameFlags[41] < 10) {
                        if (objects[0][2] + 32 < 320) {
                            if (gameFlags[41] == 5) {
                                deltaY = -12;
                                int atEdge = 0;
                                if (gameFlags[22] == 0) {
                                    objects[0][1] -= 36;
                                    if (objects[0][1] < 0) {
                                        objects[0][1] = 0;
                                        atEdge = 1;
                                    }
                                } else {
                                    objects[0][1] += 36;
                                    // Keeps x within 0 to 208, that is 240 minus the 32-wide
                                    // player.
                                    if (objects[0][1] + 32 >= 240) {
                                        objects[0][1] = 208;
                                        atEdge = 1;
                                    }
                                }
                                // Hitting either side wall flips gameFlags[22], the same value
                                // that selects the right-facing player frames, and skips straight
                                // to the arc phase.
                                if (atEdge != 0) {
                                    if (++gameFlags[22] > 1) {
                                        gameFlags[22] = 0;
                                    }
                                    gameFlags[41] = 6;
                                }
                            } else if (gameFlags[41] == 6) {
                                // Follows the arc table one step per frame and holds its last
                                // entry once the end is reached.
                                deltaY = motionTables[0][objects[0][4]];
                                if (objects[0][4] != motionTables[0].length - 1) {
                                    objects[0][4]++;
                                }
                                if (gameFlags[22] == 0) {
                                    objects[0][1] -= 12;
                                } else {
                                    objects[0][1] += 12;
                                }
                            }
                            if (objects[0][2] < 4 || objects[0][2] + 32 >= 192) {
                                gameFlags[4] = 2;
                            }
                        } else {
                            gameFlags[41] = 10;
                        }
                    }
                } else {
                    deltaY = 16;
                }
                objects[0][2] += deltaY;
                int collision = 0;
                // Collisions are only tested while moving down. Without knock-back the player
                // always falls 16 per frame until something is hit.
                if (deltaY > 0) {
                    if (gameFlags[17] == 15 && objects[0][1] < 0) {
                        gameFlags[27] = 1;
                    }
                    int width;
                    if (gameFlags[17] == 18 && objects[0][1] < 0) {
                        width = 6;
                    } else {
                        width = 8;
                    }
                    collision = countCollisions(0, objects[0][1], objects[0][2], width, 0, deltaY, 4);
                }
                if (collision != 0) {
                    if (gameFlags[41] == 0) {
                        // Land on top of the block that was hit
                        objects[0][2] = (short) ((objects[0][2] + 32 - 8 * (collision - 1)) / 8 * 8 - 32);
                        gameFlags[27] = 0;
                    }
                } else {
                    gameFlags[27] = 1;
                }
            }
            if (gameFlags[41] > 0) {
                if (gameFlags[41] == 1) {
                    exitDelayPending = true;
                }
                // gameFlags[41] is the death sequence. It climbs from 1 to 5 (sound, player frame
                // 4), then 5 to 9 drive the knock-back above. It jumps to 10 once the player
                // leaves the bottom, then counts to 20 before switching to state 5.
                if (gameFlags[41] < 10) {
                    if (gameFlags[41] < 5 && ++gameFlags[41] == 5) {
                        playSound(5, 1);
                        objectTypes[0][1] = 4;
                    }
                } else if (++gameFlags[41] >= 20) {
                    flag[0] = 0L;
                    gameFlags[13] = 5;
                    gameFlags[15] = 0;
                    if (gameFlags[14] == 1 && scores[11] > scores[12]) {
                        scores[12] = scores[11];
                        SaveData.setInt(1, 5 + chapter, scores[14]);
                        scores[16] = 0;
                        gameFlags[43] = 1;
                        if (scores[12] > scores[20]) {
                            scores[20] = scores[12];
                            scores[19] = 0;
                            gameFlags[43] = 2;
                        }
                    }
                }
            } else if (gameFlags[42] > 0 && gameFlags[42] < 5 && ++gameFlags[42] == 5) {
                if (gameFlags[14] == 0 && gameFlags[44] == 0) {
                    gameFlags[17]++;
                }
                if (gameFlags[14] == 0) {
                    if (gameFlags[17] < 40 && gameFlags[17] > gameFlags[18]) {
                        gameFlags[18] = gameFlags[17];
                    }
                } else if (gameFlags[17] < 99 && scores[11] > scores[12]) {
                    scores[12] = scores[11];
                    SaveData.setInt(1, 5 + chapter, scores[14]);
                    scores[16] = 0;
                    gameFlags[43] = 1;
                    if (scores[12] > scores[20]) {
                        scores[20] = scores[12];
                        scores[19] = 0;
                        gameFlags[43] = 2;
                    }
                }
                gameFlags[13] = 6;
                gameFlags[15] = 0;
                playSound(4, 1);
                if (gameFlags[14] == 1 && gameFlags[44] == 0 && gameFlags[17] < 99) {
                    changeSound((byte) -1, (byte) -1);
                }
            }
        } catch (Exception e1) {}
    }

    // Draws one frame of a sprite sheet, clipped to the playfield when inPlayfield is set.
    private void drawTile(int sheet, int width, int height, int x, int y, int frame, boolean inPlayfield, int offsetX, int offsetY) {
        int tileW = toScreen(width);
        int tileH = toScreen(height);
        int screenX = toScreen(x);
        int screenY = toScreen(y);
        int left = screenX + offsetX;
        int top = screenY + offsetY;
        int drawX = left + (inPlayfield ? -2 : 0);
        int minX = inPlayfield ? -2 : 0;
        int image = sheet;
        int clipX = drawX;
        int clipY = top;
        int clipW = tileW;
        int clipH = tileH;
        // This srcX comes from the frame as passed. Only frames beyond the first row are
        // recomputed below, after frame 43 has been remapped.
        int srcX = frame * tileW;
        int srcY = 0;
        if (frame == 43) {
            frame = 156 + chapter;
        }
        try {
            // Sheets are 192 pixels wide: wrap frames into rows
            if (frame >= 192 / tileW) {
                srcY = frame / (192 / tileW) * tileH;
                srcX = frame % (192 / tileW) * tileW;
            }
            // Clips the tile to the 240-wide band starting at minX, trimming whichever side
            // crosses it.
            if (drawX < minX) {
                clipX = minX;
                clipW = -minX + drawX + tileW;
            } else if (drawX + tileW >= minX + 240) {
                clipW = minX + 240 - drawX;
            }
            // In the playfield, rows above 9 are cut off. baseY then moves the whole playfield
            // down by 31.
            if (inPlayfield && top < 9) {
                clipY = 9;
                clipH = tileH - (9 - top);
            }
            int baseX = 0;
            int baseY = 0;
            if (inPlayfield) {
                baseY = 31;
            }
            // Tiles entirely outside the drawable area are skipped.
            if (drawX + tileW > 0 && drawX < minX + 240 && top + tileH > 4 && top < 208) {
                backBuffer.setClip(clipX, baseY + clipY, clipW, clipH);
                // Always draws to the shared back buffer, never to a Graphics passed to paint. The
                // sheet index must fall within tileImages.
                backBuffer.drawImage(tileImages[image], baseX + drawX - srcX, baseY + top - srcY, 20);
            }
        } catch (Exception e1) {}
    }
}
