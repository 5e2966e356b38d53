import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen logic is chosen by gameFlags[11] in both paint and update. Game state lives in static
 * arrays, so every instance of this class shares it.
 */
public class GameCanvas extends Canvas implements GameCallback {
   
   /**
    * This table, collisionTable and altStepTable are indexed by gameFlags[17], so all three must
    * keep the same length (40) and gameFlags[17] must stay within 0..39.
    */
   private static byte[] easeTable = {0, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};

   private static byte[] collisionTable = {0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, 3, 0, 0};

   private static byte[] altStepTable = {3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0, 3, 2, 1, 3, 2, 2, 1, 2, 2, 2};

   private static byte[][] animationFrames = {{0, 0}, {4, 3}, {6, 5}, {8, 7}, {10, 9}, {14, 13}, {16, 15}, {44, 31}, {32, 43}, {48, 35}, {36, 47}, {14, 14, 14}, {13, 13, 13}, {16, 10, 16, 10}, {9, 15, 9, 15}};

   private static byte[][] velocityTable = {{0, 0, 0, 0, 0, 0}, {-1, -1, -1, 0, -1, 1}, {-1, -1, 0, 0, -1, 1}, {-1, -1, 0, 0, -1, 1}, {-1, 1, 0, 0, 1, 1}, {1, 1, 0, 0, 1, 1}, {1, 2, 0, 0, 2, 1}, {2, 2, 0, 0, 2, 1}, {2, 2, 0, 0, 3, 1}, {3, 2, 0, 0, 3, 1}, {3, 2, 0, 0, 3, 1}};

   private short[][] hitBoxes = {new short[0], {0, 75}, {56, 99}, {115, 122}, {115, 122}, {123, 130}, {115, 140}, {136, 168}, {121, 183}, {84, 167}, {0, 110}};

   private static final int[] pitchTable = {50, 54, 57, 50, 57};

   private AppController host;
   private GameResources platform;
   private TextRenderer textRenderer;
   private EffectManager effects;
   private static Image[] charImages = new Image[3];
   private Image[] backgroundImages;
   private Image[] bgImages;
   private Image[] tileImages;
   private Image[] iconImages;
   private Image[] backgroundImages2;
   private Image[] iconImages2;
   private Image footerImage;
   private Image logoImage;
   private Image backgroundImage;
   private Image helpImage;
   private int fadeLevel = 0;
   private int delayTicks = 20;
   private String[] labels;
   private String[][] bootFrames;
   private String[] bootTexts;
   private String[] menuItems;
   private static StringBuffer scoreBuffer = new StringBuffer();
   private boolean active;
   private boolean loading;
   private byte level = 5;
   private boolean exitRequested;
   private boolean exitDelayPending;
   private boolean busy2;
   private int animTick;
   private byte lastCursor;
   private byte[] cornerSlots = new byte[2];
   private int scrollOffset = -4;
   private byte cursorX;
   private byte cursor;
   private byte menuIndex;
   private byte itemCount;
   private int hitPoints;
   private boolean extraFlag;
   private int lastKey;
   private byte charLevel;
   private int counter;
   private int counter2 = 0;
   private boolean compactLayout;
   private boolean running;
   private int frameCounter = 0;
   private byte nextMenuTimer;
   private byte playerSpeed;
   private byte frameLimit;
   private int frameCounter2;
   private boolean langMissing;
   private byte currentPage;
   private static Graphics backBuffer = null;
   private static Random random = new Random();
   private String gmgUrl;
   private boolean hasGmgAccess;
   private boolean dirty;
   private byte chapter = 0;
   private int fadeLevel2;
   private int prevValue;
   /**
    * Slot 0 is the player. Field 0 is the type, where 0 marks a free slot, and fields 1 and 2 are
    * x and y.
    */
   private static short[][] objects = new short[70][7];
   private static byte[][] objectTypes;
   private static byte[] idouData;
   private static byte[] mapData;
   private static byte[] auxData;
   private static byte[] gameFlags = new byte[48];
   private static int[] scores = new int[22];
   /**
    * Bitmask of held keys: bit n is set while mapped key n is down.
    */
   private static long[] flagBits = new long[1];
   private static short[][] animTable;
   private static short[][] entryPoints;
   private byte[][] rowBuffer;
   private int bonus = 0;
   private int bannerWidth;
   private int focusIndex;
   private boolean[] busy = new boolean[1];
   private int frameDelay = 0;
   private boolean needRedraw = false;
   private boolean bonusUnlocked;
   boolean drawHud;

   public GameCanvas(AppController host) {
      this.host = host;
      // State 0 is the splash screen. Loading step 0 makes loadStage start from its first step.
      gameFlags[11] = 0;
      gameFlags[12] = 0;
      this.setMoveDirection((byte)-1, (byte)-1);
   }

   public void showLogo(GameResources platform) {
      this.platform = platform;
      this.logoImage = GameResources.loadImage("/capcom_logo.png");
      platform.delay(2500);
   }

   /**
    * Setting dirty stops painting and effect ticks. The effects reference is dropped, so anything
    * that calls effects before it is rebuilt will throw.
    */
   public void pause() {
      this.dirty = true;
      this.effects = null;
      this.textRenderer = null;
      this.host.shutdown();
   }

   public void startGame() {
      this.dirty = true;
      // keyReleased only clears key bits while gameFlags[19] is 0, so setting it to 1 here also
      // freezes the held-key mask.
      if (gameFlags[11] == 7 && gameFlags[19] == 0) {
         gameFlags[19] = 1;
         gameFlags[16] = 0;
         resetPlayState(0);
         this.setMoveDirection((byte)0, (byte)2);
         this.stopAnimation();
      }

   }

   public void unpause() {
      this.dirty = false;
      this.stopAnimation();
   }

   public void keyPressed(int keyCode) {
      int mapped = mapKeyCode(keyCode);
      // A result with the sign bit set means the key has no mapping and is ignored. A long shift
      // only uses the low 6 bits, so results of 64 or more reuse lower bits.
      if ((mapped & Integer.MIN_VALUE) == 0) {
         flagBits[0] |= 1L << mapped;
      }
   }

   public void keyReleased(int keyCode) {
      // Releases only count during play (state 7). Bits set on other screens stay set until
      // loadStage clears flagBits.
      if (gameFlags[11] == 7 && gameFlags[19] == 0) {
         int mapped = mapKeyCode(keyCode);
         if ((mapped & Integer.MIN_VALUE) != 0) {
            return;
         }

         flagBits[0] &= ~(1L << mapped);
      }

   }

   public void paint(Graphics graphics) {
      // Any exception drops only the current frame, so painting goes on next time.
      try {
         if (this.dirty) {
            return;
         }

         if (drawFallbackText(graphics)) {
            return;
         }

         // The current Graphics is kept in a static field for drawing code that has no parameter
         // for it.
         backBuffer = graphics;
         graphics.setClip(0, 0, 176, 208);
         // The corner HUD is drawn by default. Only states 1, 16 and 20 turn it off.
         this.drawHud = true;
         switch (gameFlags[11]) {
            case 0 -> drawSplash(graphics);
            case 1, 16, 20 -> {
               this.drawHud = false;
               drawAnimation(graphics);
            }
            case 2 -> drawMainMenu(graphics);
            case 3 -> drawLevelSelect(graphics);
            case 4 -> drawScoreScreen(graphics);
            case 6 -> drawReelScreen(graphics);
            case 7 -> drawGame(graphics);
            case 9 -> drawIntroScreen(graphics);
            case 12 -> drawStartMenu(graphics);
            case 13 -> drawItemDetail(graphics);
            case 14 -> drawOptionsMenu(graphics);
            case 15 -> drawHelpScreen(graphics);
            case 17 -> drawTextPage(graphics, this.labels[6], this.labels[0]);
            case 18 -> drawTextPage(graphics, this.labels[8], this.labels[3]);
            case 19 ->
                  drawTextPage(graphics, this.labels[7], (new StringBuffer()).append(this.labels[1]).append("\n").append(this.labels[2]).toString());
            case 21 ->
                  drawTextPage(graphics, this.bootFrames[this.currentPage][3], this.bootFrames[this.currentPage][0]);
            case 22 -> this.drawInfoScreen(graphics);
         }

         if (this.drawHud) {
            drawCorners(graphics);
         }
      } catch (Exception ignored) {
      }

   }

   public void update() {
      try {
         switch (gameFlags[11]) {
            case 0 -> updateFadeIn();
            case 1, 16 -> loadSceneAssets();
            case 2 -> {
               this.moveMenuCursor(true);
               handleMenuSelection();
            }
            case 3 -> handleScrollInput();
            case 4 -> handleCursorMove();
            case 6 -> updateGameplay();
            case 7 -> updateGameState();
            case 9 -> handleRetry();
            case 12 -> {
               if (this.animTick <= 0) {
                  this.moveMenuCursor(false);
               }

               updateTransition();
            }
            case 13 -> {
               this.moveMenuCursor(false);
               handleMainMenu();
            }
            case 14 -> {
               this.moveMenuCursor(this.compactLayout);
               handleSettingsInput();
            }
            case 15 -> adjustCounter();
            case 17 -> {
               this.moveMenuCursor(true);
               handleMenuUp();
            }
            case 18 -> {
               this.moveMenuCursor(true);
               handleConfirm();
            }
            case 19 -> {
               this.moveMenuCursor(true);
               this.handleOptionsMenu();
            }
            case 20 -> checkTrigger();
            case 21 -> {
               this.moveMenuCursor(true);
               handleBack();
            }
            case 22 -> handleSkip();
         }

         // Skipped when a state handler throws, as is the flush below.
         ++this.frameCounter2;
         if (!this.dirty && this.effects != null) {
            this.effects.tick();
         }

         // The extra wait happens once per exit request, because the pending flag is consumed
         // here.
         if (this.exitRequested && this.exitDelayPending) {
            this.exitDelayPending = false;
            GameResources.waitFor(350);
         }

         this.platform.flush();
      } catch (Exception ignored) {
      }

   }

   /**
    * Loads a stage in steps, one per call, driven by gameFlags[12] (1, 2, 3, then 4). Any
    * exception sets the step back to 0, so loading restarts from the beginning.
    */
   private void loadStage() {

      try {
         switch (gameFlags[12]) {
            case 0 -> {
               if (gameFlags[14] == 0 && gameFlags[17] == 39) {
                  gameFlags[13] = 2;
               } else {
                  gameFlags[13] = 1;
               }

               this.setMoveDirection((byte)-1, (byte)-1);
            }
            case 1 -> {
               gameFlags[12] = 2;
               // The old images are released before the new ones are created.
               charImages[0] = charImages[1] = charImages[2] = null;
               charImages[2] = Image.createImage((new StringBuffer()).append("/ch").append(this.chapter).append(".png").toString());
               if (gameFlags[14] == 0) {
                  byte ease = easeTable[gameFlags[17]];
                  // A positive table entry selects a palette file for /1.png. For example, stage 1
                  // has collisionTable[1] = 2, which gives "/sp2.plt".
                  if (collisionTable[gameFlags[17]] > 0) {
                     charImages[1] = this.platform.loadPaletteImage("/1.png", (new StringBuffer()).append("/sp").append(collisionTable[gameFlags[17]]).append(".plt").toString());
                  } else {
                     charImages[1] = GameResources.loadImage("/1.png");
                  }

                  if (altStepTable[gameFlags[17]] > 0) {
                     charImages[0] = this.platform.loadPaletteImage("/0.png", (new StringBuffer()).append("/bp").append(altStepTable[gameFlags[17]]).append(".plt").toString());
                  } else {
                     charImages[0] = GameResources.loadImage("/0.png");
                  }
               } else {
                  int slot = 15 - (gameFlags[17] + 1) / 10 - 1;
                  charImages[1] = GameResources.loadImage("/1.png");
                  charImages[0] = null;
               }
            }
            case 2 -> {
               gameFlags[12] = 3;
               int k;
               DataInputStream stream = null;
               if (gameFlags[14] == 0) {
                  // Each .m file holds four stages. For example, stage 6 reads "/st2.m" and skips
                  // 725 * 2 = 1450 bytes.
                  stream = new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append("/st").append(gameFlags[17] / 4 + 1).append(".m").toString()));
                  // each stage is a 725-byte block: 720 map bytes followed by 5 extra bytes
                  int skip = 725 * (gameFlags[17] % 4);

                  for(k = 0; k < skip; ++k) {
                     stream.read();
                  }

                  for(k = 0; k < 720; ++k) {
                     byte value = stream.readByte();
                     mapData[k] = value;
                  }

                  // The five extra bytes are read only when auxData is null. Otherwise
                  // mapData[720..724] keep their earlier values, including the start position used
                  // in step 3.
                  if (auxData == null) {
                     for(k = 0; k < 5; ++k) {
                        mapData[720 + k] = stream.readByte();
                     }

                     objectTypes[0][7] = objectTypes[0][8] = 0;
                  }

                  stream.close();
                  stream = null;
                  k = 0;

                  // count preceding stages sharing this background to pick its palette variant
                  for(int prev = gameFlags[17]; prev > 0 && easeTable[prev] == easeTable[prev - 1]; --prev) {
                     ++k;
                  }

                  // Stage 0 gives k = 0 and the plain "/bg0.png". Stage 2 has easeTable values 1,
                  // 1, 0 going back, so k = 1 and the palette is "/pl11.plt".
                  if (k > 0) {
                     this.backgroundImage = this.platform.loadPaletteImage((new StringBuffer()).append("/bg").append(easeTable[gameFlags[17]]).append(".png").toString(), (new StringBuffer()).append("/pl").append(easeTable[gameFlags[17]]).append("").append(k).append(".plt").toString());
                  } else {
                     this.backgroundImage = GameResources.loadImage((new StringBuffer()).append("/bg").append(easeTable[gameFlags[17]]).append(".png").toString());
                  }
               } else {
                  // This builds a 24 x 30 grid. The first and last rows are always tile 22, and
                  // the inner tile depends on gameFlags[44].
                  for(k = 0; k < 24; ++k) {
                     for(int idx = 0; idx < 30; ++idx) {
                        int tile;
                        if (k == 0 || k == 23) {
                           tile = 22;
                        } else if (gameFlags[44] == 1) {
                           tile = 26;
                        } else {
                           tile = 32;
                        }

                        mapData[k * 30 + idx] = (byte)tile;
                     }
                  }

                  // Step 3 doubles these, so the player starts at (104, 152).
                  mapData[720] = 52;
                  mapData[721] = 76;
                  // For example, stage 19 gives (19 + 1) / 10 % 12 = 2, so "/bg2.png" is used.
                  k = (gameFlags[17] + 1) / 10 % 12;
                  this.backgroundImage = GameResources.loadImage((new StringBuffer()).append("/bg").append(k).append(".png").toString());
               }

               if (gameFlags[44] == 0) {
                  this.buildTileList();
               }

               this.footerImage = Image.createImage(176, 25);
               this.drawBanner(this.footerImage.getGraphics(), 0, 0);

               // Slot 0 (the player) is kept. Every other slot is marked free.
               for(k = 1; k < 70; ++k) {
                  objects[k][0] = 0;
               }

               gameFlags[28] = 0;
               if (gameFlags[14] == 1) {
                  if (gameFlags[44] == 1) {
                     // Adds three objects at x 32, 96 and 160, with field 6 set to 0, 50 and 100.
                     // Field 6 is then randomly swapped among slots 1 to 3.
                     for(k = 0; k < 3; ++k) {
                        int added = this.addObject(32 + k * 64, 48, 1);
                        objects[added][6] = (short)(k * 50);
                     }

                     for(k = 1; k <= 3; ++k) {
                        for(int r = 1; r <= 3; ++r) {
                           if (k != r && randomInt(2) == 0) {
                              short missingIdList = objects[k][6];
                              objects[k][6] = objects[r][6];
                              objects[r][6] = missingIdList;
                           }
                        }
                     }
                  }

                  // velocityTable is static, so row 0 is zeroed again for each stage.
                  for(k = 0; k < 6; ++k) {
                     velocityTable[0][k] = 0;
                  }
               } else {
                  stream = new DataInputStream(this.getClass().getResourceAsStream("/e.eb"));
                  // objects of this stage fill the slots from the last one downwards
                  int slot = 69;

                  while(true) {
                     int read = stream.read();
                     if (read < 0) {
                        stream.close();
                        stream = null;
                        // auxData is built only while it is null, so it is not rebuilt on later
                        // loads.
                        if (auxData == null) {
                           ByteArrayOutputStream itemBytes = new ByteArrayOutputStream(1);
                           DataInputStream itemStream = new DataInputStream(this.getClass().getResourceAsStream("/i.eb"));
                           int stageIndex = 0;

                           int value;
                           // /i.eb is read as byte pairs. A pair starting with 0 opens the next
                           // stage's section. The matching section is written as 3, the header's
                           // second byte, then each pair until the next 0 or the end of the file.
                           while((value = itemStream.read()) != -1) {
                              if (value == 0) {
                                 if (stageIndex == gameFlags[17]) {
                                    itemBytes.write(3);
                                    itemBytes.write(itemStream.read());

                                    while(true) {
                                       value = itemStream.read();
                                       if (value == 0 || value == -1) {
                                          break;
                                       }

                                       itemBytes.write(value);
                                       itemBytes.write(itemStream.read());
                                    }
                                    break;
                                 }

                                 ++stageIndex;
                              }

                              itemStream.read();
                           }

                           // If no section matches, this array is empty and step 3 throws when it
                           // writes auxData[0].
                           auxData = itemBytes.toByteArray();
                           itemStream.close();
                           itemStream = null;
                           itemBytes.reset();
                           itemBytes = null;
                        }

                        return;
                     }

                     // Each /e.eb record is four bytes: type, stage number counted from 1, x/2 and
                     // y/2. Slot 0's fields 1 to 3 are used as scratch space until step 3 sets the
                     // player position again.
                     int ix;
                     for(ix = 1; ix <= 3; ++ix) {
                        objects[0][ix] = (short)stream.read();
                     }

                     if (objects[0][1] == gameFlags[17] + 1) {
                        objects[slot][0] = (short)read;
                        objects[slot][1] = (short)(objects[0][2] * 2);
                        objects[slot][2] = (short)(objects[0][3] * 2);
                        objects[slot][3] = 0;
                        objects[slot][4] = 0;
                        objects[slot][5] = 4;
                        objects[slot][6] = 0;
                        if (read >= 1 && read <= 50) {
                           if (read != 17 && read != 18) {
                              if (read != 19 && read != 20) {
                                 // Adds a per-type weight to gameFlags[28], for example 15 for a
                                 // type 32 wide. gameFlags[28] is a byte, so totals above 127 wrap
                                 // around.
                                 if (objectTypes[read][4] == 48) {
                                    gameFlags[28] += 31;
                                 } else if (objectTypes[read][4] == 32) {
                                    gameFlags[28] += 15;
                                 } else if (objectTypes[read][4] == 24) {
                                    gameFlags[28] += 7;
                                 } else if (objectTypes[read][4] == 16) {
                                    gameFlags[28] += 3;
                                 } else if (objectTypes[read][4] == 8) {
                                    gameFlags[28] += 1;
                                 }
                              } else {
                                 gameFlags[28] += 9;
                              }
                           } else {
                              gameFlags[28] += 19;
                           }

                           // Types 1 to 26 start on animation 1, at its last frame (length / 2 -
                           // 1). Field 3 keeps the spawn y.
                           if (read >= 1 && read <= 26) {
                              objects[slot][5] = 1;
                              objects[slot][4] = (short)(animTable[objects[slot][5]].length / 2 - 1);
                              objects[slot][3] = objects[slot][2];
                           }
                        } else if (read >= 72 && read <= 84) {
                           if (read >= 73 && read <= 76 || read >= 83 && read <= 84) {
                              objects[slot][5] = 8;
                           }

                           objects[slot][3] = objects[0][3];
                           // Types 72 to 84 ignore the record's position and take a fixed one from
                           // entryPoints. Field 3 keeps the raw y/2.
                           objects[slot][1] = entryPoints[read - 72][0];
                           objects[slot][2] = entryPoints[read - 72][1];
                        }

                        // Matching records fill slots 69 down to 1. A 70th record would overwrite
                        // the player slot, and more would go out of bounds.
                        --slot;
                     }
                  }
               }
            }
            case 3 -> {
               gameFlags[12] = 4;
               flagBits[0] = 0L;
               gameFlags[15] = 0;
               objectTypes[0][1] = 2;
               // Map bytes are signed, so negative doubled values are raised by 256. For example,
               // -56 gives -112 and then 144.
               objects[0][1] = (short)(mapData[720] * 2);
               objects[0][2] = (short)(mapData[721] * 2);
               if (objects[0][1] < 0) {
                  objects[0][1] = (short)(objects[0][1] + 256);
               }

               if (objects[0][2] < 0) {
                  objects[0][2] = (short)(objects[0][2] + 256);
               }

               objects[0][6] = 0;
               gameFlags[22] = 0;
               if (this.chapter == 3) {
                  gameFlags[23] = 95;
               } else if (this.chapter == 2) {
                  gameFlags[23] = 79;
               } else if (this.chapter == 1) {
                  gameFlags[23] = 36;
               } else {
                  gameFlags[23] = 0;
               }

               gameFlags[24] = 0;
               if (gameFlags[14] == 0) {
                  if (this.chapter == 1) {
                     gameFlags[25] = 2;
                  } else {
                     gameFlags[25] = 1;
                  }
               } else if (this.chapter != 0) {
                  gameFlags[25] = 2;
               } else {
                  gameFlags[25] = 1;
               }

               gameFlags[26] = 0;
               gameFlags[27] = 0;
               gameFlags[31] = 0;
               gameFlags[29] = 0;
               gameFlags[38] = 0;
               gameFlags[39] = 0;
               gameFlags[30] = 0;
               gameFlags[37] = 0;
               gameFlags[32] = 0;
               gameFlags[33] = 0;
               this.bonus = 0;
               gameFlags[35] = 0;
               gameFlags[36] = 0;
               gameFlags[37] = 0;
               if (gameFlags[14] == 0) {
                  auxData[0] = 3;
                  scores[10] = auxData[1];
                  // This reads auxData[1] as unsigned: -56 becomes 200.
                  if (scores[10] < 0) {
                     scores[10] += 256;
                  }
               } else {
                  scores[10] = 100;
               }

               gameFlags[40] = 0;
               gameFlags[19] = 0;
               gameFlags[41] = 1;
               gameFlags[42] = 0;
               scores[14] = GameResources.randomValue(1, 5 + this.chapter);
               gameFlags[46] = gameFlags[17];
               gameFlags[4] = 1;
               this.prevValue = gameFlags[21];
               this.setMoveDirection((byte)-1, (byte)4);
               // If effects was dropped by pause, this throws and loading restarts from step 0.
               this.effects.reset();
               gameFlags[13] = 1;
            }
         }
      } catch (Exception ignored) {
         gameFlags[12] = 0;
      }

   }

   /**
    * Raises gameFlags[21] by at most one per call, capped at 9. The next threshold is then the
    * first listed one above the score. For example, a score of 65000 gives 80000.
    */
   private void raiseDifficulty() {
      if (scores[11] >= scores[13]) {
         ++gameFlags[21];
         if (gameFlags[21] > 9) {
            gameFlags[21] = 9;
         }

         if (scores[11] < 50000) {
            scores[13] = 50000;
         } else if (scores[11] < 80000) {
            scores[13] = 80000;
         } else if (scores[11] < 120000) {
            scores[13] = 120000;
         } else if (scores[11] < 160000) {
            scores[13] = 160000;
         } else if (scores[11] < 200000) {
            scores[13] = 200000;
         } else if (scores[11] < 300000) {
            scores[13] = 300000;
         } else if (scores[11] < 400000) {
            scores[13] = 400000;
         } else if (scores[11] < 600000) {
            scores[13] = 600000;
         } else if (scores[11] < 800000) {
            scores[13] = 800000;
         } else if (scores[11] < 999999) {
            scores[13] = 999999;
         } else {
            // From 1000000 on the threshold stops moving, so every later call takes this branch
            // again.
            scores[13] = 1000000;
         }

         gameFlags[4] = 2;
      }

   }

   /**
    * Returns 1 if the reduced boxes of the two objects overlap, otherwise 0. Edges that only touch
    * do not count.
    */
   private int checkCollision(int first, int second) {
      short type = objects[first][0];
      int x1;
      int y1;
      int w1;
      int h1;
      // The player always uses a 16 x 16 box offset by (8, 16).
      if (first == 0) {
         x1 = objects[first][1] + 8;
         y1 = objects[first][2] + 16;
         w1 = h1 = 16;
      } else {
         // Each side is inset by width / 16 * 2. For example, width 32 gives an inset of 4 and a
         // box width of 24.
         x1 = objects[first][1] + objectTypes[type][4] / 16 * 2;
         y1 = objects[first][2] + objectTypes[type][5] / 16 * 2;
         w1 = objectTypes[type][4] - objectTypes[type][4] / 16 * 2 * 2;
         // For these types, field 4 of the first object is the bottom edge. Their height runs from
         // y + 4 down to it, except types 128 and 129, which use a fixed 16.
         if (type == 51 || type == 56 || type == 57 || type == 58 || type >= 128 && type <= 131) {
            x1 = objects[first][1] + 4;
            y1 = objects[first][2] + 4;
            w1 = objectTypes[type][4] - 4;
            if (type != 128 && type != 129) {
               h1 = objects[first][4] - (objects[first][2] + 4);
            } else {
               h1 = 16;
            }
         } else if (type >= 52 && type <= 55) {
            h1 = objectTypes[type][5] * 2 - objectTypes[type][5] / 16 * 2 * 2;
         } else {
            h1 = objectTypes[type][5] - objectTypes[type][5] / 16 * 2 * 2;
         }
      }

      short otherType = objects[second][0];
      int pad;
      // Types 1 to 50 are shrunk more, by width / 8 * 2. For example, width 16 gives pad 4 and a
      // box width of 8. The same pad is also used for the y axis.
      if (otherType >= 1 && otherType <= 50) {
         pad = objectTypes[otherType][4] / 8 * 2;
      } else {
         pad = objectTypes[otherType][4] / 16 * 2;
      }

      int x2 = objects[second][1] + pad;
      int y2 = objects[second][2] + pad;
      int w2 = objectTypes[otherType][4] - pad * 2;
      int h2 = objectTypes[otherType][5] - pad * 2;
      if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) {
         return 1;
      } else if (type == 128 || type == 129) {
         // diagonal objects: test each 16-pixel step down to their end row
         int dx = 0;
         if (type == 128) {
            dx = 8;
         } else if (type == 129) {
            dx = -8;
         }

         boolean wrapped = false;

         // The box moves 16 down and dx sideways each step, and the last step is clamped to the
         // bottom edge. For example, with y1 = 100 and a bottom of 140, it tests 100, 116 and 124.
         do {
            if (y1 + 16 >= objects[first][4]) {
               y1 = objects[first][4] - 16;
               wrapped = true;
            }

            if (x1 + w1 > x2 && x1 < x2 + w2 && y1 + h1 > y2 && y1 < y2 + h2) {
               return 1;
            }

            y1 += 16;
            x1 += dx;
         } while(!wrapped);

         return 0;
      } else {
         return 0;
      }
   }
}
