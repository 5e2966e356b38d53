import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameCallback {

    private static byte[] collisionTable = {0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, 3, 0, 0};

    private static byte[] altStepTable = {3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0, 3, 2, 1, 3, 2, 2, 1, 2, 2, 2};

    // Text renderer instance
    private TextRenderer textRenderer;

    private static Image[] charImages = new Image[3];

    // Image arrays
    private Image[] backgroundImages;
    private Image[] tileImages;
    private Image[] iconImages;
    private Image[] backgroundImages2;

    // Logo image
    private Image logoImage;

    // String arrays
    private String[] labels;
    private String[] menuItems;

    private boolean busy2;
    private byte lastCursor;
    private byte[] cornerSlots = new byte[2];
    private int scrollOffset = -4;
    private byte cursorX;
    private byte cursor;
    private byte menuIndex;
    private byte itemCount;
    private int menuOffset;
    private boolean extraFlag;
    private byte charLevel;
    private int counter;
    private int counter2 = 0;
    private boolean running;
    private int frameCounter = 0;
    private byte nextMenuTimer;
    private byte frameLimit;
    private int frameCounter2;
    private byte currentPage;
    private String gmgUrl;
    private boolean dirty;
    private byte chapter = 0;

    // Game object state array: 70 objects x 7 fields each
    private static short[][] objects = new short[70][7];

    /**
     * Row 0, field 1 holds the player's pose. Field 4 of a type row is read as its width for
     * centring.
     */
    private static byte[][] objectTypes;

    // Tilemap, 30 tiles per row
    private static byte[] mapData;

    /**
     * Slot 27 is the climb state: 2 means on a ladder. Slots 32 and 33 hold the last step
     * direction and slide steps. Slot 19 is the pause-menu page.
     */
    private static byte[] gameFlags = new byte[48];

    private static int[] scores = new int[22];

    // Flag bitfield
    private static long[] flagBits = new long[1];

    private int bonus = 0;
    private int bannerWidth;
    private int focusIndex;
    private int frameDelay = 0;

    // =========================================================================
    // Rendering
    // =========================================================================

    private void drawIntroScreen(Graphics g) {
        fillBackground(g, 0);
        // 16777215 is 0xFFFFFF, white.
        g.setColor(16777215);

        if (logoImage == null) {
            logoImage = GameResources.loadImage("/capcom_logo.png");
        }

        // Centres the logo vertically on the 208 px high screen. For example a 100 px logo gives
        // y=54.
        int l = (208 - logoImage.getHeight()) / 2;
        int i1 = textRenderer.lineHeight(0) + 5;
        textRenderer.drawWrappedText(g, labels[134], 7, (l - i1 * 2) / 2, 162, 1, 0, textRenderer.lineHeight(0) + 5, false);
        // Anchor 20 is TOP|LEFT.
        g.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, l, 20);

        // A failed load leaves the slot null, so loading is tried again on every later call.
        if (charImages[2] == null) {
            try {
                charImages[2] = Image.createImage("/ch" + chapter + ".png");
            } catch (IOException _ex) {
            }
        }

        int type = 8;
        // The intro animates until frameCounter reaches 76, 4 per call, so 19 calls. Input is
        // dropped each of those frames.
        if (frameCounter < 76) {
            flagBits[0] = 0L;
            // Alternates the frame every two ticks: 0,0,1,1,...
            type = frameCounter2 % 4 / 2;
            frameCounter += 4;
            running = false;
        } else if (!running) {
            setMoveDirection((byte) 1, (byte) -1);
            running = true;
            moveCursor(17, 1);
        }

        drawSprite(2, 32, 32, 0, 0, type, false, frameCounter, 156);
    }

    private void drawMainMenu(Graphics g) {
        gameFlags[18] = GameResources.randomInRange(1, 3);

        if (gameFlags[12] == 0) {
            scrollOffset = -4;
        }

        int l = (176 - backgroundImages[0].getWidth()) / 2;
        int i1 = (176 - backgroundImages[1].getWidth()) / 2;
        GameResources.drawImageRegion(g, backgroundImages[4], 0, 0, 176, 208, false);
        g.drawImage(backgroundImages[1], i1, 52, 20);
        g.drawImage(backgroundImages[0], l, 0, 20);
        // Pre-increment: after a reset to -4 the first badge is drawn at -3.
        drawBadge(g, ++scrollOffset);

        String[] s;
        if (gameFlags[18] > 0) {
            charLevel = 1;
            s = new String[]{labels[42], labels[43], labels[44], labels[37], labels[38], labels[46], labels[47], labels[40], labels[48]};
        } else {
            charLevel = 0;
            s = new String[]{labels[42], labels[44], labels[37], labels[38], labels[46], labels[47], labels[40], labels[48]};
        }

        if (gmgUrl != null) {
            // itemCount is one less than the list length unless gmgUrl is set, so the cursor
            // cannot reach the last entry.
            itemCount = (byte) (8 + charLevel);
        } else {
            itemCount = (byte) (7 + charLevel);
        }

        // Anchor 33 is BOTTOM|HCENTER, so the image sits centred on the bottom edge at x=88.
        g.drawImage(backgroundImages[5], 88, 204, 33);
        drawWrappedScrollList(g, s, 131, 3, menuIndex, 14, 3);
    }

    // =========================================================================
    // Game Logic: Physics Updates
    // =========================================================================

    /**
     * Spawns the objects for the player's current action type.
     */
    private void updateBomb() {
        // Objects of type 57 are cleared on every call, whether or not a new spawn follows.
        removeObjectsOfType(57);
        if (gameFlags[26] == 0 && gameFlags[24] < gameFlags[25]) {
            flagBits[0] &= ~(1L << 8);
            // A long shift uses only the low six bits of the count, so scores[0] is meaningful
            // only in 0..63.
            flagBits[0] &= ~(1L << scores[0]);
            if (gameFlags[27] != 2) {
                objectTypes[0][1] = 3;
            }
            if (objects[0][6] == 0) {
                if (gameFlags[23] == 35) {
                    gameFlags[26] = 3;
                } else {
                    gameFlags[26] = 1;
                }
                int i;
                if (gameFlags[23] == 35) {
                    i = 52;
                } else if (gameFlags[23] == 37) {
                    i = 56;
                } else if (gameFlags[23] == 95) {
                    i = 128;
                } else if (gameFlags[23] == 79) {
                    i = 56;
                } else {
                    i = 51;
                }
                int k;
                if (gameFlags[23] == 95) {
                    // (32 - width)/2 centres the spawn on the 32 px player. For example width 8
                    // gives an offset of 12. Type 95 spawns a pair 4 px either side and leaves i
                    // at 129, whose width is used below.
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 - 4, objects[0][2], i);
                    i = 129;
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 + 4, objects[0][2], i);
                } else if (gameFlags[23] == 79) {
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 - 1, objects[0][2], i);
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 + 1, objects[0][2], i);
                } else {
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2, objects[0][2], i);
                }
                // i stays 52 only for gameFlags[23] == 35. Types 53 to 55 copy the first spawn's
                // position and need a positive k.
                if (i == 52 && k > 0) {
                    for (int j = 1; j < 4; j++) {
                        addObject(objects[k][1], objects[k][2], i + j);
                    }
                }
                // The marker 16 px above is added only when that y is not negative.
                if (objects[0][2] - 16 >= 0) {
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2, objects[0][2] - 16, 65);
                }
                moveCursor(-1, 1);
            }
        }
    }

    /**
     * Handles upward climbing for the player character.
     */
    private void updateClimb() {
        if (gameFlags[27] == 2) {
            if (objectTypes[0][1] == 7) {
                // From the top pose 7, the player steps off only if the 16 px above are free.
                if (countCollisions(0, objects[0][1], objects[0][2] - 16, 8, 2, 16, 2) == 0) {
                    objects[0][2] -= 16;
                    objectTypes[0][1] = 2;
                    gameFlags[27] = 0;
                }
            } else {
                objects[0][2] -= 12;
                objectTypes[0][1] = 5;
                int i = countCollisions(0, objects[0][1], objects[0][2], 12, 0, 12, 2);
                if (i != 0) {
                    // Picks the tile row of the hit reported by countCollisions. Tiles 20 and 21
                    // do not stop the climb, so the snap below the row is skipped for them.
                    int j = (objects[0][2] + 8 * (i - 1)) / 8;
                    if (mapData[j * 30 + (objects[0][1] + 12) / 8] != 20 && mapData[j * 30 + (objects[0][1] + 12) / 8] != 21) {
                        objects[0][2] = (short) (j * 8 + 8);
                    }
                }
                boolean flag = false;
                // tileAt takes the y coordinate first and the x coordinate second, unlike
                // mapData's row*30+col index. A result of 0 here ends the climb at the top of the
                // ladder.
                if (tileAt(objects[0][2] + 6 + 16, objects[0][1] + 8) == 0) {
                    // Rounds the probe point up to the next 8 px row and sets y so the 32 px body
                    // ends on it. For example y=100 gives (100+30)/8*8-32 = 96, then +16 below
                    // makes 112.
                    objects[0][2] = (short) ((objects[0][2] + 6 + 16 + 8) / 8 * 8 - 32);
                    flag = true;
                } else if (tileAt(objects[0][2] + 6 + 8, objects[0][1] + 8) == 0) {
                    objects[0][2] = (short) ((objects[0][2] + 6 + 8 + 8) / 8 * 8 - 32);
                    flag = true;
                }
                if (flag) {
                    objects[0][2] += 16;
                    objectTypes[0][1] = 7;
                }
            }
        } else if (gameFlags[27] == 0) {
            boolean flag1 = false;
            for (int k = 8; k <= 24; k += 8) {
                byte byte0 = mapData[(objects[0][2] + 8) / 8 * 30 + (objects[0][1] + k) / 8];
                if (byte0 == 18 || byte0 == 19) {
                    // Aligns x to the ladder tile so the ladder ends up 8 px (tile 18) or 16 px
                    // (tile 19) into the body. For example x=37, k=8 gives 40-8 = 32.
                    objects[0][1] = (short) ((objects[0][1] + k) / 8 * 8);
                    if (byte0 == 18) {
                        objects[0][1] -= 8;
                    } else {
                        objects[0][1] -= 16;
                    }
                    flag1 = true;
                    break;
                }
            }
            if (flag1) {
                objectTypes[0][1] = 6;
                gameFlags[27] = 2;
                gameFlags[32] = 0;
                gameFlags[33] = 0;
            }
        }
    }

    /**
     * Handles downward climbing for the player character.
     */
    private void updateFall() {
        if (gameFlags[27] == 2) {
            objects[0][2] += 12;
            objectTypes[0][1] = 5;
            boolean flag = false;
            int l = countCollisions(0, objects[0][1], objects[0][2], 12, 0, 12, 3);
            if (l != 0) {
                objects[0][2] = (short) ((objects[0][2] + 32 - 8 * (l - 1)) / 8 * 8 - 32);
                flag = true;
            }
            if (!flag && tileAt(objects[0][2] + 32 - 16, objects[0][1] + 8) == 0) {
                objects[0][2] = (short) ((objects[0][2] + 32 - 16 + 8) / 8 * 8 - 32);
                flag = true;
            }
            if (flag) {
                objectTypes[0][1] = 2;
                gameFlags[27] = 0;
            }
        } else if (gameFlags[27] == 0) {
            if (objectTypes[0][1] != 7) {
                boolean flag1 = false;
                for (int i = 8; i <= 24; i += 8) {
                    byte byte1 = mapData[(objects[0][2] + 32) / 8 * 30 + (objects[0][1] + i) / 8];
                    // Only tiles 18 to 21 below the feet start a descent. Tiles 18 and 20 align 8
                    // px in, 19 and 21 align 16 px in.
                    if (byte1 < 18 || byte1 > 21) {
                        continue;
                    }
                    objects[0][1] = (short) ((objects[0][1] + i) / 8 * 8);
                    if (byte1 == 18 || byte1 == 20) {
                        objects[0][1] -= 8;
                    } else {
                        objects[0][1] -= 16;
                    }
                    flag1 = true;
                    break;
                }
                if (flag1) {
                    // Moves 16 px onto the ladder and enters the top pose 7. A later call steps 8
                    // px more and switches to pose 6.
                    objects[0][2] += 16;
                    objectTypes[0][1] = 7;
                    gameFlags[27] = 2;
                    gameFlags[32] = 0;
                }
            } else {
                objects[0][2] += 8;
                objectTypes[0][1] = 6;
            }
        }
    }

    /**
     * Handles horizontal movement and collision detection for the player.
     */
    private void updateHorizontalMove() {
        if (gameFlags[33] >= 0 && checkFlag(2, false) != 1) {
            if (gameFlags[33] <= 0 && checkFlag(5, false) != 1) {
                boolean flag1 = false;
                for (int i1 = 1; i1 <= 3; i1++) {
                    byte byte2 = mapData[(objects[0][2] + 32) / 8 * 30 + (objects[0][1] + 8 * i1) / 8];
                    if (byte2 == 24 || byte2 == 25) {
                        flag1 = true;
                    }
                }
                if (flag1 && gameFlags[27] == 0 && gameFlags[32] != 0 && gameFlags[23] != 38) {
                    if (gameFlags[32] > 0) {
                        gameFlags[33] = 3;
                    } else if (gameFlags[32] < 0) {
                        gameFlags[33] = -3;
                    }
                } else if (gameFlags[26] == 0) {
                    objectTypes[0][1] = 2;
                }
                gameFlags[32] = 0;
            } else {
                int j1 = 0;
                if (gameFlags[33] > 0) {
                    j1 = gameFlags[33] * 2;
                    gameFlags[33]--;
                } else {
                    // gameFlags[22] is the facing. A press against the current facing only turns
                    // the player without moving. Speed is 4 from a standstill and 12 when already
                    // moving.
                    if (gameFlags[22] == 0) {
                        if (gameFlags[32] == 0) {
                            j1 = 4;
                        } else {
                            j1 = 12;
                        }
                        gameFlags[32] = 1;
                        gameFlags[33] = 0;
                    } else {
                        gameFlags[22] = 0;
                    }
                    if (gameFlags[26] != 1 && gameFlags[26] != 3) {
                        objectTypes[0][1] = 0;
                    }
                }
                objects[0][1] += j1;
                int i = 0;
                if (j1 != 0) {
                    i = countCollisions(0, objects[0][1], objects[0][2], 8, 2, j1, 0);
                }
                if (i != 0 && gameFlags[27] == 0) {
                    // Step-up check. It applies only if the foot-level tile is solid and the two
                    // rows above it are free. The player is then lifted so its feet rest on top of
                    // that tile, instead of being pushed back.
                    int k = i == 1 ? objects[0][1] + 32 - 8 : objects[0][1] + 32 - 8 - 8;
                    int k1 = (objects[0][2] + 32 - 1) / 8 * 8;
                    if (tileAt(objects[0][2] + 32 - 1, k) == 1 && tileAt(k1 - 8 - 1, k) != 1 && tileAt(k1 - 1, k) != 1) {
                        gameFlags[33] = 0;
                        objects[0][2] = (short) (k1 - 32);
                        if (i != 1) {
                            objects[0][1] -= 8;
                        }
                        i = 0;
                    }
                }
                if (i == 1) {
                    // Pushes the player back against the blocking column. For example x=50 gives
                    // (50+24)/8*8-32+7 = 47.
                    objects[0][1] = (short) ((objects[0][1] + 32 - 8) / 8 * 8 - 32 + 7);
                } else if (i == 2) {
                    objects[0][1] = (short) ((objects[0][1] + 32 - 8 - 8) / 8 * 8 - 32 + 7);
                } else if (objects[0][1] + 32 >= 248) {
                    objects[0][1] = 216;
                }
            }
        } else {
            int k = 0;
            if (gameFlags[33] < 0) {
                k = gameFlags[33] * -2;
                gameFlags[33]++;
            } else {
                if (gameFlags[22] == 1) {
                    if (gameFlags[32] == 0) {
                        k = 4;
                    } else {
                        k = 12;
                    }
                    gameFlags[32] = -1;
                    gameFlags[33] = 0;
                } else {
                    gameFlags[22] = 1;
                }
                if (gameFlags[26] != 1 && gameFlags[26] != 3) {
                    objectTypes[0][1] = 0;
                }
            }
            objects[0][1] -= k;
            int i = 0;
            if (k != 0) {
                i = countCollisions(0, objects[0][1], objects[0][2], 8, 2, k, 1);
            }
            if (i != 0 && gameFlags[27] == 0) {
                int l1 = i == 1 ? objects[0][1] + 8 : objects[0][1] + 8 + 8;
                int l = (objects[0][2] + 32 - 1) / 8 * 8;
                if (tileAt(objects[0][2] + 32 - 1, l1) == 1 && tileAt(l - 8 - 1, l1) != 1 && tileAt(l - 1, l1) != 1) {
                    gameFlags[33] = 0;
                    objects[0][2] = (short) (l - 32);
                    if (i != 1) {
                        objects[0][1] += 8;
                    }
                    i = 0;
                }
            }
            if (objects[0][1] < -8) {
                objects[0][1] = -8;
            } else if (i == 1) {
                // Mirror of the right-side push-back. For example x=13 gives (13+8)/8*8+8-7 = 17.
                objects[0][1] = (short) ((objects[0][1] + 8) / 8 * 8 + 8 - 7);
            } else if (i == 2) {
                objects[0][1] = (short) ((objects[0][1] + 8 + 8) / 8 * 8 + 8 - 7);
            }
        }
    }

    /**
     * Handles player input during play: menu, actions, climbing, movement.
     */
    private void updatePlayerAction() {
        gameFlags[33] = 0;

        // Opens the in-game menu
        if (checkFlag(21, true) == 1) {
            gameFlags[19] = 1;
            gameFlags[16] = 0;
            resetPlayState(0);
            setMoveDirection((byte) 0, (byte) 2);
            stopAnimation();
        } else {
            if (checkFlag(8, false) == 1) {
                updateBomb();
            }

            // Up takes priority over down when both are set.
            if (checkFlag(1, false) == 1) {
                updateClimb();
            } else if (checkFlag(6, false) == 1) {
                updateFall();
            } else if (gameFlags[27] == 2) {
                if (objectTypes[0][1] != 7) {
                    objectTypes[0][1] = 6;
                }
                // On a ladder, a left or right key sets climb state 1. Horizontal movement then
                // runs in this same call.
                if (checkFlag(2, false) == 1 || checkFlag(5, false) == 1) {
                    gameFlags[27] = 1;
                }
            }

            // No horizontal movement while climbing
            if (gameFlags[27] != 2) {
                updateHorizontalMove();
            }
        }
    }

    /**
     * Handles the in-game menu and its confirmation dialogs.
     */
    private void updatePauseMenu() {
        // Runs before itemCount is set below, so the cursor is bounded by the count left from the
        // previous call.
        moveMenuCursor(false);
        boolean close = false;
        if (gameFlags[19] == 1) {
            itemCount = 5;
            if (checkFlag(21, true) == 1) {
                close = true;
            } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                if (cursor == 0) {
                    close = true;
                } else if (cursor == 1) {
                    resetPlayState(0);
                    busy2 = false;
                    gameFlags[11] = 14;
                    gameFlags[13] = 14;
                    nextMenuTimer = 7;
                } else if (cursor == 2) {
                    resetPlayState(0);
                    menuItems = null;
                    flagBits[0] = 0L;
                    gameFlags[11] = 3;
                    gameFlags[13] = 3;
                    nextMenuTimer = 7;
                    counter = 0;
                    counter2 = 0;
                    setMoveDirection((byte) -1, (byte) 2);
                } else if (cursor == 3) {
                    resetPlayState(1);
                    gameFlags[19] = 2;
                    gameFlags[16] = 1;
                    menuItems = null;
                } else if (cursor == 4) {
                    resetPlayState(1);
                    gameFlags[19] = 3;
                    gameFlags[16] = 1;
                    menuItems = null;
                }
            }
            if (close) {
                gameFlags[19] = 0;
                gameFlags[4] = 1;
                flagBits[0] = 0L;
                setMoveDirection((byte) -1, (byte) 4);
                if (gameFlags[41] == 0 && gameFlags[42] == 0 && gameFlags[44] == 0) {
                    if (scores[10] > 20) {
                        moveCursor(0, 1);
                    } else {
                        moveCursor(1, 1);
                    }
                }
                return;
            }
        } else if (gameFlags[19] == 2) {
            itemCount = 2;
            if (checkFlag(21, true) == 1) {
                close = true;
            } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                if (cursor == 0) {
                    setMoveDirection((byte) 0, (byte) 3);
                    gameFlags[12] = -1;
                    scrollOffset = -4;
                    gameFlags[11] = 16;
                    gameFlags[13] = 2;
                    gameFlags[18] = GameResources.randomInRange(1, 3);
                    if (gameFlags[18] > 0) {
                        charLevel = 1;
                    } else {
                        charLevel = 0;
                    }
                    if (gameFlags[14] == 0) {
                        // Adding charLevel skips the extra entry that sits at index 1 when
                        // charLevel is 1. For example 1 + charLevel lands on labels[44] in both
                        // lists. charLevel must therefore be recomputed above before this.
                        resetPlayState(0 + charLevel);
                    } else {
                        resetPlayState(1 + charLevel);
                    }
                } else if (cursor == 1) {
                    close = true;
                }
            }
            if (close) {
                setMoveDirection((byte) 0, (byte) 2);
                gameFlags[19] = 1;
                // Closing a confirmation returns to the pause menu with the cursor on the entry
                // that opened it (3 or 4).
                resetPlayState(3);
            }
        } else if (gameFlags[19] == 3) {
            itemCount = 2;
            if (checkFlag(21, true) == 1) {
                close = true;
            } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                if (cursor == 0) {
                    quitGame();
                    return;
                }
                if (cursor == 1) {
                    close = true;
                }
            }
            if (close) {
                setMoveDirection((byte) 0, (byte) 2);
                gameFlags[19] = 1;
                resetPlayState(4);
            }
        }
    }

    /**
     * Dispatches the per-frame update to the transition, menu or play logic.
     */
    private void updateGame() {
        // While gameFlags[12] is in 0..3 a transition runs and all menu and play input is ignored.
        if (gameFlags[12] >= 0 && gameFlags[12] <= 3) {
            updateTransition();
            return;
        }
        if (gameFlags[19] != 0) {
            updatePauseMenu();
        } else if (gameFlags[41] == 0 && gameFlags[42] == 0) {
            updatePlayerAction();
        }
    }

    /**
     * Resets the menu cursor to the given entry and clears pending input.
     */
    private void resetPlayState(int index) {
        // Clears every pending input bit and puts all cursor fields on the same index.
        flagBits[0] = 0L;
        cursor = (byte) index;
        menuIndex = (byte) index;
        lastCursor = (byte) index;
        cursorX = 0;
        menuOffset = 0;
    }

    private void setMoveDirection(byte first, byte second) {
        cornerSlots[0] = first;
        cornerSlots[1] = second;
    }

    /**
     * Handles cursor navigation in a menu via up/down keys.
     * When wrapping is enabled the cursor wraps around at both ends.
     */
    private void moveMenuCursor(boolean flag) {
        // cursorX latches after a move: 1 after up, 2 after down. No further move happens until it
        // is cleared back to 0.
        if (cursorX == 0) {
            if (checkFlag(1, true) == 1 && cursorX != 2) {
                if (flag) {
                    cursorX = 1;
                    // With wrapping, up from 0 goes to itemCount-1, e.g. 4 of 5. Without wrapping
                    // the cursor stays at the ends and the latch is not set.
                    cursor = (byte) (cursor - 1 >= 0 ? cursor - 1 : itemCount - 1);
                } else if (cursor - 1 >= 0) {
                    cursorX = 1;
                    cursor = (byte) (cursor - 1 >= 0 ? cursor - 1 : itemCount - 1);
                }
            } else if (checkFlag(6, true) == 1 && cursorX != 1) {
                if (flag) {
                    // Adding -cursor wraps the last entry back to 0. With wrapping and itemCount
                    // 0, a move up gives -1.
                    cursor += cursor + 1 < itemCount ? 1 : -cursor;
                    cursorX = 2;
                } else if (cursor + 1 < itemCount) {
                    cursor += cursor + 1 < itemCount ? 1 : -cursor;
                    cursorX = 2;
                }
            }
        }
    }

    /**
     * Leaves the screen on key 21, otherwise steps the counter with up/down keys.
     */
    private void adjustCounter() {
        if (checkFlag(21, true) == 1) {
            setMoveDirection((byte) 0, (byte) 3);
            // 0 puts updateGame into the transition range.
            gameFlags[12] = 0;
            gameFlags[11] = nextMenuTimer;
            gameFlags[13] = nextMenuTimer;
            // 4 + charLevel lands on labels[46] whichever main-menu list is shown.
            resetPlayState(4 + charLevel);
        } else if (checkFlag(6, true) == 1) {
            if (extraFlag) {
                // The counter grows only while extraFlag is set and has no upper bound here. Up
                // never takes it below 0.
                counter++;
            }
        } else if (checkFlag(1, true) == 1 && counter > 0) {
            counter--;
        }
    }
}
