/*
 * Runs a J2ME arcade game on a fixed 176x208 screen: paint and update both switch on
 * gameFlags[11], the current screen, and screens move on by rewriting gameFlags[11], [12] and
 * [13]. Slow loading is split into numbered steps in gameFlags[12], so each frame does one step;
 * on loading screens paint advances the step and update performs it. During play, paintGame both
 * moves and draws every object, so one game tick happens per paint. The play field is a 30x24 tile
 * map plus a 70-slot object table whose slot 0 is the player: moveObject, attackNearby and
 * onObjectHit resolve movement and contact, and updateObject scores a destroyed target and spawns
 * its pieces. Key presses set bits in flagBits that checkFlag reads and often clears, and all game
 * state is static, so every instance shares it.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen logic is chosen by gameFlags[11] in both paint and update. Game state lives in static
 * arrays, so every instance of this class shares it.
 *
 * Main game canvas.
 * The canvas keeps up to 70 objects in a shared table. Each slot holds seven shorts: [0] type (0
 * or below means free), [1] x, [2] y, and [3] to [6] per-type state.
 * Game screen canvas that draws the status bar, heading, banner, info panel and border on a fixed
 * 176x208 screen.
 * Game canvas: per-frame game drawing and the rules for moving, spawning and
 * colliding objects, plus the sprite drawing helper.
 * Main game canvas implementing game callbacks and state management
 */
public class GameCanvas extends Canvas implements GameCallback {
   /**
    * This table, collisionTable and altStepTable are indexed by gameFlags[17], so all three must
    * keep the same length (40) and gameFlags[17] must stay within 0..39.
    */
    // Stage number for each strategy level; a change marks a new stage.
   private static byte[] easeTable = {0, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};
   /**
    * A positive entry makes loadStage build sprite sheet 1 by applying the palette file /sp<n>.plt
    * to /1.png, so entry 3 gives /sp3.plt; an entry of 0 loads /1.png unchanged. Only read when
    * gameFlags[14] is 0.
    */
   private static byte[] collisionTable = {0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, 3, 0, 0};
   /**
    * Same scheme for sprite sheet 0: a positive entry applies /bp<n>.plt to /0.png, 0 loads /0.png
    * plain.
    */
   private static byte[] altStepTable = {3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0, 3, 2, 1, 3, 2, 2, 1, 2, 2, 2};
    /**
     * Pairs and rows of object types spawned when an object is destroyed
     */
    private static byte shineAnimation[][] = {
        {0, 0}, {4, 3}, {6, 5}, {8, 7}, {10, 9}, {14, 13}, {16, 15}, {44, 31}, {32, 43},
        {48, 35}, {36, 47}, {14, 14, 14}, {13, 13, 13}, {16, 10, 16, 10}, {9, 15, 9, 15}
    };
   /**
    * Row 0 holds the live count of each spawn kind 0 to 5, raised by spawnPiece, lowered by
    * updateObject and zeroed by loadStage when gameFlags[14] is 1. Rows 1 to 10 hold the caps for
    * tiers 0 to 9, tier being (gameFlags[17] + 1) / 10, so stage index 98 still uses row 10. A cap
    * of -1 bars the kind for that tier, since any count is at least -1.
    */
   private static byte[][] spawnLimits = {{0, 0, 0, 0, 0, 0}, {-1, -1, -1, 0, -1, 1}, {-1, -1, 0, 0, -1, 1}, {-1, -1, 0, 0, -1, 1}, {-1, 1, 0, 0, 1, 1}, {1, 1, 0, 0, 1, 1}, {1, 2, 0, 0, 2, 1}, {2, 2, 0, 0, 2, 1}, {2, 2, 0, 0, 3, 1}, {3, 2, 0, 0, 3, 1}, {3, 2, 0, 0, 3, 1}};
   /**
    * Marker positions in play-field units, scaled by toScreen, that drawMapProgress places for
    * stages 1 to 10; entry 0 is empty because that method draws nothing for stage 0 or below.
    */
   private short[][] mapMarkers = {new short[0], {0, 75}, {56, 99}, {115, 122}, {115, 122}, {123, 130}, {115, 140}, {136, 168}, {121, 183}, {84, 167}, {0, 110}};
   private static final int[] pitchTable = {50, 54, 57, 50, 57};
   /**
    * The MIDlet that quitGame asks to shut down and that buildAboutText asks for the application
    * name and version.
    */
   private GameMidlet host;
   /**
    * Set by showLogo; update calls its flush at the end of every frame, so showLogo must run
    * before the first update or that call throws into update's catch after the screen logic has
    * run.
    */
   private GameResources platform;
    // Core systems
    // Text renderer instance
   private TextRenderer textRenderer;
   /**
    * Built by initScroller in the first startup loading step and dropped by quitGame; update ticks
    * it only while it is non-null and the canvas is not paused, and loadStage step 3 calls it
    * without a check.
    */
   private EffectManager effects;
   /**
    * Three sprite sheets chosen by drawTile's sheet number: [0] from /0.png, [1] from /1.png and
    * [2] from /ch<chapter>.png. Static, so loadStage and loadSceneAssets null and refill them when
    * stages or scenes change.
    */
   private static Image[] charImages = new Image[3];
	// Images
    // Image arrays
   private Image[] backgroundImages;
   /**
    * Eight slots: 0 to 5 loaded from /g<n>.png in one title loading step, 6 and 7 darkened copies
    * of /g0.png and /g4.png made in the next; drawReelScreen draws the stage reel from them.
    */
   private Image[] bgImages;
    // Visual assets
   private Image[] tileImages;
   /**
    * Seven /ui<n>.png images loaded when the fade-in peaks; by where they are drawn, [0] is the
    * title bar, [1] the menu highlight, [2] the panel frame, [3] the reel caption, [4] and [5] the
    * bar pieces and [6] the loading-bar frame.
    */
   private Image[] iconImages;
   /**
    * Eight /h<n>.png play-screen parts used by drawStatusBar, drawBorder, drawBanner and the pause
    * menu; reloaded when the game scene loads and dropped on the title loading path.
    */
   private Image[] backgroundImages2;
   /**
    * Five /ic<n>.png soft-key icons; cornerSlots holds the index shown in each bottom corner.
    */
   private Image[] iconImages2;
   /**
    * Built once per stage in loadStage by running drawBanner into a 176x25 image, then copied
    * under the play field by drawStatusBar every frame.
    */
   private Image footerImage;
    // Logo image
   private Image logoImage;
   /**
    * Play-field background of the current stage, picked and palette-tinted in loadStage step 2.
    */
   private Image backgroundImage;
   /**
    * Icon sheet cut into 12x12 cells, seven per row, for the III lines of drawPage: icon 9 is read
    * from row 1, column 2.
    */
   private Image helpImage;
    // Fade effect
   private int fadeLevel = 0;
   /**
    * Multiplied by -2 once at the peak and never reset.
    */
   private int fadeStep = 20;
    // String arrays
    // Text arrays
   private String[] labels;
   /**
    * Five pages of seven strings, loaded before any language is chosen and indexed by currentPage:
    * [1] titles the language menu, [2] is the loading caption, [3] and [0] form text page 21, [4]
    * and [5] are the two options under every text page, and [6] is the fallback text.
    */
   private String[][] bootFrames;
   /**
    * The five entries of the language menu drawn by drawItemDetail.
    */
   private String[] bootTexts;
    // State
   private String[] menuItems;
   /**
    * Shared buffer for score popups and prize labels, emptied before each use.
    */
   private static StringBuffer scoreBuffer = new StringBuffer();
   /**
    * Sound setting: playSound does nothing while it is false. Saved as bool slot 0 and forced
    * false by startup step 5 when loading is set.
    */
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
    // Menu state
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
    // Animation counters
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
     * 70 slots of 7 shorts: [0] is the type, with 0 marking a free slot, [1] is x and [2] is y.
     * [5] selects the animTable row and [4] the position in it.
     */
	// Level contents
    /**
     * Column 0 is a type that indexes objectTypes, 1 is x, 2 the top and 4 the bottom edge. Column
     * 3 is capped at objectTypes[type][6].
     */
    // Game object state array: 70 objects x 7 fields each
   private static short[][] objects = new short[70][7];
   private static byte[][] objectTypes;
   private static byte[] idouData;
    // Tilemap, 30 tiles per row
   private static byte[] mapData;
   private static byte[] auxData;
    /**
     * Main table with game state parameters
     */
   private static byte[] gameFlags = new byte[48];
   private static int[] scores = new int[22];
   /**
    * Bitmask of held keys: bit n is set while mapped key n is down.
    */
    // Flag bitfield
   private static long[] flagBits = new long[1];
   private static short[][] animTable;
   private static short[][] entryPoints;
   private byte[][] rowBuffer;
	// Everything else
   private int freezeTimer = 0;
   private int bannerWidth;
   private int focusIndex;
   private boolean[] busy = new boolean[1];
   private int frameDelay = 0;
   private boolean needRedraw = false;
   private boolean bonusUnlocked;
   boolean drawHud;
    private Image[] spriteImages;
    private Image[] frameImages;
    // Game constants
    private static final int TILE_SIZE = 8;
    private static final int SCORE_COUNT = 22;

   public GameCanvas(GameMidlet host) {
      this.host = host;
      gameFlags[11] = 0;
      gameFlags[12] = 0;
      this.setMoveDirection((byte)-1, (byte)-1);
   }

   public void showLogo(GameResources platform) {
      this.platform = platform;
      this.logoImage = GameResources.loadImage("/capcom_logo.png");
      platform.delay(2500);
   }

   public void quitGame() {
      this.dirty = true;
      this.effects = null;
      this.textRenderer = null;
      this.host.shutdown();
   }

   public void pauseGame() {
      this.dirty = true;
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
      if ((mapped & Integer.MIN_VALUE) == 0) {
         flagBits[0] |= 1L << mapped;
      }
   }

   public void keyReleased(int keyCode) {
      if (gameFlags[11] == 7 && gameFlags[19] == 0) {
         int mapped = mapKeyCode(keyCode);
         if ((mapped & Integer.MIN_VALUE) != 0) {
            return;
         }

         flagBits[0] &= ~(1L << mapped);
      }

   }

   public void paint(Graphics graphics) {
      try {
         if (this.dirty) {
            return;
         }

         if (drawFallbackText(graphics)) {
            return;
         }

         backBuffer = graphics;
         graphics.setClip(0, 0, 176, 208);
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
            case 7 -> paintGame(graphics);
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
            drawSoftKeys(graphics);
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
            case 7 -> updateGame();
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

         ++this.frameCounter2;
         if (!this.dirty && this.effects != null) {
            this.effects.tick();
         }

         if (this.exitRequested && this.exitDelayPending) {
            this.exitDelayPending = false;
            GameResources.vibrate(350);
         }

         this.platform.flush();
      } catch (Exception ignored) {
      }

   }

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
               charImages[0] = charImages[1] = charImages[2] = null;
               charImages[2] = Image.createImage((new StringBuffer()).append("/ch").append(this.chapter).append(".png").toString());
               if (gameFlags[14] == 0) {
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
                  charImages[1] = GameResources.loadImage("/1.png");
                  charImages[0] = null;
               }
            }
            case 2 -> {
               gameFlags[12] = 3;
               int k;
               DataInputStream stream = null;
               if (gameFlags[14] == 0) {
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

                  if (k > 0) {
                     this.backgroundImage = this.platform.loadPaletteImage((new StringBuffer()).append("/bg").append(easeTable[gameFlags[17]]).append(".png").toString(), (new StringBuffer()).append("/pl").append(easeTable[gameFlags[17]]).append("").append(k).append(".plt").toString());
                  } else {
                     this.backgroundImage = GameResources.loadImage((new StringBuffer()).append("/bg").append(easeTable[gameFlags[17]]).append(".png").toString());
                  }
               } else {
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

                  mapData[720] = 52;
                  mapData[721] = 76;
                  k = (gameFlags[17] + 1) / 10 % 12;
                  this.backgroundImage = GameResources.loadImage((new StringBuffer()).append("/bg").append(k).append(".png").toString());
               }

               if (gameFlags[44] == 0) {
                  this.buildTileList();
               }

               this.footerImage = Image.createImage(176, 25);
               this.drawBanner(this.footerImage.getGraphics(), 0, 0);

               for(k = 1; k < 70; ++k) {
                  objects[k][0] = 0;
               }

               gameFlags[28] = 0;
               if (gameFlags[14] == 1) {
                  if (gameFlags[44] == 1) {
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

                  // spawnLimits is static, so row 0 is zeroed again for each stage.
                  for(k = 0; k < 6; ++k) {
                     spawnLimits[0][k] = 0;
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
                        if (auxData == null) {
                           ByteArrayOutputStream itemBytes = new ByteArrayOutputStream(1);
                           DataInputStream itemStream = new DataInputStream(this.getClass().getResourceAsStream("/i.eb"));
                           int stageIndex = 0;

                           int value;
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

                           auxData = itemBytes.toByteArray();
                           itemStream.close();
                           itemStream = null;
                           itemBytes.reset();
                           itemBytes = null;
                        }

                        return;
                     }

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
                           objects[slot][1] = entryPoints[read - 72][0];
                           objects[slot][2] = entryPoints[read - 72][1];
                        }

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
               this.freezeTimer = 0;
               gameFlags[35] = 0;
               gameFlags[36] = 0;
               gameFlags[37] = 0;
               if (gameFlags[14] == 0) {
                  auxData[0] = 3;
                  scores[10] = auxData[1];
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
               scores[14] = GameResources.getScore(1, 5 + this.chapter);
               gameFlags[46] = gameFlags[17];
               gameFlags[4] = 1;
               this.prevValue = gameFlags[21];
               this.setMoveDirection((byte)-1, (byte)4);
               // If effects was dropped by quitGame, this throws and loading restarts from step 0.
               this.effects.reset();
               gameFlags[13] = 1;
            }
         }
      } catch (Exception ignored) {
         gameFlags[12] = 0;
      }

   }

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
            scores[13] = 1000000;
         }

         gameFlags[4] = 2;
      }

   }

   private int checkCollision(int first, int second) {
      short type = objects[first][0];
      int x1;
      int y1;
      int w1;
      int h1;
      if (first == 0) {
         x1 = objects[first][1] + 8;
         y1 = objects[first][2] + 16;
         w1 = h1 = 16;
      } else {
         x1 = objects[first][1] + objectTypes[type][4] / 16 * 2;
         y1 = objects[first][2] + objectTypes[type][5] / 16 * 2;
         w1 = objectTypes[type][4] - objectTypes[type][4] / 16 * 2 * 2;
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

    /**
     * Returns the solidity value of the map tile at the given pixel position,
     * 0 outside the map or for empty tiles, 1 for tiles 33-42.
     */
    private int tileAt(int y, int x) {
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

    private int countCollisions(int type, int x, int y, 
            int insetX, int insetY, int maxDist, int dir) {
        byte thickness = objectTypes[type][4];
        byte length = objectTypes[type][5];
        int g = 0;
        
        int distance = maxDist;
        if (distance < 0)  {
            distance = -1 * distance;
        }
        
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
        // Kinds 0-5 are rationed: row 0 of spawnLimits counts live pieces per kind and row
        // tier+1 holds the limit. Once a non-zero limit is reached, the kind is redrawn from 6-9;
        // a limit of 0 never redraws.
        if (kind < 6) {
            int tier = (gameFlags[17] + 1) / 10;
            if (spawnLimits[tier + 1][kind] != 0 && spawnLimits[0][kind] >= spawnLimits[tier + 1][kind]) {
                if (spawnLimits[tier + 1][kind] == -1 || spawnLimits[0][kind] >= spawnLimits[tier + 1][kind]) {
                    kind = randomInt(4) + 6;
                }
            } else {
                spawnLimits[0][kind]++;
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
        s += 0x18 * (randomInt(5)); 
        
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

        finalType += randomInt(2);
        int addedIdx =
                addObject(s, -1 * objectTypes[finalType][5], finalType);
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
        if (gameFlags[44] == 0) {
            if (mode == 0) {
                if (gameFlags[38] != objectTypes[objType][4]) {
                    gameFlags[38] = objectTypes[objType][4];
                    gameFlags[39] = 0;
                } else {
                    gameFlags[39]++;
                }
            }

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
                    freezeTimer += 15;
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
                        // In mode 1, the first hit only arms gameFlags[39] at -2 and ends any
                        // chain in gameFlags[38]; a second hit in a row scores 300.
                        if (gameFlags[39] != -2) {
                            gameFlags[38] = 0;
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
                            freezeTimer += 47;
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
                            objects[newObjId][1] = (short) ((((objects[newObjId][1] + 0x4) / 8 + 1) * 0x8 - 0x4));
                        } else if (tileAt(objects[newObjId][2] + 16 - 1, objects[newObjId][1] + 16 - 1 - 0x4) == 1) {
                            objects[newObjId][1] = (short) ((objects[newObjId][1] + 0x10 - 0x1 - 0x4) / 0x8 * 0x8 - 0x10 + 0x4);
                        }
                        if ((objects[newObjId][2] + 16) >= 176) {  
                            objects[newObjId][2] = (short) (16 * 10); 
                        }
                    }
                    auxData[0] += 2;
                }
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
                if (gameFlags[30] >= 50) {
                    gameFlags[30] = 0;
                    spawnPiece(1);
                }
            }
        } else {
            if (objects[objId][6] == 0) {
                gameFlags[21]++;
                if (gameFlags[21] >= 10) {
                    gameFlags[21] = 9;
                    scores[11] += 10000;
                }
            } else {
                scores[11] += (objects[objId][6] * 100);
            }
            if (scores[11] > 999999) {
                scores[11] = 999999;
            }
            raiseDifficulty();
            gameFlags[42] = 1;
            setMoveDirection((byte) -1, (byte) -1);
            stopAnimation();
        }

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
                if (spawnLimits[0][slot] > 0){
                    spawnLimits[0][slot]--;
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
        try {
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream("/jmp.dat"));
            byte size = inputStream.readByte();
            animTable = new short[size][1];
            for (int k = 0x0; k < size; k++) {
                byte numOfAnimations = inputStream.readByte();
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

        if ((type >= 51) && (type <= 0x3a)
            || (type >= 0x80) && (type <= 0x83)) {
            gameFlags[24]++;
            objects[objId][4] = (short) (objects[objId][2] + 32);
        } else if (type == 0x3b) {
            objects[objId][3] = (short) (objects[objId][3] - (176 - y) / 4);
        } else if ((type >= 0x1) && (type <= 0x1a)) {
            objects[objId][0x5] = 0x1;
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

	// objectTypes index 4: width, index 5: height
	private void attackNearby(int source, int nearbyX, int nearbyY, int nearbyDistance, short sourceType, int sourceReach, short sourceWidth, short sourceHeight) {
				
		// Target level slot
		for (int target = 69; target > 0; target--) {
			
			// If collision possible
			if (source != target && objects[target][0] > 0) {
				if ((objectTypes[objects[target][0]][10] & 0x8) == 0) {
					if (objects[target][2] + sourceReach >= 8) {
						if (sourceType < 85 || sourceType >= 128 || objects[source][6] <= 0 && objects[target][0] >= 1 && objects[target][0] <= 50) {
							if (objects[target][0] != 59 || objects[target][5] == 80) {
								if (objects[target][0] < 85 || objects[target][6] <= 0) {
									if (sourceType >= 128 && sourceType <= 129 && isOutOfBounds(source)) {
										removeObject(source);
										return;
									}
									if (checkCollision(source, target) == 1) {
										
										short targetType = objects[target][0];
										
										// Take health from detected target
										if (targetType < 1 || targetType > 50 && targetType != 59) {
											if (targetType < 102 || targetType > 110) {
												objects[target][5] -= 4;
											}
										} else {
											objects[target][5] = 0;
										}
										
										// Damage dealt back to the source depends on the target's width
										byte targetWidth = objectTypes[targetType][4];
										int effectiveDamage;
										if (targetType >= 111 && targetType <= 115 && objects[target][4] == -1 && (sourceType >= 56 && sourceType <= 58 || sourceType >= 128 && sourceType <= 131)) {
											effectiveDamage = 0;
										} else if (targetWidth == 8) {
											effectiveDamage = 1;
										} else if (targetWidth == 24) {
											effectiveDamage = 2;
										} else if (targetWidth == 32) {
											effectiveDamage = 4;
										} else {
											effectiveDamage = 8;
										}
										
										if (sourceType < 85 || sourceType >= 128 || (objectTypes[sourceType][10] & 0x80) != 0) {
											objects[source][5] -= effectiveDamage;
										}
										
										// If object is still alive
										if (objects[target][5] > 0) {
											
											if (objectTypes[targetType][9] != 0) {
												setObjectType(target, 9);
											}
											
											objects[target][6] = 8;
										} else if (targetType >= 1 && targetType <= 50) {
											if (sourceType >= 51 && sourceType <= 58 || sourceType >= 128 && sourceType <= 131) {
												updateObject(target, 0);
											} else {
												updateObject(target, 2);
											}
										} else {
											
											if (targetType != 59 && (targetType < 85 || targetType > 87)) {
												
												// Determine # of points gained
												int bonusCheck = 100;
												if (targetType >= 111 && targetType <= 115) {
													// Continue chain
													if (gameFlags[38] != -1) {
														gameFlags[38] = -1;
														gameFlags[39] = 0;
														bonusCheck = 20;
													} else {
														gameFlags[39]++;
														
														if (gameFlags[39] >= 3) {
															bonusCheck = 200;
														} else {
															bonusCheck = gameFlags[39] * 40;
														}
													}
													
													if (objects[target][4] != -1) {
														gameFlags[38] = 0;
													}
												}
												
												// Add to score
												if (targetType >= 116 && targetType <= 127) {
													bonusCheck = 0;
												} else {
													playSound(9, 1);
												}
												
												scores[11] += bonusCheck;
												
												if (targetType >= 116 && targetType <= 127) {
													if (objectTypes[targetType][0] == 0) {
														objects[target][0] = 127;
													} else {
														objects[target][0] = 126;
													}
													continue;
												}
												
												addObject(objects[target][1] + (objectTypes[objects[target][0]][4] - 32) / 2, objects[target][2] + (objectTypes[objects[target][0]][5] - 32) / 2, 68);
												
												if (targetType >= 111 && targetType <= 115 && objects[target][4] == 1) {
													int monsterIndex = addObject(objects[target][1], objects[target][2], 59);
													objects[monsterIndex][5] = (short) (36 + randomInt(2));
												}
											} else {
												
												int monsterIndex = 0;
												int value = 0;
												
												if (targetType == 59) {
													value = (gameFlags[17] + 1) * 200;
												} else {
													monsterIndex = addObject(objects[target][1], objects[target][2], 59);
													
													if (targetType == 85) {
														objects[monsterIndex][5] = 39;
														value = 20000;
													} else if (targetType == 86) {
														objects[monsterIndex][5] = 39;
														value = 10000;
													} else {
														
														if (objectTypes[0][8] == 0) {
															objects[monsterIndex][5] = 43;
															objectTypes[0][8] = 1;
														} else {
															objects[monsterIndex][5] = 39;
														}
														
														value = 5000;
													}
												}
												
												scores[11] += value;
												monsterIndex = addObject(objects[target][1], objects[target][2], 67);
												objects[monsterIndex][5] = (short) (value / 100);
												playSound(8, 1);
												
											}
											removeObject(target);
										}
										
										if (scores[11] > 999999) {
											scores[11] = 999999;
										}
										
										raiseDifficulty();
										
										if (gameFlags[14] == 1) {
											if (scores[11] > scores[14]) {
												scores[14] = scores[11];
												gameFlags[4] = 2;
											}
										}
										
										// If source is still alive
										if (objects[source][5] > 0) {
											
											if ((objectTypes[sourceType][10] & 0x80) == 0) {
												return;
											}
											
											if (objectTypes[sourceType][9] != 0) {
												setObjectType(source, 9);
											}
											
											objects[source][6] = 8;
											return;
										}
										
										if (sourceType >= 85 && sourceType < 128) {
											addObject(objects[source][1] + (sourceWidth - 32) / 2, objects[source][2] + (sourceHeight - 32) / 2, 68);
										}
										
										removeObject(source);
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void onObjectHit(int objIndex, int slen, int swid, int shei, int srad, int sactive, short hx, short hy, short golden, short idx2, short deltaTime, short wid2, short hei2, short drawDepth, short objZ) {
		
		if (golden == 59) {
			short appleName = objects[objIndex][5];
			
			if (checkCollision(0, objIndex) == 1) {
				
				if (appleName == 35) {
					gameFlags[23] = 35;
					gameFlags[25] = 12;
				} else if (appleName == 36) {
					gameFlags[23] = 36;
					gameFlags[25] = 2;
				} else if (appleName == 37) {
					gameFlags[23] = 37;
					gameFlags[25] = 1;
				} else if (appleName == 38) {
					gameFlags[23] = 38;
					gameFlags[25] = 1;
				} else if (appleName == 39) {
					gameFlags[31] = 1;
				} else if (appleName == 40) {
					if (gameFlags[35] == 0) {
						gameFlags[35] = 47;
						gameFlags[36] = 1;
					}
				} else if (appleName == 41) {
					freezeTimer = 47;
				} else if (appleName == 42) {
					gameFlags[37] = 1;
				}
				
				// Add to score
				int score = 0;
				if (appleName >= 80 && appleName <= 81) {
					score = (gameFlags[17] + 1) * 200;
				} else {
					score = 100;
					if (appleName == 43) {
						gameFlags[21]++;
						if (gameFlags[21] >= 10) {
							gameFlags[21] = 9;
							score += 10000;
						}
					}
				}
				
				scores[11] += score;
				int popupIndex = addObject(objects[objIndex][1], objects[objIndex][2], 67);
				objects[popupIndex][5] = (short) (score / 100);
				gameFlags[4] = 2;
				
				if (scores[11] > 999999) {
					scores[11] = 999999;
				}
				
				raiseDifficulty();
				
				// Hi-score
				if (gameFlags[14] == 1) {
					if (scores[11] > scores[14]) {
						scores[14] = scores[11];
					}
				}
				
				removeObject(objIndex);
				playSound(8, 1);
				return;
			}
		} else if (freezeTimer == 0 && (objectTypes[golden][10] & 0x80) != 0 && checkCollision(0, objIndex) == 1) {
			if (golden >= 1 && golden <= 50) {
				if (gameFlags[31] > 0) {
					if (gameFlags[31] == 1) {
						updateObject(objIndex, 2);
						gameFlags[31] = 30;
					}
				} else {
					if (!busy[0]) {
						objects[0][6] = 0;
						objects[0][4] = 0;
						
						gameFlags[27] = 1;
						gameFlags[41] = 1;
						
						setMoveDirection((byte)-1, (byte)-1);
						
						stopAnimation();
					}
				}
			} else {
				if (objects[0][6] == 0) {
					
					if (golden == 106 || golden == 107) {
						objects[objIndex][0] = (short) (108 + gameFlags[22]);
						objects[objIndex][4] = 0;
						objects[objIndex][3] = 0;
						
						// Add to score
						scores[11] += 100;
						gameFlags[4] = 2;
						
						if (scores[11] > 999999) {
							scores[11] = 999999;
						}
						
						raiseDifficulty();
						
						// Hi-score
						if (gameFlags[14] == 1) {
							if (scores[11] > scores[14]) {
								scores[14] = scores[11];
							}
						}
						
						return;
					}
					
					if (gameFlags[41] == 0) {
						objects[0][6] = 30;
					}
					
					objects[objIndex][5] -= 4;
					objects[objIndex][6] = 8;
					
					if (objects[objIndex][5] <= 0) {
						addObject(objects[objIndex][1] + (wid2 - 32) / 2, objects[objIndex][2] + (hei2 - 32) / 2, 68);
						removeObject(objIndex);
						playSound(9, 1);
					} else {
						if (objectTypes[golden][9] != 0) {
							setObjectType(objIndex, 9);
							return;
						}
						
					}
				}
			}
		}
		
		if (objectTypes[golden][6] != 0 && (golden < 1 || golden > 50)) {
			if (objects[objIndex][3] == objectTypes[golden][6]) {
				if (objectTypes[golden][7] != 0) {
					setObjectType(objIndex, 7);
					return;
				} else {
					objects[objIndex][3] = 0;
					if (objectTypes[golden][7] == 0) {
						if (golden == 59 && objects[objIndex][6] == 0) {
							objects[objIndex][3] = (short) (objectTypes[golden][6] - 10);
							objects[objIndex][6] = 30;
						} else {
							removeObject(objIndex);
						}
						return;
					}
				}
			}
		}
		
		if ((drawDepth & 0x1) != 0 && (hx + wid2 / 2 < 0 || hx + wid2 / 2 > 240 || hy + hei2 / 2 < 0)) {
			if (golden >= 111 && golden <= 115) {
				if (gameFlags[38] == -1) {
					gameFlags[38] = 0;
				}
			}
			removeObject(objIndex);
		}
		
		if ((drawDepth & 0x2) != 0) {
			if (countCollisions(golden, hx, hy, srad, 0, 1, 3) == 0 && objectTypes[golden][7] != 0) {
				setObjectType(objIndex, 7);
			}
		}
		
		if ((drawDepth & 0x20) != 0) {
			if (idx2 < 0 && tileAt(hy + hei2, hx + srad) == 0 || idx2 > 0 && tileAt(hy + hei2, hx + wid2 - 1 - srad) == 0) {
				setObjectType(objIndex, 7);
			}
		}
		
	}

	private void moveObject(int slot) {
		int probe = 0;
		int scratch = 0;
		int hit = 0;
		short x = this.objects[slot][1];
		short y = this.objects[slot][2];
		short type = this.objects[slot][0];
		short dx = (short)objectTypes[type][2];
		short dy = (short)objectTypes[type][3];
		short width = (short)objectTypes[type][4];
		short height = (short)objectTypes[type][5];
		short flags = (short)objectTypes[type][10];
		int drift = 0;
		int marginX;
		if(width < 16) {
			marginX = 2;
		} else if(width >= 48) {
			marginX = 4;
		} else {
			marginX = width / 16 * 2;
		}

		int marginY;
		if(height < 16) {
			marginY = 2;
		} else if(height >= 48) {
			marginY = 4;
		} else {
			marginY = height / 16 * 2;
		}

		if(type != 51 && type != 56) {
			if(type == 129) {
				drift = 8;
			} else if(type == 128) {
				drift = -8;
			} else if(type == 59) {
				marginX = 4;
			}
		} else {
			marginX = 0;
			x += 6;
			width = 4;
		}

		if(type != 53 && type != 54 || this.gameFlags[40] % 3 >= 2) {
			if((flags & 16) != 0 && objectTypes[type][3] >= 10) {
				dx = animTable[objectTypes[type][3] + 1][this.objects[slot][4]];
			} else if((type == 111 || type == 113 || type == 115) && this.objects[slot][3] < 6) {
				dx = 0;
				dy = 0;
			}
		} else {
			dx = 0;
		}

		if(type >= 1 && type <= 50) {
			if(type >= 27 && width == 24) {
				marginX -= 2;
				marginY -= 2;
			}

			// Types 1 to 50 freeze while freezeTimer runs, while gameFlags[44] is 1, or while
			// gameFlags[35] is positive on even gameFlags[40] frames. On even frames, types 27 to
			// 38 move at half speed across and types 39 to 50 at half speed down.
			if(this.freezeTimer <= 0 && this.gameFlags[44] != 1 && (this.gameFlags[35] <= 0 || this.gameFlags[40] % 2 != 0)) {
				if(this.gameFlags[40] % 2 == 0) {
					if(type >= 27 && type <= 38) {
						dx /= 2;
					} else if(type >= 39 && type <= 50) {
						dy /= 2;
					}
				}
			} else {
				dx = 0;
				dy = 0;
			}

			marginY = 0;
		} else {
			if(this.objects[slot][6] > 0) {
				--this.objects[slot][6];
			}

			if(objectTypes[type][6] != 0) {
				if(type >= 72 && type <= 84) {
					scratch = this.objects[slot][3];
					if(scratch < 0) {
						scratch += 256;
					}

					if(this.scores[10] == scratch) {
						this.objects[slot][3] = 1;
					}
				} else if(this.objects[slot][3] < objectTypes[type][6] && (this.freezeTimer == 0 || type < 72)) {
					++this.objects[slot][3];
				}
			}

			if(this.freezeTimer > 0 && type >= 72 && (type < 128 || type > 131)) {
				dx = 0;
				dy = 0;
			}
		}

		if(dy != 0) {
			if(this.objects[slot][2] + marginY < 8 && type >= 1 && type <= 50) {
				dx = 0;
				if(this.gameFlags[15] % 8 == 0) {
					dy = 8;
					y += dy;
				}

				if(type >= 1 && type <= 26 && y + marginY >= 8) {
					this.objects[slot][3] = y;
				}
			} else if((flags & 16) != 0) {
				if(type >= 1 && type <= 26) {
					// follow the object's jump curve, extrapolating past its ends
					short baseY = this.objects[slot][3];
					probe = this.objects[slot][4];
					scratch = animTable[this.objects[slot][5]].length;
					// Before the start of the curve, y is extended linearly using the first step.
					// For animTable {-6, -4, ...}, stepDelta is -2, so probe -1 gives -6 + (-1)(-2) =
					// -4.
					int stepDelta = animTable[this.objects[slot][5]][0] - animTable[this.objects[slot][5]][1];
					if(probe < scratch / 2) {
						if(probe < 0) {
							y = (short)(baseY + (animTable[this.objects[slot][5]][0] + probe * stepDelta));
						} else {
							y = (short)(baseY + animTable[this.objects[slot][5]][probe]);
						}
					} else if(probe >= scratch) {
						y = (short)(baseY + (animTable[this.objects[slot][5]][scratch - 1] + (probe - scratch + 1) * stepDelta));
					} else {
						y = (short)(baseY + animTable[this.objects[slot][5]][probe]);
					}

					dy = (short)(y - this.objects[slot][2]);
					++this.objects[slot][4];
				} else {
					dy = animTable[objectTypes[type][3]][this.objects[slot][4]];
					if(++this.objects[slot][4] >= animTable[objectTypes[type][3]].length) {
						this.objects[slot][4] = (short)(animTable[objectTypes[type][3]].length - 1);
					}

					y += dy;
				}
			} else {
				y += dy;
			}

			hit = 0;
			if((flags & 4) != 0 && this.objects[slot][2] + marginY >= 8) {
				if(dy < 0) {
					hit = this.countCollisions(type, x, y, marginX, marginY, dy, 2);
					if(hit == 0) {
						if(y < 0) {
							this.objects[slot][2] = 0;
							hit = 1;
						}
					} else {
						this.objects[slot][2] = (short)(((y + marginY + 8 * (hit - 1)) / 8 + 1) * 8);
						scratch = 0;
						if(type >= 51 && type <= 56 || type >= 128 && type <= 131) {
							for(probe = 69; probe > 0; --probe) {
								if(this.objects[probe][0] >= 1 && this.objects[probe][0] <= 50 && this.objects[probe][2] >= 4 && this.checkCollision(slot, probe) == 1) {
									y = this.objects[slot][2];
									hit = 0;
									scratch = 1;
									break;
								}
							}
						}

						if((type == 51 || type == 56 || type == 128 || type == 129) && scratch == 0) {
							try {
								for(scratch = 0; scratch <= width; scratch += 2) {
									if(this.tileAt(this.objects[slot][2] - 1, x + scratch) == 1) {
										probe = scratch;
										break;
									}
								}

								int col = (x + probe) / 8;
								int row = this.objects[slot][2] / 8 - 1;
								int tileCode = mapData[row * 30 + col];
								if(tileCode > 32) {
									tileCode = this.tileDirection(col, row);
								}

								int runLength = 8;
								probe = 0;
								if(tileCode <= 6) {
									this.scores[11] += 20;
									if(this.scores[11] > 999999) {
										this.scores[11] = 999999;
									}

									this.raiseDifficulty();
									if(this.gameFlags[14] == 1 && this.scores[11] > this.scores[14]) {
										this.scores[14] = this.scores[11];
										this.gameFlags[4] = 2;
									}

									if(tileCode == 1 || tileCode == 2) {
										do {
											--col;
											tileCode = mapData[row * 30 + col];
											if(tileCode > 32) {
												tileCode = this.tileDirection(col, row);
											}
										} while(tileCode != 0);
									}

									// clear the whole run of connected tiles that was hit
									while(tileCode <= 6) {
										if(mapData[row * 30 + col] > 32) {
											probe = mapData[row * 30 + col];
											if(35 + (probe - 32 - 1) == 43) {
												if(objectTypes[0][7] == 0) {
													objectTypes[0][7] = 1;
												} else {
													probe = 0;
												}
											}
										}

										mapData[row * 30 + col] = 32;
										this.clearTile(col, row);
										this.clearCell(backBuffer, -2, 30, col, row);
										if(tileCode == 6 || tileCode == 2 || tileCode == 3) {
											break;
										}

										if(tileCode == 0 || tileCode == 1) {
											++col;
										}

										if(tileCode == 5 || tileCode == 4) {
											--row;
										}

										tileCode = mapData[row * 30 + col];
										if(tileCode > 32) {
											tileCode = this.tileDirection(col, row);
										}

										runLength += 8;
									}

									if(probe != 0) {
										int px = col * 8;
										int py = row * 8;
										if(tileCode <= 2) {
											hit = this.addObject(px - runLength + 8 + (runLength - 16) / 2, py - 4, 59);
											this.objects[hit][5] = this.normalizeType((short)(35 + (probe - 32 - 1)));
										} else {
											hit = this.addObject(px - 4, py + (runLength - 16) / 2, 59);
											this.objects[hit][5] = this.normalizeType((short)(35 + (probe - 32 - 1)));
										}
									}

									this.playSound(9, 1);
									if(type == 56) {
										this.removeObject(slot);
										return;
									}
								}
							} catch (Exception ignored) {
							}
						}
					}
				} else {
					hit = this.countCollisions(type, x, y, marginX, marginY, dy, 3);
					if(hit == 0) {
						if(y + height >= 192) {
							this.objects[slot][2] = (short)(192 - height);
							hit = 1;
						}
					} else {
						this.objects[slot][2] = (short)((y + height - marginY - 8 * (hit - 1)) / 8 * 8 - height);
					}
				}
			}

			if(hit == 0) {
				this.objects[slot][2] = y;
				this.objects[slot][1] += drift;
			} else {
				y = this.objects[slot][2];
				if(type == 108 || type == 109) {
					this.setObjectType(slot, 8);
					this.addObject(this.objects[slot][1], this.objects[slot][2], 71);
					this.addObject(this.objects[slot][1], this.objects[slot][2], 70);
					this.playSound(9, 1);
					return;
				}

				if((flags & 16) != 0) {
					if(dy < 0) {
						this.objects[slot][4] = (short)(animTable[this.objects[slot][5]].length - 1 - (this.objects[slot][4] - 3));
					} else {
						if(y + height >= 184) {
							if(this.objects[slot][5] == 1 && this.objects[slot][5] == 1) {
								this.objects[slot][5] = (short)objectTypes[type][3];
							}

							this.objects[slot][4] = 2;
							this.objects[slot][3] = (short)(y - animTable[this.objects[slot][5]][0]);
						} else {
							this.objects[slot][4] = (short)(animTable[this.objects[slot][5]].length - 1 - (this.objects[slot][4] - 3));
						}

						if(type == 21 || type == 22) {
							if(this.objects[slot][6] == 5) {
								this.objects[slot][6] = 4;
							} else {
								this.objects[slot][6] = 5;
							}
						}
					}
				} else if(objectTypes[type][8] != 0) {
					if(type < 27 || type > 50) {
						this.setObjectType(slot, 8);
						return;
					}

					this.setObjectType(slot, 7);
				}
			}
		}

		if(dx != 0) {
			x += dx;
			hit = 0;
			if((flags & 4) != 0 && this.objects[slot][2] + marginY >= 8) {
				if(dx < 0) {
					hit = this.countCollisions(type, x, y, marginX, marginY, dx, 1);
					if(hit == 0) {
						if(x < 0 && (flags & 1) == 0) {
							this.objects[slot][1] = 0;
							hit = 1;
						}
					} else {
						if(type >= 72) {
							if(hit == 1) {
								probe = x + marginX;
							} else {
								probe = x + marginX + 8;
							}

							// step up onto a one-tile ledge instead of stopping
							scratch = (y + height - 1) / 8 * 8;
							if(this.tileAt(y + height - 1, probe) == 1 && this.tileAt(scratch - 1, probe) == 0 && this.tileAt(scratch - height, probe) == 0) {
								y = (short)(scratch - height);
								this.objects[slot][2] = y;
								hit = 0;
							}
						}

						if(hit != 0) {
							this.objects[slot][1] = (short)(((x + marginX + 8 * (hit - 1)) / 8 + 1) * 8);
						}
					}
				} else {
					hit = this.countCollisions(type, x, y, marginX, marginY, dx, 0);
					if(hit == 0) {
						if(x + width >= 240 && (flags & 1) == 0) {
							this.objects[slot][1] = (short)(240 - width);
							hit = 1;
						}
					} else {
						if(type >= 72) {
							if(hit == 1) {
								probe = x + width - marginX;
							} else {
								probe = x + width - marginX - 8;
							}

							scratch = (y + height - 1) / 8 * 8;
							if(this.tileAt(y + height - 1, probe) == 1 && this.tileAt(scratch - 1, probe) == 0 && this.tileAt(scratch - height, probe) == 0) {
								y = (short)(scratch - height);
								this.objects[slot][2] = y;
								hit = 0;
							}
						}

						if(hit != 0) {
							this.objects[slot][1] = (short)((x + width - marginX - 8 * (hit - 1)) / 8 * 8 - width);
						}
					}
				}
			}

			if(hit == 0) {
				this.objects[slot][1] = x;
				if(type >= 118 && type <= 121) {
					hit = 0;
					if(dx > 0) {
						scratch = mapData[(y + height) / 8 * 30 + (x + width - marginX) / 8];
					} else {
						scratch = mapData[(y + height) / 8 * 30 + (x + marginX) / 8];
					}

					if(type <= 119) {
						if(scratch == 24 || scratch == 25) {
							this.objects[slot][0] += 2;
							return;
						}
					} else if(scratch != 24 && scratch != 25) {
						this.objects[slot][0] -= 2;
						return;
					}
				}
			} else {
				x = this.objects[slot][1];
				if(x == 0 || x == 240 - width) {
					if(type != 104 && type != 105) {
						if(type == 120 || type == 121) {
							this.objects[slot][5] -= 4;
							if(this.objects[slot][5] <= 0) {
								if(objectTypes[type][0] == 0) {
									this.objects[slot][0] = 127;
								} else {
									this.objects[slot][0] = 126;
								}

								return;
							}
						}
					} else if(--this.objects[slot][5] <= 1) {
						short spawnX;
						if(type == 104) {
							spawnX = (short)(x + width / 3);
						} else {
							spawnX = (short)(x - width / 3);
						}

						this.drawTile(1 + (objectTypes[type][0] & 63), width, height, spawnX, y + 4, objectTypes[type][1], true, 0, 0);
						this.removeObject(slot);
						return;
					}
				}

				if(type != 108 && type != 109 && objectTypes[type][8] != 0) {
					this.setObjectType(slot, 8);
					if(type != 104 && type != 105) {
						return;
					}
				}
			}
		}

		if((objectTypes[type][10] & 64) != 0) {
			this.attackNearby(slot, probe, scratch, hit, type, marginY, width, height);
		}

		this.onObjectHit(slot, probe, scratch, hit, marginX, marginY, x, y, type, dx, dy, width, height, flags, (short)drift);
	}

	private int findFreeObjectSlot() {
		int slot = 1;

		while(this.objects[slot][0] > 0) {
			++slot;
			if(slot == 70) {
				slot = -1;
				break;
			}
		}

		return slot;
	}

	private boolean isOutOfBounds(int slot) {
		return this.objects[slot][1] < 0 || this.objects[slot][1] > 224;
	}

	private void setObjectType(int slot, int column) {
		byte newType = objectTypes[this.objects[slot][0]][column];
		if((objectTypes[this.objects[slot][0]][10] & 16) == 0 || (objectTypes[newType][10] & 16) == 0 || objectTypes[this.objects[slot][0]][3] != objectTypes[newType][3]) {
			if(newType < 1 || newType > 26) {
				if(newType != 112 && newType != 114) {
					if(this.objects[slot][0] >= 51 && this.objects[slot][0] <= 58 || this.objects[slot][0] >= 128 && this.objects[slot][0] <= 131) {
						if((this.objects[slot][0] == 51 || this.objects[slot][0] == 58 || this.objects[slot][0] >= 52 && this.objects[slot][0] <= 55 || this.objects[slot][0] >= 128 && this.objects[slot][0] <= 131) && this.gameFlags[24] > 0) {
							--this.gameFlags[24];
						}
					} else {
						this.objects[slot][4] = 0;
					}
				}
			}
		}

		if((newType < 1 || newType > 26) && newType != 112 && newType != 114) {
			this.objects[slot][3] = 0;
		}

		this.objects[slot][0] = (short)newType;
	}

	private void drawEnding(Graphics graphics) {
		this.fillScreen(graphics, 0);
		int frame;
		if(this.gameFlags[15] < 20) {
			frame = 2;
		} else {
			frame = 8;
		}

		this.drawTile(2, 32, 32, 104, 120, frame, true, 0, 0);
		this.drawTile(1, 16, 16, 12, 56, 156 + this.chapter, true, 0, 0);
		graphics.setClip(0, 0, 176, 208);
		this.drawLeftText(graphics, 5, 58, this.labels[19], 4);
		this.drawLeftText(graphics, 171, 58, "50000", 8);
		this.drawLeftText(graphics, 22, 75, (new StringBuffer()).append("*").append(this.gameFlags[21]).toString(), 4);
		this.drawLeftText(graphics, 171, 75, (new StringBuffer()).append(this.gameFlags[21]).append("0000").toString(), 8);
		this.drawLeftText(graphics, 5, 92, this.labels[20], 4);
		this.drawLeftText(graphics, 171, 92, (new StringBuffer()).append("").append(this.scores[11]).toString(), 8);
		this.drawLeftText(graphics, 0, 154, this.labels[21], 1);
		this.drawLeftText(graphics, 0, 172, this.labels[22], 1);
		if(++this.gameFlags[15] > 40) {
			this.gameFlags[13] = 7;
		}

	}

	private void drawCenteredLabel(Graphics graphics, int top, String text) {
		int textWidth = this.textRenderer.measureWidth(text, 3);
		graphics.setColor(0);
		graphics.fillRect((176 - textWidth) / 2 - 3, top, textWidth + 6, 14);
		graphics.setColor(11642969);
		graphics.drawRect((176 - textWidth) / 2 - 3, top, textWidth + 6, 14);
		graphics.setColor(16772938);
		this.textRenderer.drawText(graphics, text, 0, top + 0, 176, 1, 3);
	}

	private void drawMarker(Graphics graphics, int imageIndex, int frame, int left, int top, int col, int row) {
		int offsetX = this.toScreen(col);
		int offsetY = this.toScreen(row);
		int drawX = offsetX + left;
		int drawY = offsetY + top;
		int image = imageIndex;
		int cell = frame;
		if(cell < 0) {
			cell += 256;
		}

		if(image != 0) {
			return;
		}

		int srcX = cell * 6;
		int srcY = 0;
		graphics.setClip(drawX, drawY, 6, 6);
		graphics.drawImage(charImages[image], drawX - srcX, drawY - srcY, 20);
	}

	private void clearCell(Graphics graphics, int left, int top, int col, int row) {
		backBuffer.setClip(0, 0, 176, 208);
		backBuffer.setColor(16777215);
		backBuffer.fillRect(left + col * 6, top + row * 6 + 4, 6, 6);
	}

	private void drawBonusOverlay(Graphics graphics) {
		this.drawTitle(graphics, this.labels[17], 0, 0);
		graphics.drawImage(backgroundImages2[1], 0, 15, 20);
		graphics.setColor(1322264);
		graphics.fillRect(0, 40, 180, 132);
		graphics.setClip(0, 0, 176, 176);
		graphics.setColor(16241408);
		this.drawLeftText(graphics, 0, 128, this.labels[41], 1);

		for(int slot = 1; slot <= 3; ++slot) {
			if(this.objects[slot][0] != 1) {
				if(this.objects[slot][6] == 0) {
					this.drawTile(1, 16, 16, this.objects[slot][1] + 8, this.objects[slot][2] + 8 + 4, 156 + this.chapter, true, 0, 0);
				} else {
					scoreBuffer.delete(0, scoreBuffer.length());
					scoreBuffer.append(this.objects[slot][6] * 100);
					this.post(graphics, -2 + this.toScreen(this.objects[slot][1] + (32 - 8 * scoreBuffer.length()) / 2), this.toScreen(this.objects[slot][2] + 8 + 4), scoreBuffer.toString());
				}
			} else {
				this.drawTile(1, 48, 48, this.objects[slot][1], this.objects[slot][2] + 4, 0, true, 0, 0);
			}
		}

	}

    /**
     * Renders the status bar at the top, the border around the play area and
     * the footer of the game screen.
     *
     * The counter next to the first sprite blinks for twenty frames after its
     * value has grown.
     *
     * @param graphics the graphics context used for all drawing operations
     * @param iconSize horizontal pixel offset of the status bar contents
     * @param mapOffsetY vertical pixel offset where the status area begins
     */
    private void drawStatusBar(Graphics graphics, int iconSize, int mapOffsetY) {
        graphics.setClip(0, 0, 176, 208);
        if(gameFlags[14] == 0) {
            int glyphY = 1;
            int col = 1;
            graphics.drawImage(iconImages[0], 0, mapOffsetY, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 32 - 13, mapOffsetY + glyphY, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 80 - 13, mapOffsetY + glyphY, 20);
            graphics.drawImage(backgroundImages2[1], iconSize, mapOffsetY + TILE_SIZE * 2 - 1, 20);
            textRenderer.drawText(graphics, new StringBuffer().append("").append(scores[10]).toString(), iconSize + 78, mapOffsetY + glyphY + 2, 176, 8, 0);
            drawTile(col, 16, 16, 50, mapOffsetY + glyphY + 2, 41, false, iconSize, 0);
            drawTile(col, 16, 16, 114, mapOffsetY + glyphY + 2, 111, false, iconSize, 0);
        } else {
            int glyphY = 1;
            int col = 1;
            graphics.drawImage(iconImages[0], 0, mapOffsetY, 20);
            graphics.drawImage(iconImages[0], 0, mapOffsetY + 15 - 1, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 59 - 13, mapOffsetY + glyphY, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 59 - 13, mapOffsetY + 15 - 1 + glyphY, 20);
            graphics.drawImage(backgroundImages2[4], 3, mapOffsetY + TILE_SIZE * 2, 20);
            textRenderer.drawText(graphics, "TOP", iconSize + 65, mapOffsetY + 3 + 15 - 1, 176, 4, 0);
            textRenderer.drawText(graphics, new StringBuffer().append("").append(scores[14]).toString(), iconSize * 2 + 172, mapOffsetY + 3 + 15 - 1, 176, 8, 0);
            int cnt = gameFlags[29];
            if(cnt >= 17) {
                cnt = 16;
            }
            int barW = 3;
            graphics.fillRect(cnt * barW + 3 + 2, mapOffsetY + TILE_SIZE * 2 + 2, 16 * barW - barW * cnt, 8);
            drawTile(col, 16, 16, 84, mapOffsetY + glyphY + 2, 111, false, iconSize, 0);
        }
        if(prevValue < gameFlags[21]) {
            fadeLevel2 = 20;
            prevValue = gameFlags[21];
        }
        if(fadeLevel2 > 0) {
            fadeLevel2--;
        }
        if(fadeLevel2 <= 0 || frameCounter2 % 2 != 0) {
            drawTile(1, 16, 16, 3, mapOffsetY + 3, 156 + chapter, false, 0, 0);
        }
        graphics.setClip(0, 0, 176, 208);
        if(fadeLevel2 <= 0 || frameCounter2 % 2 != 0) {
            textRenderer.drawText(graphics, (new StringBuffer()).append("*").append(gameFlags[21] >= 0 ? (int) gameFlags[21] : 0).toString(), 17, mapOffsetY + 3, 176, 4, 0);
        }
        textRenderer.drawText(graphics, (new StringBuffer()).append("").append(scores[11]).toString(), iconSize * 2 + 172, mapOffsetY + 3, 176, 8, 0);
        drawBorder(graphics);
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(footerImage, 0, mapOffsetY + 183, 20);
        if(gameFlags[14] == 1) {
            graphics.setColor(0xffef4a);
            textRenderer.drawText(graphics, new StringBuffer().append(labels[69]).append(" ").append(gameFlags[17] + 1 < 10 ? "0" : "").append(gameFlags[17] + 1).toString(), 0, 182, 176, 1, 3);
        }
    }

    /**
     * Renders the level heading region of the screen.
     *
     * @param graphics the graphics context used for all drawing operations
     */
    private void drawHeading(Graphics graphics) {
        fillScreen(graphics, 0);
        String s = "";
        if(gameFlags[14] == 0) {
            s = labels[13];
        } else
        if(gameFlags[44] == 0) {
            s = labels[16];
        } else {
            s = labels[17];
        }
        drawLeftText(graphics, 0, 78, s, 1);
        if(gameFlags[44] == 0) {
            drawLeftText(graphics, 0, 104, (new StringBuffer()).append(labels[69]).append(" ").append(gameFlags[17] + 1).toString(), 1);
        }
    }

    /**
     * Draw a horizontal banner strip by tiling a background image across the screen width.
     *
     * @param g graphics context
     * @param mapOffsetX horizontal pixel offset of the tile area
     * @param mapOffsetY vertical pixel offset where tiling begins
     */
    private void drawBanner(Graphics g, int mapOffsetX, int mapOffsetY) {
        int i = 0;
        do {
            if(i >= 176) {
                break;
            }
            g.drawImage(backgroundImages2[2], mapOffsetX + i, mapOffsetY, 20);
            i += 30;
        } while(true);
        int j = mapOffsetY + 8;
        if(j > 25) {
            return;
        }
        GameResources.drawPanel(g, iconImages[2], mapOffsetX, mapOffsetY + 8, 176, 33, true);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Iterate through the row buffer and draw each occupied tile.
     *
     * @param g graphics context
     * @param mapOffsetY first map offset passed to the marker drawing
     * @param mapOffsetX second map offset passed to the marker drawing
     */
    private void drawBoard(Graphics g, int mapOffsetY, int mapOffsetX) {
        for(int i = 0; i < rowBuffer.length; i++) {
            if(rowBuffer[i][0] != ' ' && rowBuffer[i][0] != 22) {
                drawMarker(g, 0, rowBuffer[i][0], mapOffsetY, mapOffsetX, rowBuffer[i][1] * 8, rowBuffer[i][2] * 8);
            }
        }
    }

    /**
     * Draw the main info panel area — either a menu list or a text page.
     *
     * @param graphics graphics context
     * @param mapOffsetY horizontal offset of the panel decoration
     * @param mapOffsetX vertical offset of the panel decoration
     */
    private void drawInfoPanel(Graphics graphics, int mapOffsetY, int mapOffsetX) {
        if(gameFlags[19] == 1) {
            int maxVisible = 5;
            drawTitle(graphics, labels[18], 0, 0);
            graphics.drawImage(backgroundImages2[1], mapOffsetY, mapOffsetX + 2 * TILE_SIZE - 1, 20);
            graphics.setColor(0x142d18);
            graphics.fillRect(0, 40, 180, 132);
            drawScrollMenu(graphics, new String[] {
                labels[36], labels[37], labels[38], labels[39], labels[40]
            }, 70, maxVisible, menuIndex, 14, 3);
        } else
        if(gameFlags[19] > 1) {
            graphics.setClip(0, 0, 176, 208);
            if(gameFlags[19] == 2) {
                drawTextPage(graphics, labels[6], new StringBuffer().append(labels[4]).append("\n").append(labels[5]).toString());
            } else
            if(gameFlags[19] == 3) {
                drawTextPage(graphics, labels[6], new StringBuffer().append(labels[0]).append("\n").append(labels[5]).toString());
            }
        }
    }

    /**
     * Draw the decorative border along the top and bottom of the play area.
     *
     * @param graphics graphics context
     */
    private void drawBorder(Graphics graphics) {
        int i = 3;
        if(scores[10] <= 20) {
            if(gameFlags[40] % 2 == 0) {
                i = 5;
            } else {
                i = 3;
            }
        } else if(gameFlags[13] == 3 || gameFlags[13] == 5) {
            if(gameFlags[41] >= 3) {
                i = 5;
            }
        }
        int extent = 176;
        graphics.setClip(0, 29, extent, 154);
        for(int j = 0; j < extent - 2; j += TILE_SIZE * 5 + 4) {
            graphics.drawImage(backgroundImages2[i], j, 29, 20);
            graphics.drawImage(backgroundImages2[i], j, 172, 20);
        }
    }

    private void paintGame(Graphics graphics) {
        try {
            if (gameFlags[19] != 0) {
                drawBoard(graphics, 0, 0);
                drawInfoPanel(graphics, 0, 0);
                return;
            }
            if (gameFlags[12] >= 0 && gameFlags[12] <= 3) {
                drawHeading(graphics);
                if (gameFlags[12] == 0) {
                    gameFlags[12] = 1;
                }
                drawHud = false;
                return;
            }
            drawHud = true;
            if (gameFlags[13] == 7) {
                gameFlags[12] = 0;
                if (gameFlags[14] == 0 && gameFlags[17] >= 40 || gameFlags[14] == 1 && gameFlags[17] >= 99) {
                    setMoveDirection((byte) -1, (byte) -1);
                    frameCounter = 0;
                    gameFlags[12] = 0;
                    gameFlags[13] = 8;
                    gameFlags[11] = 9;
                    return;
                }
                if (gameFlags[14] == 0) {
                    if (easeTable[gameFlags[17] - 1] != easeTable[gameFlags[17]]) {
                        gameFlags[13] = 6;
                        gameFlags[11] = 16;
                    }
                    return;
                }
                if (gameFlags[44] == 0) {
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
                drawStatusBar(graphics, 0, 0);
            }
            drawBoard(graphics, -2, 34);
            if (gameFlags[44] != 0 && gameFlags[19] == 0) {
                drawBonusOverlay(graphics);
            }
            if (gameFlags[13] == 5) {
                try {
                    gameFlags[15]++;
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
                                GameResources.saveInt(1, 5 + chapter, scores[14]);
                            }
                            return;
                        }
                        if (gameFlags[14] == 0) {
                            graphics.setClip(0, 0, 176, 208);
                            drawCenteredLabel(graphics, 106, labels[50]);
                            if (gameFlags[15] < 60 && checkFlag(8, true) != 1) {
                                return;
                            }
                            gameFlags[12] = 0;
                            gameFlags[13] = 6;
                            gameFlags[11] = 16;
                            scores[11] = 0;
                            GameResources.saveInt(1, 4, scores[11]);
                            return;
                        }
                        graphics.setClip(0, 0, 176, 208);
                        drawCenteredLabel(graphics, 106, labels[50]);
                        if (gameFlags[15] < 60 && checkFlag(8, true) != 1) {
                            return;
                        }
                        GameResources.saveInt(1, 5 + chapter, scores[14]);
                        GameResources.setKey(1, "pang3");
                        setMoveDirection((byte) -1, (byte) -1);
                        frameCounter = 0;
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
                                raiseDifficulty();
                                if (gameFlags[14] == 1 && scores[11] > scores[14]) {
                                    scores[14] = scores[11];
                                    gameFlags[4] = 2;
                                }
                                GameResources.saveInt(1, 3, gameFlags[18]);
                                GameResources.saveInt(1, 4, scores[11]);
                                GameResources.setKey(1, "pang3");
                            }
                            drawBox(26, 7, 16, 74);
                            int textTop = toScreen(74) + 31 + 6 + 3;
                            backBuffer.setClip(0, 0, 176, 208);
                            drawLeftText(graphics, 0, textTop, labels[23], 1);
                            drawLeftText(graphics, 0, textTop + 14,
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
                                drawLeftText(graphics, 0, 101, labels[24], 1);
                            }
                        }
                    }
                }
                if (gameFlags[15] >= 20 && ((gameFlags[14] == 0 || gameFlags[44] == 1) && gameFlags[15] >= 40 || checkFlag(8, true) == 1)) {
                    if (gameFlags[17] != 40 && gameFlags[17] <= 99) {
                        if (gameFlags[14] == 1) {
                            GameResources.saveInt(1, 5 + chapter, scores[14]);
                            GameResources.setKey(1, "pang3");
                            gameFlags[17]++;
                        }
                        gameFlags[13] = 7;
                    } else {
                        // Last level done: go to the ending
                        setMoveDirection((byte) -1, (byte) -1);
                        gameFlags[13] = 8;
                        gameFlags[15] = 0;
                        charImages[0] = null;
                        charImages[0] = Image.createImage("/0.png");
                        scores[11] += 50000;
                        scores[11] += gameFlags[21] * 10000;
                        if (gameFlags[14] == 1 && scores[11] > scores[12]) {
                            scores[12] = scores[11];
                            GameResources.saveInt(1, 5 + chapter, scores[14]);
                            scores[16] = 0;
                            gameFlags[43] = 1;
                            if (scores[12] > scores[20]) {
                                scores[20] = scores[12];
                                scores[19] = 0;
                                gameFlags[43] = 2;
                            }
                        }
                    }
                    auxData = null;
                }
                if (++gameFlags[15] > 50) {
                    gameFlags[15] = 40;
                }
                return;
            }
            for (int index = 69; index > 0; index--) {
                if (objects[index][0] > 0) {
                    if (gameFlags[41] == 0 && gameFlags[42] == 0) {
                        moveObject(index);
                    }
                    short type = objects[index][0];
                    if (type > 0 && (type != 59 || objects[index][6] % 2 == 0)) {
                        if (type == 51 || type == 56 || type == 57 || type == 58 || type == 128 || type == 129) {
                            drawColumn(index);
                        }
                        int frameOffset = 0;
                        if (type > 50 || freezeTimer / 8 > 1 || freezeTimer % 2 != 1) {
                            if (type != 21 && type != 22) {
                                if (type >= 111 && type <= 115) {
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
                    if (points < 0) {
                        points += 256;
                    }
                    scoreBuffer.delete(0, scoreBuffer.length());
                    scoreBuffer.append(points * 100);
                    post(graphics, -2 + toScreen(objects[index][1] + (scoreBuffer.length() - 16) / 2), toScreen(objects[index][2] + 8 + 4),
                            scoreBuffer.toString());
                } else if ((type == 111 || type == 113 || type == 115) && objects[index][4] == 0 && burstIndex == 0) {
                    burstIndex = index;
                    objects[index][4] = 1;
                }
            }
            // Only the first burst found this frame, the highest index, splits into 3 pieces; the
            // others split on later frames. Setting [4] to 1 above keeps it from splitting again.
            // The pieces get [4] = -1, so they never match the ==0 test, and their [3] values are
            // 2, 4 and 6.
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
                        gameFlags[15] = 48;
                    }
                    flagBits[0] &= ~0x100L;
                    flagBits[0] &= ~(1L << scores[0]);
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
                            setMoveDirection((byte) -1, (byte) -1);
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
                if (++gameFlags[40] == 6) {
                    gameFlags[40] = 0;
                }
                if (freezeTimer > 0) {
                    freezeTimer--;
                    int seconds = freezeTimer / 8;
                    if (seconds > 7) {
                        seconds = 7;
                    }
                    drawLeftText(graphics, 0, 80, new StringBuffer().append(labels[135]).append(" ").append(seconds).toString(), 1);
                }
                if (gameFlags[35] > 0) {
                    gameFlags[35]--;
                }
                if (gameFlags[31] > 1 && --gameFlags[31] == 1) {
                    gameFlags[31] = 0;
                }
                if (gameFlags[37] > 0 && --gameFlags[37] <= 0) {
                    gameFlags[37] = 3;
                    int hit = 0;
                    for (int index = 69; index > 0; index--) {
                        short type = objects[index][0];
                        if (type >= 1 && type <= 50 && (objectTypes[type][6] != 0 || gameFlags[14] == 1)) {
                            updateObject(index, 1);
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
                                    if (objects[0][1] + 32 >= 240) {
                                        objects[0][1] = 208;
                                        atEdge = 1;
                                    }
                                }
                                if (atEdge != 0) {
                                    if (++gameFlags[22] > 1) {
                                        gameFlags[22] = 0;
                                    }
                                    gameFlags[41] = 6;
                                }
                            } else if (gameFlags[41] == 6) {
                                deltaY = animTable[0][objects[0][4]];
                                if (objects[0][4] != animTable[0].length - 1) {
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
                if (gameFlags[41] < 10) {
                    if (gameFlags[41] < 5 && ++gameFlags[41] == 5) {
                        playSound(5, 1);
                        objectTypes[0][1] = 4;
                    }
                } else if (++gameFlags[41] >= 20) {
                    flagBits[0] = 0L;
                    gameFlags[13] = 5;
                    gameFlags[15] = 0;
                    if (gameFlags[14] == 1 && scores[11] > scores[12]) {
                        scores[12] = scores[11];
                        GameResources.saveInt(1, 5 + chapter, scores[14]);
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
                    GameResources.saveInt(1, 5 + chapter, scores[14]);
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
                    setMoveDirection((byte) -1, (byte) -1);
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
            if (drawX < minX) {
                clipX = minX;
                clipW = -minX + drawX + tileW;
            } else if (drawX + tileW >= minX + 240) {
                clipW = minX + 240 - drawX;
            }
            if (inPlayfield && top < 9) {
                clipY = 9;
                clipH = tileH - (9 - top);
            }
            int baseX = 0;
            int baseY = 0;
            if (inPlayfield) {
                baseY = 31;
            }
            if (drawX + tileW > 0 && drawX < minX + 240 && top + tileH > 4 && top < 208) {
                backBuffer.setClip(clipX, baseY + clipY, clipW, clipH);
                // Always draws to the shared back buffer, never to a Graphics passed to paint. The
                // sheet index must fall within charImages.
                backBuffer.drawImage(charImages[image], baseX + drawX - srcX, baseY + top - srcY, 20);
            }
        } catch (Exception e1) {}
    }

    private void drawBox(int columns, int rows, int x, int y) {
        backBuffer.setClip(0, 0, 176, 208);
        backBuffer.setColor(0);
        backBuffer.fillRect(x - 2 + 2, toScreen(y) + 31 + 6, (columns - 2) * 6, (rows - 2) * 6);

        for (int k = 0; k < columns - 2; ++k) {
            drawTile(0, 8, 8, x + 8 + k * 8, y, 8, true, 0, 0);
            drawTile(0, 8, 8, x + 8 + k * 8, y + (rows - 1) * 8, 8, true, 0, 0);
        }

        for (int k = 0; k < rows - 2; ++k) {
            drawTile(0, 8, 8, x, y + 8 + k * 8, 11, true, 0, 0);
            drawTile(0, 8, 8, x + (columns - 1) * 8, y + 8 + k * 8, 11, true, 0, 0);
        }

        // corners
        drawTile(0, 8, 8, x, y, 14, true, 0, 0);
        drawTile(0, 8, 8, x, y + (rows - 1) * 8, 16, true, 0, 0);
        drawTile(0, 8, 8, x + (columns - 1) * 8, y, 15, true, 0, 0);
        drawTile(0, 8, 8, x + (columns - 1) * 8, y + (rows - 1) * 8, 17, true, 0, 0);
    }

    private void drawColumn(int index) {
        int step = 0;
        int tile;
        if (objects[index][0] == 51) {
            tile = 46 + gameFlags[40] % 2;
        }
        else if (objects[index][0] != 56 && objects[index][0] != 57) {
            if (objects[index][0] == 58) {
                tile = 63;
            }
            else if (objects[index][0] == 128) {
                tile = 93;
                step = 8;
            }
            else if (objects[index][0] == 129) {
                tile = 94;
                step = -8;
            }
            else {
                tile = 0;
            }
        }
        else {
            tile = 61;
        }

        // When checkFlag(8, true) returns 1 for types 57 and 58, bit 8 and the bit at
        // scores[0] are cleared, and column 3 gains 15, capped at objectTypes[type][6].
        if ((objects[index][0] == 57 || objects[index][0] == 58) && checkFlag(8, true) == 1) {
            flagBits[0] &= ~0x100L;
            flagBits[0] &= ~(1L << scores[0]);
            objects[index][3] += 15;
            if (objects[index][3] > objectTypes[objects[index][0]][6]) {
                objects[index][3] = (short) objectTypes[objects[index][0]][6];
            }
        }

        int y = objects[index][2] + objectTypes[objects[index][0]][5];
        boolean done = false;
        int offset = step;

        // stack 16px tiles down to the bottom edge, shifting sideways by the step each row
        do {
            if (y + 16 >= objects[index][4]) {
                y = objects[index][4] - 16;
                done = true;
            }

            drawTile(1, 16, 16, objects[index][1] + offset, y + 4, tile, true, 0, 0);
            y += 16;
            offset += step;
        } while (!done);
    }

    private void drawMapProgress(Graphics graphics, int stage) {
        if (stage > 0) {
            int anchor;
            int cX;
            int cY;
            if (stage > 4) {
                anchor = 20;
                cX = 0 + (stage < 9 ? 81 : 61);
                cY = 78;
                short height = 12;
                graphics.setClip(cX, cY, 48, height * (stage - 4));
                graphics.drawImage(backgroundImages[2], 61, cY, anchor);
            }

            graphics.setClip(0, 0, 176, 208);
            // mapMarkers has 11 entries, so stages above 10 draw no marker.
            if (stage < mapMarkers.length) {
                cX = mapMarkers[stage][0];
                cY = mapMarkers[stage][1];
                int col = toScreen(cX);
                int row = toScreen(cY);
                anchor = 20;
                graphics.drawImage(backgroundImages[3], 0 + col - 69, row - 64, anchor);
            }
        }
    }

    private int drawPortrait(Graphics graphics, byte portrait) {
        byte frame = 0;
        if (animTick > 0) {
            frame = animTick % 4 > 1 ? 1 : (byte) 0;
        }

        Image img = tileImages[portrait * 2 + frame];
        graphics.drawImage(img, 39, 28, 20);
        return 114;
    }

    private void drawFrame(Graphics graphics, String title) {
        drawTitle(graphics, title, 0, 0);
        GameResources.drawPanel(graphics, iconImages[2], 0, 15, 176, 193, false);
    }

    private void fillScreen(Graphics graphics, int color) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 176, 208);
    }

    private void drawLeftText(Graphics graphics, int x, int y, String text, int anchor) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawText(graphics, text, x, y, 176, anchor, 3);
    }

    private void drawSmallText(Graphics graphics, int x, int y, String text, int anchor) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawText(graphics, text, x, y, 176, anchor, 0);
    }

    private void post(Graphics graphics, int x, int y, String text) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawText(graphics, text, x, y, 176, 4, 1);
    }

    private void drawBar(Graphics graphics, int x, int y, int width, int max, int value) {
        graphics.setClip(x, y, width, 7);
        int left = width * value / max;
        if (left > -12) {
            graphics.drawImage(iconImages[4], x + left - 12, y, 20);

            for (int k = 2; left - k * 12 > -12; ++k) {
                graphics.drawImage(iconImages[5], x + left - k * 12, y, 20);
            }
        }
    }

    private void drawMenu(Graphics graphics, String[] items, int top, int count, int selected, int lineHeight, int font) {
        graphics.drawImage(iconImages[1], 0, hitPoints + top + selected * lineHeight + 0, 20);

        for (int k = 0; k < count; ++k) {
            if (k == selected && cursorX == 0) {
                graphics.setColor(16772938);
            }
            else {
                graphics.setColor(11642969);
            }

            textRenderer.drawText(graphics, items[k], 0, top + lineHeight * k, 176, 1, font);
        }

        // slide the highlight towards the target entry
        if (menuIndex > cursor) {
            hitPoints -= 7;
            if (hitPoints <= -lineHeight) {
                menuIndex = (byte) (menuIndex - 1 >= 0 ? menuIndex - 1 : itemCount - 1);
                hitPoints = 0;
                if (menuIndex == cursor) {
                    cursorX = 0;
                }
            }
        }
        else if (menuIndex < cursor) {
            hitPoints += 7;
            if (hitPoints >= lineHeight) {
                menuIndex = (byte) (menuIndex + 1 < itemCount ? menuIndex + 1 : 0);
                hitPoints = 0;
                if (menuIndex == cursor) {
                    cursorX = 0;
                }
            }
        }
    }

    private void drawScrollMenu(Graphics graphics, String[] items, int top, int visible, int selected, int lineHeight, int font) {
        if (cursorX != 1) {
            GameResources.drawArrow(graphics, 85, top + 2, 0, 3, 16772938);
        }

        if (cursorX != 2) {
            GameResources.drawArrow(graphics, 85, top + 3 + 2 + visible * lineHeight + 1, 1, 3, 16772938);
        }

        int y = visible / 2;
        graphics.drawImage(iconImages[1], 0, top + 3 + 2 + lineHeight * y + 0, 20);
        graphics.setClip(0, top + 3 + 2, 208, visible * lineHeight);

        for (int k = -y; k <= visible; ++k) {
            // wrap the entry index around the list
            int l = k + (selected - y);
            if (l >= 0) {
                if (l >= itemCount) {
                    l -= itemCount;
                }
            }
            else {
                l += itemCount;
            }

            if (l == selected && cursorX == 0) {
                graphics.setColor(16772938);
            }
            else {
                graphics.setColor(11642969);
            }

            textRenderer.drawText(graphics, items[l], 0, hitPoints + top + lineHeight * k + 3 + 2, 176, 1, font);
        }

        if (cursorX == 1) {
            hitPoints += 7;
            if (hitPoints >= lineHeight) {
                menuIndex = (byte) (menuIndex - 1 >= 0 ? menuIndex - 1 : itemCount - 1);
                hitPoints = 0;
                if (menuIndex == cursor) {
                    cursorX = 0;
                }
            }
        }
        else if (cursorX == 2) {
            hitPoints -= 7;
            if (hitPoints <= -lineHeight) {
                menuIndex = (byte) (menuIndex + 1 < itemCount ? menuIndex + 1 : 0);
                hitPoints = 0;
                if (menuIndex == cursor) {
                    cursorX = 0;
                }
            }
        }
    }

    private void drawCell(Graphics graphics, Image image, int x, int y, int frame) {
        graphics.setClip(x, y, 32, 26);
        graphics.drawImage(image, x - frame % 4 * 32, y - frame / 4 * 26, 20);
    }

    private void drawPage(Graphics graphics, String[] lines, int x, int y, int maxLines, int firstLine) {
        int font = 2;
        int align = 4;
        int color = 16777215;

        if (counter < 0) {
            counter = 0;
        }

        int k;
        int col = 0;
        boolean flag = false;
        int line = 0;
        int skipped = 0;

        // lines starting with FFF, AAA, CCC, TTT set font, alignment, color and indent; III draws an icon; SSS scrolls
        for (k = 0; skipped < maxLines && k < lines.length; ++k) {
            if (!lines[k].startsWith("FFF")) {
                if (!lines[k].startsWith("AAA")) {
                    if (!lines[k].startsWith("CCC")) {
                        if (!lines[k].startsWith("TTT")) {
                            if (!lines[k].startsWith("III")) {
                                if (line < firstLine) {
                                    ++line;
                                }
                                else {
                                    if (lines[k].startsWith("SSS")) {
                                        flag = true;
                                    }

                                    graphics.setColor(color);
                                    if (flag) {
                                        flag = false;
                                        textRenderer.drawScrolling(graphics, lines[k].substring(3, lines[k].length()), x, y + 10 * skipped, 176 - x, align, font,
                                                lastKey, 30, 20);
                                    }
                                    else {
                                        textRenderer.drawText(graphics, lines[k], align == 4 ? x + col : 0, y + 10 * skipped, 176, align, font);
                                    }

                                    ++skipped;
                                    ++line;
                                }
                            }
                            else {
                                if (line > firstLine - 1) {
                                    int imgIndex = Integer.parseInt(lines[k].substring(3, 5));
                                    GameResources.drawRegion(graphics, helpImage, imgIndex % 7 * 12, imgIndex / 7 * 12, 12, 12, 0, x, y + 10 * skipped, 20);
                                }
                            }
                        }
                        else {
                            col = Integer.parseInt(lines[k].substring(3, 5));
                        }
                    }
                    else {
                        color = Integer.parseInt(lines[k].substring(3, 9), 16);
                    }
                }
                else {
                    align = Integer.parseInt(lines[k].substring(3, 4));
                }
            }
            else {
                font = Integer.parseInt(lines[k].substring(3, 4));
            }
        }

        extraFlag = k < lines.length;
        graphics.setClip(0, 0, 176, 208);
        if (counter > 0 && frameCounter2 % 12 != 0) {
            GameResources.drawArrow(graphics, 85, 17, 0, 3, 16772938);
        }

        if (extraFlag && frameCounter2 % 12 != 0) {
            GameResources.drawArrow(graphics, 85, 188, 1, 3, 16772938);
        }
    }

    private void drawSoftKeys(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        if (cornerSlots[0] != -1) {
            graphics.drawImage(iconImages2[cornerSlots[0]], 1, 193, 20);
        }

        if (cornerSlots[1] != -1) {
            graphics.drawImage(iconImages2[cornerSlots[1]], 161, 193, 20);
        }
    }

    private void drawTitle(Graphics graphics, String title, int x, int y) {
        graphics.drawImage(iconImages[0], x, y, 20);
        textRenderer.drawScrolling(graphics, title, 2, y + 2, 172, 1, 0, lastKey += 4, 30, 20);
        graphics.setClip(0, 0, 176, 208);
    }

    private void drawHelpScreen(Graphics graphics) {
        drawFrame(graphics, labels[11]);
        if (menuItems == null) {
            buildAboutText();
        }

        drawPage(graphics, menuItems, 7, 22, 16, counter);
    }

    private void drawSplash(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, 20);
    }

    private void drawInfoScreen(Graphics graphics) {
        drawFrame(graphics, labels[25]);
        String[] line = textRenderer.wrap(labels[128], 156, 2, 128);
        counter = 0;
        drawPage(graphics, line, 7, 22, 16, counter);
    }

    private void drawReelScreen(Graphics graphics) {
        int space = 0;
        int offset = 0;
        if (cursorX != 0) {
            offset = hitPoints * 14;
            space = hitPoints * 8;
        }

        drawFrame(graphics, labels[13]);
        graphics.drawImage(bgImages[3], 44, 22, 20);
        int pos;

        for (pos = -28; pos < 176; pos += 60) {
            graphics.drawImage(bgImages[5], pos, 208, 36);
        }

        pos = gameFlags[17] - 1;
        if (cursorX == 2 && ++pos > 0) {
            graphics.drawImage(bgImages[6], -(70 - offset) + 24, 44, 20);
        }

        if (pos > 0 || cursorX == 0 && pos == 0 || cursorX == 2 && pos >= 0) {
            graphics.drawImage(bgImages[6], (cursorX != 2 ? offset : space) + 24, 44, 20);
        }

        graphics.drawImage(bgImages[cursorX == 0 ? 0 : 6], space + 24 + 40 + 4, 44, 20);
        if (pos < 38 || cursorX == 1 && pos < 39) {
            graphics.drawImage(bgImages[6], (cursorX == 2 ? offset : space) + 24 + 80 + 8, 44, 20);
        }

        if (cursorX == 1) {
            if (pos >= 0 && pos < 38) {
                graphics.drawImage(bgImages[6], 70 + offset + 24 + 80 + 8, 44, 20);
            }

            --pos;
        }

        if (pos - 1 >= 0 && pos - 1 <= 39 && cursorX != 0) {
            drawCell(graphics, bgImages[7], -(70 - offset) + 24 + 5, 46, easeTable[pos - 1]);
        }

        if (pos >= 0 && pos <= 39) {
            drawCell(graphics, bgImages[7], (cursorX != 2 ? offset : space) + 24 + 5, 46, easeTable[pos]);
        }

        if (pos + 1 >= 0 && pos + 1 <= 39) {
            drawCell(graphics, bgImages[cursorX == 0 ? 4 : 7], space + 24 + 40 + 4 + 5, 46, easeTable[pos + 1]);
        }

        if (pos + 2 >= 0 && pos + 2 <= 39) {
            drawCell(graphics, bgImages[7], (cursorX == 2 ? offset : space) + 24 + 80 + 8 + 5, 46, easeTable[pos + 2]);
        }

        if (pos + 3 >= 0 && pos + 3 <= 39 && cursorX == 1) {
            drawCell(graphics, bgImages[7], 70 + offset + 24 + 80 + 8 + 5, 46, easeTable[pos + 3]);
        }

        graphics.setClip(0, 0, 176, 208);
        if (cursorX == 0) {
            if (gameFlags[17] > 0) {
                graphics.drawImage(bgImages[1], 8, 55, 20);
            }

            if (gameFlags[17] < 39 && gameFlags[17] < gameFlags[18]) {
                graphics.drawImage(bgImages[2], 161, 55, 20);
            }
        }

        graphics.setColor(0);
        graphics.drawImage(iconImages[3], 22, 92, 20);
        textRenderer.drawText(graphics, labels[69] + " " + (gameFlags[17] + 1), 0, 100, 176, 1, 2);
        int linesUsed = textRenderer.wrapCount(labels[57 + easeTable[pos + 1]], 112, 2);
        short baseY = 92;
        int add = 0;
        int lineHeight = textRenderer.lineHeight(2);
        // center short descriptions vertically
        if (linesUsed <= 2) {
            if (linesUsed > 1) {
                add = lineHeight + 2;
            }
            else {
                add = lineHeight + 2 + lineHeight / 2;
            }
        }

        textRenderer.drawText(graphics, labels[57 + easeTable[pos + 1]], 32, add + baseY + 8, 112, 1, 2, lineHeight, false);
    }

    private void drawLevelSelect(Graphics graphics) {
        drawFrame(graphics, labels[80 + counter2]);
        if (menuItems == null) {
            buildHelpText();
        }

        if (frameCounter2 % 12 != 0) {
            GameResources.drawArrow(graphics, 4, 7, 2, 3, 15157760);
            GameResources.drawArrow(graphics, 169, 7, 3, 3, 15157760);
        }

        drawPage(graphics, menuItems, 7, 22, 16, counter);
    }

    private void drawScoreScreen(Graphics graphics) {
        drawFrame(graphics, labels[12]);
        int lineY = drawPortrait(graphics, cursor);
        int gap = (208 - lineY - 15 - 28) / 4;
        graphics.drawImage(bgImages[1], 8, lineY + gap + 2, 20);
        graphics.drawImage(bgImages[2], 161, lineY + gap + 2, 20);
        String score = "" + GameResources.getScore(1, 5 + cursor);
        int k = score.length();

        // pad with leading zeros
        while (k <= 6) {
            score = "0" + score;
            ++k;
        }

        drawSmallText(graphics, 0, lineY + gap, labels[70 + cursor], 1);
        graphics.setColor(16772938);
        drawLeftText(graphics, 0, lineY + gap + 14 + gap, score, 1);
    }

    private void drawItemDetail(Graphics graphics) {
        drawFrame(graphics, bootFrames[menuIndex][1]);
        drawMenu(graphics, bootTexts, 29, 5, menuIndex, 30, 3);
    }

    private void drawAnimation(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.setColor(16772938);
        textRenderer.drawText(graphics, bootFrames[currentPage][2], 0, 78, 176, 1, 3);
        graphics.drawImage(iconImages[6], 19, 92, 20);

        int val = gameFlags[12] + 1 > frameLimit ? (int) frameLimit : gameFlags[12] + 1;
        drawBar(graphics, 29, 100, 117, frameLimit, (byte) val);

        ++gameFlags[12];
        if (gameFlags[12] > frameLimit) {
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException exc) {
            }

            if (gameFlags[11] != 20) {
                gameFlags[12] = 0;
                gameFlags[11] = gameFlags[13];
            }
            else {
                if (nextMenuTimer == 7) {
                    setMoveDirection((byte) 0, (byte) 2);
                }
                else {
                    setMoveDirection((byte) 0, (byte) 3);
                }

                gameFlags[12] = playerSpeed;
                gameFlags[11] = nextMenuTimer;
            }
        }

    }

    private void drawOptionsMenu(Graphics graphics) {
        int variant = nextMenuTimer == 7 ? 1 : 0;
        byte count = (byte) (5 - (variant != 0 ? 1 : 0));
        itemCount = count;
        String[] items = new String[count];
        int idx = 0;
        items[idx++] = labels[30] + " " + labels[active ? 28 : 29];
        items[idx++] = labels[31] + " " + level;
        items[idx++] = labels[32] + " " + labels[exitRequested ? 28 : 29];
        items[idx++] = labels[33];
        if (variant == 0) {
            items[idx++] = labels[34];
        }

        drawFrame(graphics, labels[10]);
        int total = 178;
        byte height = 14;

        if (total - (count * height + 10) > 10) {
            compactLayout = false;
            total -= count * 14;
            drawMenu(graphics, items, 15 + total / 2, count, menuIndex, 14, 3);
        }
        else {
            compactLayout = true;
            count = (byte) (count < 5 ? 3 : 5);
            total -= count * height + 10;
            drawScrollMenu(graphics, items, 15 + total / 2, count, menuIndex, 14, 3);
        }

    }

    private void drawStartMenu(Graphics graphics) {
        drawFrame(graphics, labels[14]);
        drawPortrait(graphics, lastCursor);
        drawMenu(graphics, new String[]{labels[70], labels[71], labels[72], labels[73]}, 133, 4, menuIndex, 14, 3);
    }

    private void drawTextPage(Graphics graphics, String title, String message) {
        drawFrame(graphics, title);
        graphics.setColor(16777215);
        if (menuItems == null) {
            menuItems = textRenderer.wrap(message, 160, 2, 128);
        }

        int len = menuItems.length;
        short padding = 28;
        short screenH = 178;
        int gap = (screenH - (len * 10 + padding)) / 3;
        int k = 0;

        while (k < len) {
            textRenderer.drawText(graphics, menuItems[k], 8, 15 + gap + k * 10, 160, 1, 2);
            ++k;
        }

        String[] options = {bootFrames[currentPage][4], bootFrames[currentPage][5]};
        drawMenu(graphics, options, 15 + gap + len * 10 + gap + 2, 2, menuIndex, 14, 3);
    }

    // =========================================================================
    // Rendering
    // =========================================================================
    private void drawIntroScreen(Graphics g) {
        fillScreen(g, 0);
        g.setColor(16777215);

        if (logoImage == null) {
            logoImage = GameResources.loadImage("/capcom_logo.png");
        }

        int l = (208 - logoImage.getHeight()) / 2;
        int i1 = textRenderer.lineHeight(0) + 5;
        textRenderer.drawText(g, labels[134], 7, (l - i1 * 2) / 2, 162, 1, 0, textRenderer.lineHeight(0) + 5, false);
        g.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, l, 20);

        if (charImages[2] == null) {
            try {
                charImages[2] = Image.createImage("/ch" + chapter + ".png");
            } catch (IOException _ex) {
            }
        }

        int type = 8;
        if (frameCounter < 76) {
            flagBits[0] = 0L;
            type = frameCounter2 % 4 / 2;
            frameCounter += 4;
            running = false;
        } else if (!running) {
            setMoveDirection((byte) 1, (byte) -1);
            running = true;
            playSound(17, 1);
        }

        drawTile(2, 32, 32, 0, 0, type, false, frameCounter, 156);
    }

    private void drawMainMenu(Graphics g) {
        gameFlags[18] = GameResources.getByte(1, 3);

        if (gameFlags[12] == 0) {
            scrollOffset = -4;
        }

        int l = (176 - backgroundImages[0].getWidth()) / 2;
        int i1 = (176 - backgroundImages[1].getWidth()) / 2;
        GameResources.drawPanel(g, backgroundImages[4], 0, 0, 176, 208, false);
        g.drawImage(backgroundImages[1], i1, 52, 20);
        g.drawImage(backgroundImages[0], l, 0, 20);
        drawMapProgress(g, ++scrollOffset);

        String[] s;
        if (gameFlags[18] > 0) {
            charLevel = 1;
            s = new String[]{labels[42], labels[43], labels[44], labels[37], labels[38], labels[46], labels[47], labels[40], labels[48]};
        } else {
            charLevel = 0;
            s = new String[]{labels[42], labels[44], labels[37], labels[38], labels[46], labels[47], labels[40], labels[48]};
        }

        if (gmgUrl != null) {
            itemCount = (byte) (8 + charLevel);
        } else {
            itemCount = (byte) (7 + charLevel);
        }

        g.drawImage(backgroundImages[5], 88, 204, 33);
        drawScrollMenu(g, s, 131, 3, menuIndex, 14, 3);
    }

    // =========================================================================
    // Game Logic: Physics Updates
    // =========================================================================

    /**
     * Spawns the objects for the player's current action type.
     */
    private void updateBomb() {
        removeObjectsOfType(57);
        if (gameFlags[26] == 0 && gameFlags[24] < gameFlags[25]) {
            flagBits[0] &= ~(1L << 8);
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
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 - 4, objects[0][2], i);
                    i = 129;
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 + 4, objects[0][2], i);
                } else if (gameFlags[23] == 79) {
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 - 1, objects[0][2], i);
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2 + 1, objects[0][2], i);
                } else {
                    k = addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2, objects[0][2], i);
                }
                if (i == 52 && k > 0) {
                    for (int j = 1; j < 4; j++) {
                        addObject(objects[k][1], objects[k][2], i + j);
                    }
                }
                if (objects[0][2] - 16 >= 0) {
                    addObject(objects[0][1] + (32 - objectTypes[i][4]) / 2, objects[0][2] - 16, 65);
                }
                playSound(-1, 1);
            }
        }
    }

    /**
     * Handles upward climbing for the player character.
     */
    private void updateClimb() {
        if (gameFlags[27] == 2) {
            if (objectTypes[0][1] == 7) {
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
                    int j = (objects[0][2] + 8 * (i - 1)) / 8;
                    if (mapData[j * 30 + (objects[0][1] + 12) / 8] != 20 && mapData[j * 30 + (objects[0][1] + 12) / 8] != 21) {
                        objects[0][2] = (short) (j * 8 + 8);
                    }
                }
                boolean flag = false;
                if (tileAt(objects[0][2] + 6 + 16, objects[0][1] + 8) == 0) {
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
        // Opens the in-game menu
        if (checkFlag(21, true) == 1) {
            gameFlags[33] = 0;
            gameFlags[19] = 1;
            gameFlags[16] = 0;
            resetPlayState(0);
            setMoveDirection((byte) 0, (byte) 2);
            stopAnimation();
        } else {
            if (checkFlag(8, false) == 1) {
                updateBomb();
            }

            if (checkFlag(1, false) == 1) {
                updateClimb();
            } else if (checkFlag(6, false) == 1) {
                updateFall();
            } else if (gameFlags[27] == 2) {
                if (objectTypes[0][1] != 7) {
                    objectTypes[0][1] = 6;
                }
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
                        playSound(0, 1);
                    } else {
                        playSound(1, 1);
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
                    gameFlags[18] = GameResources.getByte(1, 3);
                    if (gameFlags[18] > 0) {
                        charLevel = 1;
                    } else {
                        charLevel = 0;
                    }
                    if (gameFlags[14] == 0) {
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
        if (gameFlags[12] >= 0 && gameFlags[12] <= 3) {
            loadStage();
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
        flagBits[0] = 0L;
        cursor = (byte) index;
        menuIndex = (byte) index;
        lastCursor = (byte) index;
        cursorX = 0;
        hitPoints = 0;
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
        if (cursorX == 0) {
            if (checkFlag(1, true) == 1 && cursorX != 2) {
                if (flag) {
                    cursorX = 1;
                    cursor = (byte) (cursor - 1 >= 0 ? cursor - 1 : itemCount - 1);
                } else if (cursor - 1 >= 0) {
                    cursorX = 1;
                    cursor = (byte) (cursor - 1 >= 0 ? cursor - 1 : itemCount - 1);
                }
            } else if (checkFlag(6, true) == 1 && cursorX != 1) {
                if (flag) {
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
            gameFlags[12] = 0;
            gameFlags[11] = nextMenuTimer;
            gameFlags[13] = nextMenuTimer;
            resetPlayState(4 + charLevel);
        } else if (checkFlag(6, true) == 1) {
            if (extraFlag) {
                counter++;
            }
        } else if (checkFlag(1, true) == 1 && counter > 0) {
            counter--;
        }
    }

    private void updateFadeIn() {
       try{
            gameFlags[12]++;
            fadeLevel += fadeStep;
            if (fadeLevel >= 255) {
                fadeLevel = 255;
                initKeyCodes();
                textRenderer = new TextRenderer(4);
                textRenderer.addText(3, "bfr", (byte)1, (byte)3, (byte)12, (short)0, (byte)1);
                iconImages = new Image[7];
                for (int idx = 0; idx < 7; idx++) {
                    iconImages[idx] = GameResources.loadImage("/ui" + idx + ".png");
                }
                helpImage = GameResources.loadImage("/help.png");
                
                GameResources.clearSlot(2);
                GameResources.setSlot(0, 1);
                GameResources.setSlot(1, 9);
                if (!GameResources.hasKey(0, "lang")) {
                    langMissing = true;
                    textRenderer.addText(0, "flg", (byte)1, (byte)6, (byte)10, (short)80, (byte)0);
                    textRenderer.addText(2, "fsfr", (byte)1, (byte)3, (byte)9, (short)0, (byte)1);
                    this.iconImages2 = new Image[5];
                    for (int idx = 0; idx < 5; idx++) {
                        iconImages2[idx] = GameResources.loadImage("/ic" + idx + ".png");
                    }
                } else {
                    currentPage = GameResources.getByte(0, 0);
                    resetPlayState(currentPage);
                    langMissing = false;
                }
                bootTexts = platform.loadStringList("boot", 5);
                bootFrames = new String[5][7];
                for (int idx = 0; idx < 5; idx++) {
                    platform.loadStringPage(bootFrames[idx], "boot", 5, idx, 7, true, -1);
                }
                fadeStep *= -2;
                return;
            }
            if (fadeLevel < 0) {
                fadeLevel = 0;
                if (langMissing) {
                    setMoveDirection((byte)0, (byte)3);
                    gameFlags[14] = 0;
                    gameFlags[12] = 0;
                    gameFlags[11] = 13;
                    gameFlags[13] = 2;
                } else {
                    gameFlags[12] = -1;
                    gameFlags[11] = 1;
                    gameFlags[13] = 2;
                    frameLimit = 6;
                }
                flagBits[0] = 0;
                return;
            }
            }catch(Exception e){}
    }

    private void handleConfirm() {
        boolean consumed = false;
        if (checkFlag(21, true) == 1) {
            consumed = true;
        } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            if (cursor == 0) {
                resetSettings();
                consumed = true;
            } else {
                consumed = true;
            }
        }
        
        if (consumed) {
            setMoveDirection((byte)0, (byte)2);
            gameFlags[11] = 14;
            resetPlayState(4);
        }
    }

    private void handleBack() {
        if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            loading = (cursor == 1);
            setMoveDirection((byte)-1, (byte)-1);
            gameFlags[12] = -1;
            gameFlags[11] = 1;
            gameFlags[13] = 2;
            frameLimit = 6;
        }
    }

    private void handleMenuUp() {
        boolean consumed = false;
        if (checkFlag(21, true) == 1) {
            consumed = true;
        } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            if (cursor == 0) {
                quitGame();
                return;
            }
            consumed = true;
        }
        if (consumed) {
            setMoveDirection((byte)0, (byte)3);
            gameFlags[12] = 0;
            gameFlags[11] = 2;
            resetPlayState(6 + charLevel);
        }
    }

    private void handleSkip() {
        if (checkFlag(21, true) == 1) {
            setMoveDirection((byte)0, (byte)3);
            gameFlags[12] = 0;
            gameFlags[11] = nextMenuTimer;
            gameFlags[13] = nextMenuTimer;
            resetPlayState(7 + charLevel);
        }
    }

    private void updateGameplay() {
        try{
            if (gameFlags[12] == 0) {
                gameFlags[12] = 1;
                flagBits[0] = 0;
                gameFlags[13] = 0;
                gameFlags[42] = 0;
                gameFlags[41] = 0;
                gameFlags[40] = 0;
                gameFlags[15] = 0;
                gameFlags[4] = 1;
                setMoveDirection((byte)0, (byte)2);
                playSound(2, 4);
            }
            if (gameFlags[13] == 0) {
                if (gameFlags[15] > 0) {
                    gameFlags[15]++;
                    if (gameFlags[15] >= 10) {
                        setMoveDirection((byte)0, (byte)2);
                        gameFlags[12] = -1;
                        gameFlags[13] = 7;
                        gameFlags[11] = 16;
                    }
                } else {
                    if (checkFlag(21, true) == 1) {
                        setMoveDirection((byte)0, (byte)2);
                        gameFlags[12] = 0;
                        gameFlags[11] = 12;
                        gameFlags[13] = 12;
                        resetPlayState(this.chapter);
                        return;
                    }
                    if (gameFlags[41] == 0) {
                        if (checkFlag(2, true) == 1) {
                            if (cursorX == 0) {
                                gameFlags[17]--;
                                if (gameFlags[17] < 0) {
                                    gameFlags[17] = 0;
                                } else {
                                    cursorX = 2;
                                }
                            }
                        } else if (checkFlag(5, true) == 1 && cursorX == 0) {
                            gameFlags[17]++;
                            if (gameFlags[17] > gameFlags[18]) {
                                gameFlags[17] = gameFlags[18];
                            } else {
                                cursorX = 1;
                            }
                        }
                    }
                    if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                        playSound(10, 1);
                        gameFlags[15] = 1;
                        if (gameFlags[21] < 0) {
                            scores[11] = 0;
                            scores[13] = 25000;
                            gameFlags[21] = 2;
                        }
                    }
                }
            }
            if (cursorX == 1) {
                hitPoints--;
            } else if (cursorX == 2) {
                hitPoints++;
            }
            if (hitPoints % 5 == 0) {
                cursorX = 0;
                hitPoints = 0;
            }
            
            }catch(Exception e){}
    }

    private void handleScrollInput() {
        if (checkFlag(21, true) == 1) {
            gameFlags[11] = nextMenuTimer;
            if (nextMenuTimer == 7) {
                setMoveDirection((byte)0, (byte)2);
                resetPlayState(2);
            } else {
                setMoveDirection((byte)0, (byte)3);
                resetPlayState(3 + charLevel);
            }
        } else if (checkFlag(6, true) == 1) {
            if (this.extraFlag) counter += 5;
        } else if (checkFlag(1, true) == 1) {
            if (counter > 0) counter -= 5;
        } else if (checkFlag(2, true) == 1) {
            counter2--;
            if (counter2 < 0) counter2 = 4;
            counter = 0;
            buildHelpText();
        } else if (checkFlag(5, true) == 1) {
            counter2++;
            if (counter2 >= 5) counter2 = 0;
            counter = 0;
            buildHelpText();
        }
    }

    private void handleCursorMove() {
        if (checkFlag(21, true) == 1) {
            setMoveDirection((byte)0, (byte)3);
            gameFlags[12] = 0;
            gameFlags[11] = nextMenuTimer;
            gameFlags[13] = nextMenuTimer;
            resetPlayState(5 + charLevel);
        } else if (checkFlag(5, true) == 1 || checkFlag(20, true) == 1) {
            cursor = (byte)(cursor + 1 >= itemCount ? 0 : cursor + 1);
        } else if (checkFlag(2, true) == 1) {
            cursor = (byte)(cursor - 1 < 0 ? itemCount - 1 : cursor - 1);
        }
    }

    private void handleMainMenu() {
        itemCount = 5;
        if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            if (nextMenuTimer == 7 || nextMenuTimer == 2) {
                
                currentPage = cursor;
                buildStatusLine();
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 14;
                GameResources.saveInt(0, 0, currentPage);
                resetPlayState(3);
            } else {
                currentPage = cursor;
                setMoveDirection((byte)0, (byte)-1);
                resetPlayState(0);
                gameFlags[11] = 21;
                menuItems = null;
                this.itemCount = 2;
            }
        } else if (checkFlag(21, true) == 1) {
            if (nextMenuTimer == 7 || nextMenuTimer == 2) {
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 14;
                resetPlayState(3);
            } else {
                quitGame();
            }
        }
    }

    private void loadSceneAssets() {
        String tag = "";
        try {
            if (gameFlags[11] == 1) {
                switch (gameFlags[12]) {
                    case 1:
                        backgroundImages2 = null;
                        gameFlags[4] = 0;
                        gameFlags[45] = 0;
                        initScroller();
                        break;
                    case 2:
                        loadData();
                        backgroundImages2 = new Image[8];
                        for (int idx = 0; idx < 8; idx++) {
                            backgroundImages2[idx] = GameResources.loadImage("/h" + idx + ".png");
                        }
                        break;
                    case 3:
                        textRenderer.addText(1, "fsy", (byte)0, (byte)6, (byte)8, (short)80, (byte)0);
                        break;
                    case 4:
                        if (!langMissing) {
                            textRenderer.addText(0, "flg", (byte)1, (byte)6, (byte)10, (short)80, (byte)0);
                            textRenderer.addText(2, "fsfr", (byte)1, (byte)3, (byte)9, (short)0, (byte)1);
                            iconImages2 = new Image[5];
                            for (int idx = 0; idx < 5; idx++) {
                                iconImages2[idx] = GameResources.loadImage("/ic" + idx + ".png");
                            }
                        } else {
                            GameResources.saveInt(0, 0, currentPage);
                            GameResources.setKey(0, "lang");
                        }
                        break;
                        
                    case 5:
                        { 
                        tag = "pre get records";
                        
                        if (GameResources.hasKey(1, "pang3")) {
                            active = GameResources.getBool(1, 0);
                            level = GameResources.getByte(1, 1);
                            exitRequested = GameResources.getBool(1, 2);
                            gameFlags[18] = GameResources.getByte(1, 3);
                            scores[11] = GameResources.getScore(1, 4);
                            effects.setVolume((byte)(level * 10));
                        } else {
                            tag = "pre set defaults";
                            resetSettings();
                            GameResources.setKey(1, "pang3");
                        }
                        if (loading) active = false;
                        if (gameFlags[13] == 2) {                    	
                        	tag = "pre SCENE_TITLE";
                        	int scene = 0;
                            if (gameFlags[18] > 0) scene = 1;
                            resetPlayState(0 + scene);
                        }
                        
                        tag = "pre gmgURL";
                        
                        gmgUrl = GameResources.getGmgUrl();
                        hasGmgAccess = GameResources.checkGmgAccess();
                        labels = new String[136];
                        
                        tag = "pre textLoad";
                        
                        platform.loadStringPage(labels, "text", 5, currentPage, 136, true, -1);
                        bannerWidth = textRenderer.measureWidth(labels[69] + " ", 2);
                        focusIndex = textRenderer.measureWidth("99", 2);
                        flagBits[0] = 0;
                        }
                        break;
                }
            }
            if (gameFlags[13] == 2 || gameFlags[13] == 6) {
                switch (gameFlags[12]) {
                    case 0:
                        charImages[0] = null;
                        charImages[1] = null;
                        charImages[2] = null;
                        backgroundImages2 = null;
                        break;
                    case 1:
                        backgroundImages = new Image[6];
                        for (int idx = 0; idx < 6; idx++) {
                            backgroundImages[idx] = GameResources.loadImage("/ts" + idx + ".png");
                        }
                        bgImages = new Image[8];
                        for (int idx = 0; idx < 6; idx++) {
                            bgImages[idx] = GameResources.loadImage("/g" + idx + ".png");
                        }
                        break;
                    case 2:
                        bgImages[6] = platform.loadTintedImage("/g0.png", -70, -70, -70, false, false);
                        bgImages[7] = platform.loadTintedImage("/g4.png", -60, -60, -60, false, false);
                        tileImages = new Image[8];
                        for (int idx = 0; idx < tileImages.length; idx++) {
                            tileImages[idx] = GameResources.loadImage("/gch" + idx + ".png");
                        }
                        flagBits[0] = 0;
                        break;
                }
            }
            if (gameFlags[13] == 7) {
                frameLimit = 3;
                switch (gameFlags[12]) {
                    case 0:
                        objectTypes = null;
                        idouData = null;
                        mapData = null;
                        auxData = null;
                        mapData = new byte[725];
                        idouData = new byte[32];
                        DataInputStream idouStream = new DataInputStream(this.getClass().getResourceAsStream("/idou.i"));
                        for (int i = 0; i < 32; i++) {
                            idouData[i] = idouStream.readByte();
                        }
                        int scale = 2;
                        idouStream.close();
                        objectTypes = new byte[132][11];
                        DataInputStream eStream = new DataInputStream(this.getClass().getResourceAsStream("/e.mb"));
                        for (int row = 0; row < 128; row++) {
                            for (int col = 0; col < 11; col++) {
                                objectTypes[row][col] = eStream.readByte();
                            }
                            objectTypes[row][2] = (byte)(objectTypes[row][2] * scale);
                            if ((objectTypes[row][10] & 0x10) == 0) {
                                objectTypes[row][3] = (byte)(objectTypes[row][3] * scale);
                            }
                            objectTypes[row][4] = (byte)(objectTypes[row][4] * scale);
                            objectTypes[row][5] = (byte)(objectTypes[row][5] * scale);
                        }
                        for (int col = 0; col < 11; col++) {
                            objectTypes[128][col] = objectTypes[51][col];
                            objectTypes[129][col] = objectTypes[51][col];
                        }
                        objectTypes[128][1] = 77;
                        objectTypes[129][1] = 78;
                        eStream.close();
                        break;
                    case 1:
                        bgImages = null;
                        tileImages = null;
                        logoImage = null;
                        backgroundImages = null;
                        backgroundImages2 = new Image[8];
                        for (int idx = 0; idx < 8; idx++) {
                            backgroundImages2[idx] = GameResources.loadImage("/h" + idx + ".png");
                        }
                        flagBits[0] = 0;
                        if (gameFlags[14] == 0) {
                            scores[11] = GameResources.getScore(1, 4);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            
        }
    }

    private void handleOptionsMenu() {
        boolean changed = false;
        if (checkFlag(21, true) == 1) {
            changed = true;
        } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            if (cursor == 0) {
                gameFlags[18] = 0;
                scores[11] = 0;
                GameResources.saveInt(1, 3, gameFlags[18]);
                GameResources.saveInt(1, 4, scores[11]);
                gameFlags[14] = 0;
                resetPlayState(this.chapter);
                gameFlags[12] = 0;
                gameFlags[11] = 12;
                setMoveDirection((byte)0, (byte)2);
            } else {
                changed = true;
            }
        }
        if (changed) {
            setMoveDirection((byte)0, (byte)3);
            gameFlags[11] = 2;
            resetPlayState(0);
        }
    }

    private void handleSettingsInput() {
        int direction = 0;
        if (checkFlag(21, true) == 1) {
            if (busy2) {
                playerSpeed = gameFlags[12];
                gameFlags[12] = 0;
                frameLimit = 3;
                gameFlags[11] = 20;
                setMoveDirection((byte)-1, (byte)-1);
            } else {
                gameFlags[11] = nextMenuTimer;
                if (nextMenuTimer == 7) {
                    setMoveDirection((byte)0, (byte)2);
                    resetPlayState(1);
                } else {
                    setMoveDirection((byte)0, (byte)3);
                    resetPlayState(2 + charLevel);
                }
            }
        } else if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            direction = 2;
        } else if (checkFlag(2, true) == 1) {
            direction = 3;
        } else if (checkFlag(5, true) == 1) {
            direction = 1;
        }
        if (direction != 0) {
            busy2 = true;
            if (cursor == 0) {
                active = !active;
                GameResources.saveBool(1, 0, active);
                if (active) {
                    playSound(6, 1);
                } else {
                    stopAnimation();
                }
            } else if (cursor == 1) {
                if (direction == 1) {
                    level = (byte)(level + 1 <= 10 ? level + 1 : 10);
                } else if (direction == 3) {
                    level = (byte)(level - 1 < 1 ? 1 : level - 1);
                } else if (direction == 2) {
                    level = (byte)(level + 1 <= 10 ? level + 1 : 1);
                }
                effects.setVolume((byte)(level * 10));
                playSound(6, 1);
                GameResources.saveInt(1, 1, level);
            } else if (cursor == 2) {
                exitRequested = !exitRequested;
                if (exitRequested) {
                    GameResources.vibrate(350);
                }
                GameResources.saveBool(1, 2, exitRequested);
            } else if (cursor == 3) {
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 13;
                resetPlayState(currentPage);
                cursorX = 0;
            } else if (cursor == 4) {
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 18;
                menuItems = null;
                itemCount = 2;
                resetPlayState(1);
            }
        }
    }

    private void updateTransition() {
        itemCount = 4;
        if (cursor == menuIndex) lastCursor = cursor;
        if (animTick > 0) {
            animTick++;
        } else {
            if (checkFlag(21, true) == 1) {
                setMoveDirection((byte)0, (byte)3);
                gameFlags[12] = 0;
                gameFlags[11] = 2;
                gameFlags[13] = 2;
                if (gameFlags[14] == 0) {
                    resetPlayState(0 + charLevel);
                } else {
                    resetPlayState(1 + charLevel);
                }
                return;
            }
            if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                setMoveDirection((byte)-1, (byte)-1);
                animTick = 1;
                playSound(11 + cursor, 1);
            }
        }
        if (animTick > 16) {
            animTick = 0;
            chapter = lastCursor;
            gameFlags[12] = 0;
            gameFlags[17] = gameFlags[18];
            if (gameFlags[14] == 0) {
                gameFlags[11] = 6;
            } else if (gameFlags[14] == 1) {
                gameFlags[17] = (byte)(bonusUnlocked ? 18 : 0);
                gameFlags[18] = 0;
                scores[11] = 0;
                gameFlags[21] = 3;
                gameFlags[12] = -1;
                gameFlags[13] = 7;
                gameFlags[11] = 16;
            }
        }
    }

    private void handleRetry() {
        if (running && (checkFlag(20, true) == 1 || checkFlag(8, true) == 1)) {
            setMoveDirection((byte)-1, (byte)-1);
            gameFlags[18] = GameResources.getByte(1, 3);
            if (gameFlags[18] > 0) {
                charLevel = 1;
            } else {
                charLevel = 0;
            }
            if (gameFlags[14] == 0) {
                resetPlayState(0 + charLevel);
            } else {
                resetPlayState(1 + charLevel);
            }
            gameFlags[12] = -1;
            scrollOffset = -4;
            gameFlags[11] = 16;
            gameFlags[13] = 2;
        }
    }

    private void handleMenuSelection() {
    	 try {
            if (gameFlags[12] == 0) {
                this.scrollOffset = -4;
                gameFlags[12] = 1;
                flagBits[0] = 0;
                gameFlags[13] = 0;
                if (gameFlags[20] == 2) {
                    gameFlags[20] = 1;
                    gameFlags[13] = 1;
                    gameFlags[16] = 1;
                }
                scores[13] = 25000;
                gameFlags[21] = 2;
                gameFlags[17] = 0;
                gameFlags[19] = 0;
                gameFlags[43] = 0;
                gameFlags[44] = 0;
                setMoveDirection((byte)0, (byte)3);
                playSound(2, 4);
            }
            if (checkFlag(21, true) == 1) {
                itemCount = 2;
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 17;
                menuItems = null;
                resetPlayState(1);
                return;
            }
            if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
                nextMenuTimer = 2;
                if (cursor == 0 || cursor == 0 + charLevel || cursor == 1 + charLevel) {
                    if (cursor == 0 && gameFlags[18] > 0) {
                        resetPlayState(1);
                        itemCount = 2;
                        gameFlags[12] = 0;
                        gameFlags[11] = 19;
                        menuItems = null;
                        setMoveDirection((byte)0, (byte)2);
                    } else {
                        if (cursor == 1 + charLevel) {
                            gameFlags[14] = 1;
                        } else {
                            gameFlags[14] = 0;
                        }
                        resetPlayState(this.chapter);
                        gameFlags[12] = 0;
                        gameFlags[11] = 12;
                        setMoveDirection((byte)0, (byte)2);
                    }
                } else if (cursor == 2 + charLevel) {
                    stopAnimation();
                    this.busy2 = false;
                    gameFlags[12] = 0;
                    gameFlags[11] = 14;
                    nextMenuTimer = 2;
                    resetPlayState(0);
                    setMoveDirection((byte)0, (byte)2);
                } else if (cursor == 3 + charLevel) {
                    menuItems = null;
                    gameFlags[12] = 0;
                    flagBits[0] = 0;
                    gameFlags[11] = 3;
                    counter = 0;
                    counter2 = 0;
                    setMoveDirection((byte)-1, (byte)2);
                } else if (cursor == 4 + charLevel) {
                    menuItems = null;
                    gameFlags[12] = 0;
                    gameFlags[11] = 15;
                    counter = 0;
                    counter2 = 0;
                    setMoveDirection((byte)-1, (byte)2);
                } else if (cursor == 5 + charLevel) {
                    resetPlayState(this.chapter);
                    itemCount = 4;
                    gameFlags[12] = 0;
                    gameFlags[11] = 4;
                    setMoveDirection((byte)1, (byte)2);
                } else if (cursor == 6 + charLevel) {
                    itemCount = 2;
                    setMoveDirection((byte)0, (byte)2);
                    gameFlags[11] = 17;
                    menuItems = null;
                    resetPlayState(1);
                } else if (cursor == 7 + charLevel) {
                    // When the URL check fails, scene 22 follows and quitGame() is skipped.
                    if (!GameResources.isGmgValid(gmgUrl)) {
                        setMoveDirection((byte)-1, (byte)2);
                        gameFlags[11] = 22;
                        return;
                    }
                    quitGame();
                }
            }
            
            }catch(Exception e){
            }
    }

  private boolean drawFallbackText(Graphics graphics)
  {
    if (getWidth() == 0)
    {
      graphics.setClip(0, 0, 0, 0);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 0, 0);
      graphics.setColor(16777215);
      int lineWidth = textRenderer.wrapCount(bootFrames[currentPage][6], getWidth() - 20, 2);
      textRenderer.drawText(graphics, bootFrames[currentPage][6], 10, (0 - (lineWidth * textRenderer.lineHeight(2) + 4)) / 2, getWidth() - 20, 1, 2, textRenderer.lineHeight(2) + 4, false);
      return true;
    }
    return false;
  }

  private void initScroller()
  {
    // The seven-entry arrays below cover animation indices 0 to 6, the range playSound passes on.
    effects = new DefaultEffectManager(1, 7, 5);
    byte[] frameOrder =
    {
      0, 0, 0, 0, 0, 0, 0
    };
    byte[] frameStarts =
    {
      0, 0, 0, 0, 0, 0, 0
    };
    byte[] transitions =
    {
      0, 1, 2, 3, 4, 5, 6
    };
    byte[] directions =
    {
      -1, -1, -1, -1, 1, 1, 1
    };
    byte[] durations =
    {
      100, 100, 100, 100, 100, 100, 100
    };
    effects.setFrames(frameOrder, transitions, frameStarts, directions);
    effects.setDurations(durations);
    effects.setVolume((byte)(level * 10));
  }

  private void playSound(int index, int flags)
  {
    if (index < 0)
      return;
    if (index == 2)
      return;
    if (index > 6)
      return;

    if (active)
    {
      if ((flags & 1) != 0)
        effects.stopAll();
      if ((flags & 4) != 0)
        effects.playAnimation((byte)index);
      else
        effects.setAnimation((byte)index);
    }
  }

  public void stopAnimation()
  {
    if (effects != null)
      effects.stopAll();
  }

  private int addWrappedText(String[] lines, String text, int pos, int x, boolean wide)
  {
    String[] wrapped = textRenderer.wrap(text, wide ? 143 : 162, 0 + x, 128);
    for (int i = 0; i < wrapped.length; pos++)
    {
      lines[pos] = wrapped[i];
      i++;
    }
    return pos;
  }

  private void buildAboutText()
  {
    String[] lines = new String[200];
    int count = 0;
    lines[count++] = "CCCff9a49";
    lines[count++] = "FFF3";
    lines[count++] = "AAA1";
    int pos1 = addWrappedText(lines, host.getAppProperty("MIDlet-Name").toUpperCase(), count, 2, true);
    lines[pos1++] = " ";
    lines[pos1++] = "CCCffef4a";
    lines[pos1++] = "FFF2";
    lines[pos1++] = "AAA4";
    lines[pos1++] = labels[74] + " " + host.getAppProperty("MIDlet-Version");
    lines[pos1++] = " ";
    int pos2 = addWrappedText(lines, labels[78], pos1, 2, true);
    int pos3 = addWrappedText(lines, labels[79], pos2, 2, true);
    lines[pos3++] = " ";
    int pos4 = addWrappedText(lines, labels[75], pos3, 2, true);
    lines[pos4++] = " ";
    lines[pos4++] = labels[76];
    lines[pos4++] = "SSS" + labels[77];
    menuItems = new String[pos4];
    System.arraycopy(lines, 0, menuItems, 0, pos4);
  }

  private void buildHelpText()
  {
    String[] lines = new String[200];
    int count = 0;
    switch (counter2)
    {
      default:
        break;
      case 0:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "TTT15";
        lines[count++] = "III00";
        int pos1 = addWrappedText(lines, labels[85], count, 3, true);
        lines[pos1++] = "";
        lines[pos1++] = "CCCffef4a";
        lines[pos1++] = "FFF2";
        lines[pos1++] = "TTT00";
        int pos2 = addWrappedText(lines, labels[100] + "\n" + labels[101] + "\n" + labels[102], pos1, 2, false);
        lines[pos2++] = "";
        lines[pos2++] = "CCCff9a49";
        lines[pos2++] = "FFF3";
        lines[pos2++] = "AAA4";
        lines[pos2++] = "TTT15";
        lines[pos2++] = "III01";
        int pos3 = addWrappedText(lines, labels[86], pos2, 3, true);
        lines[pos3++] = "";
        lines[pos3++] = "CCCffef4a";
        lines[pos3++] = "FFF2";
        lines[pos3++] = "TTT00";
        count = addWrappedText(lines, labels[103] + "\n" + labels[104], pos3, 2, false);
        break;
      case 1:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        int pos4 = addWrappedText(lines, labels[87], count, 3, true);
        lines[pos4++] = "";
        lines[pos4++] = "CCCffef4a";
        lines[pos4++] = "FFF2";
        int pos5 = addWrappedText(lines, labels[105], pos4, 2, false);
        lines[pos5++] = "";
        lines[pos5++] = "CCCff9a49";
        lines[pos5++] = "FFF3";
        lines[pos5++] = "AAA4";
        int pos6 = addWrappedText(lines, labels[88], pos5, 3, true);
        lines[pos6++] = "";
        lines[pos6++] = "CCCffef4a";
        lines[pos6++] = "FFF2";
        count = addWrappedText(lines, labels[106] + "\n" + labels[107], pos6, 2, false);
        break;
      case 2:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA1";
        int pos7 = addWrappedText(lines, labels[129], count, 3, true);
        lines[pos7++] = "";
        lines[pos7++] = "CCCffef4a";
        lines[pos7++] = "FFF2";
        int pos8 = addWrappedText(lines, describeKeyPair(scores[7], scores[6]), pos7, 2, true);
        lines[pos8++] = "";
        lines[pos8++] = "CCCff9a49";
        lines[pos8++] = "FFF3";
        int pos9 = addWrappedText(lines, labels[130], pos8, 3, true);
        lines[pos9++] = "";
        lines[pos9++] = "CCCffef4a";
        lines[pos9++] = "FFF2";
        int pos10 = addWrappedText(lines, describeKeyPair(scores[9], scores[8]), pos9, 2, true);
        lines[pos10++] = "";
        lines[pos10++] = "CCCff9a49";
        lines[pos10++] = "FFF3";
        int pos11 = addWrappedText(lines, labels[131], pos10, 3, true);
        lines[pos11++] = "";
        lines[pos11++] = "CCCffef4a";
        lines[pos11++] = "FFF2";
        int pos12 = addWrappedText(lines, describeKeyPair(scores[3], scores[2]), pos11, 2, true);
        lines[pos12++] = "";
        lines[pos12++] = "CCCff9a49";
        lines[pos12++] = "FFF3";
        int pos13 = addWrappedText(lines, labels[132], pos12, 3, true);
        lines[pos13++] = "";
        lines[pos13++] = "CCCffef4a";
        lines[pos13++] = "FFF2";
        int pos14 = addWrappedText(lines, describeKeyPair(scores[5], scores[4]), pos13, 2, true);
        lines[pos14++] = "";
        lines[pos14++] = "CCCff9a49";
        lines[pos14++] = "FFF3";
        int pos15 = addWrappedText(lines, labels[133], pos14, 3, true);
        lines[pos15++] = "";
        lines[pos15++] = "CCCffef4a";
        lines[pos15++] = "FFF2";
        count = addWrappedText(lines, describeKeyPair(scores[1], scores[0]), pos15, 2, true);
        break;
      case 3:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "III02";
        lines[count++] = "TTT15";
        int pos16 = addWrappedText(lines, labels[89], count, 3, true);
        lines[pos16++] = "";
        lines[pos16++] = "CCCffef4a";
        lines[pos16++] = "FFF2";
        lines[pos16++] = "TTT00";
        int pos17 = addWrappedText(lines, labels[108] + "\n" + labels[109], pos16, 2, false);
        lines[pos17++] = "";
        lines[pos17++] = "CCCff9a49";
        lines[pos17++] = "FFF3";
        lines[pos17++] = "AAA4";
        lines[pos17++] = "III03";
        lines[pos17++] = "TTT15";
        int pos18 = addWrappedText(lines, labels[90], pos17, 3, true);
        lines[pos18++] = "";
        lines[pos18++] = "CCCffef4a";
        lines[pos18++] = "FFF2";
        lines[pos18++] = "TTT00";
        int pos19 = addWrappedText(lines, labels[110] + "\n" + labels[111] + "\n" + labels[112], pos18, 2, false);
        lines[pos19++] = "";
        lines[pos19++] = "CCCff9a49";
        lines[pos19++] = "FFF3";
        lines[pos19++] = "AAA4";
        lines[pos19++] = "III04";
        lines[pos19++] = "TTT15";
        int pos20 = addWrappedText(lines, labels[91], pos19, 3, true);
        lines[pos20++] = "";
        lines[pos20++] = "CCCffef4a";
        lines[pos20++] = "FFF2";
        lines[pos20++] = "TTT00";
        int pos21 = addWrappedText(lines, labels[113] + "\n" + labels[114], pos20, 2, false);
        lines[pos21++] = "";
        lines[pos21++] = "CCCff9a49";
        lines[pos21++] = "FFF3";
        lines[pos21++] = "AAA4";
        lines[pos21++] = "III05";
        lines[pos21++] = "TTT15";
        int pos22 = addWrappedText(lines, labels[92], pos21, 3, true);
        lines[pos22++] = "";
        lines[pos22++] = "CCCffef4a";
        lines[pos22++] = "FFF2";
        lines[pos22++] = "TTT00";
        int pos23 = addWrappedText(lines, labels[115] + "\n" + labels[116], pos22, 2, false);
        lines[pos23++] = "";
        lines[pos23++] = "CCCff9a49";
        lines[pos23++] = "FFF3";
        lines[pos23++] = "AAA4";
        lines[pos23++] = "III06";
        lines[pos23++] = "TTT15";
        int pos24 = addWrappedText(lines, labels[93], pos23, 3, true);
        lines[pos24++] = "";
        lines[pos24++] = "CCCffef4a";
        lines[pos24++] = "FFF2";
        lines[pos24++] = "TTT00";
        int pos25 = addWrappedText(lines, labels[117] + "\n" + labels[118] + "\n" + labels[119], pos24, 2, false);
        lines[pos25++] = "";
        lines[pos25++] = "CCCff9a49";
        lines[pos25++] = "FFF3";
        lines[pos25++] = "AAA4";
        lines[pos25++] = "III07";
        lines[pos25++] = "TTT15";
        int pos26 = addWrappedText(lines, labels[94], pos25, 3, true);
        lines[pos26++] = "";
        lines[pos26++] = "CCCffef4a";
        lines[pos26++] = "FFF2";
        lines[pos26++] = "TTT00";
        count = addWrappedText(lines, labels[120], pos26, 2, false);
        break;
      case 4:
        lines[count++] = "CCCff9a49";
        lines[count++] = "FFF3";
        lines[count++] = "AAA4";
        lines[count++] = "TTT15";
        lines[count++] = "III08";
        int pos27 = addWrappedText(lines, labels[95], count, 3, true);
        lines[pos27++] = "";
        lines[pos27++] = "CCCffef4a";
        lines[pos27++] = "FFF2";
        lines[pos27++] = "TTT00";
        int pos28 = addWrappedText(lines, labels[121] + "\n" + labels[122] + "\n" + labels[123], pos27, 2, false);
        lines[pos28++] = "";
        lines[pos28++] = "CCCff9a49";
        lines[pos28++] = "FFF3";
        lines[pos28++] = "AAA4";
        lines[pos28++] = "TTT15";
        lines[pos28++] = "III09";
        int pos29 = addWrappedText(lines, labels[96], pos28, 3, true);
        lines[pos29++] = "";
        lines[pos29++] = "CCCffef4a";
        lines[pos29++] = "FFF2";
        lines[pos29++] = "TTT00";
        int pos30 = addWrappedText(lines, labels[124], pos29, 2, false);
        lines[pos30++] = "";
        lines[pos30++] = "CCCff9a49";
        lines[pos30++] = "FFF3";
        lines[pos30++] = "AAA4";
        lines[pos30++] = "TTT15";
        lines[pos30++] = "III10";
        int pos31 = addWrappedText(lines, labels[97], pos30, 3, true);
        lines[pos31++] = "";
        lines[pos31++] = "CCCffef4a";
        lines[pos31++] = "FFF2";
        lines[pos31++] = "TTT00";
        int pos32 = addWrappedText(lines, labels[125], pos31, 2, false);
        lines[pos32++] = "";
        lines[pos32++] = "CCCff9a49";
        lines[pos32++] = "FFF3";
        lines[pos32++] = "AAA4";
        lines[pos32++] = "TTT15";
        lines[pos32++] = "III11";
        int pos33 = addWrappedText(lines, labels[98], pos32, 3, true);
        lines[pos33++] = "";
        lines[pos33++] = "CCCffef4a";
        lines[pos33++] = "FFF2";
        lines[pos33++] = "TTT00";
        int pos34 = addWrappedText(lines, labels[126], pos33, 2, false);
        lines[pos34++] = "";
        lines[pos34++] = "CCCff9a49";
        lines[pos34++] = "FFF3";
        lines[pos34++] = "AAA4";
        lines[pos34++] = "TTT15";
        lines[pos34++] = "III12";
        int pos35 = addWrappedText(lines, labels[99], pos34, 3, true);
        lines[pos35++] = "";
        lines[pos35++] = "CCCffef4a";
        lines[pos35++] = "FFF2";
        lines[pos35++] = "TTT00";
        count = addWrappedText(lines, labels[127], pos35, 2, false);
        break;
    }

    menuItems = new String[count];
    System.arraycopy(lines, 0, menuItems, 0, count);
  }

  private void buildStatusLine()
  {
    platform.loadStringPage(labels, "text", 5, currentPage, 136, true, -1);
    bannerWidth = textRenderer.measureWidth(labels[69] + " ", 2);
  }

  // Returns 1 when the flag's bit is set in the mask, optionally clearing it.
  private int checkFlag(int flag, boolean clear)
  {
    if (flag == 0)
      return 0;
    int found = 0;
    int bit = 0;

    switch (flag)
    {
      case 1:
        if ((2L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 1;
        }
        break;
      case 2:
        if ((4L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 2;
        }
        break;
      case 5:
        if ((32L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 5;
        }
        break;
      case 6:
        if ((64L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 6;
        }
        break;
      case 8:
        if ((256L & flagBits[0]) != 0L)
        {
          found = 1;
          bit = 8;
        }
        break;
      default:
        if ((1L << flag & flagBits[0]) != 0L)
        {
          found = 1;
          bit = flag;
        }
        break;
    }
    if ((clear) && (found != 0))
      flagBits[0] &= (1L << bit ^ 0xFFFFFFFF);
    return found;
  }

  // Maps a raw key code to a game action using the configured key table.
  private int mapKeyCode(int keyCode)
  {
    if ((keyCode == scores[0]) || (keyCode == scores[1]))
      return 8;
    if ((keyCode == scores[6]) || (keyCode == scores[7]))
      return 1;
    if ((keyCode == scores[8]) || (keyCode == scores[9]))
      return 6;
    if ((keyCode == scores[2]) || (keyCode == scores[3]))
      return 2;
    if ((keyCode == scores[4]) || (keyCode == scores[5]))
      return 5;
    if (keyCode == -6)
      return 20;
    if (keyCode == -7)
      return 21;
    return keyCode;
  }

  private void initKeyCodes()
  {
    scores[0] = 53;
    scores[1] = -5;
    scores[2] = 52;
    scores[3] = -3;
    scores[4] = 54;
    scores[5] = -4;
    scores[6] = 50;
    scores[7] = -1;
    scores[8] = 56;
    scores[9] = -2;
  }

  private String describeKeyPair(int first, int second)
  {
    if (first == second)
      return keyToString(first);
    return keyToString(first) + ", " + keyToString(second);
  }

  private String keyToString(int code)
  {
    int[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, 35, 42 };

    String[] keyNames = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "^", "~", ">", "<", labels[133], "=", "*" };

    for (int i = 0; i < keyCodes.length; i++)
    {
      if (keyCodes[i] == code)
        return keyNames[i];
    }
    return "";
  }

  // Non-negative random number below the given bound.
  private static int randomInt(int bound)
  {
    return (random.nextInt() >>> 1) % bound;
  }

  private int toScreen(int value)
  {
    return value * 3 / 4;
  }

  private void checkTrigger()
  {
    switch (gameFlags[12])
    {
      case 1:
        GameResources.setKey(1, "pang3");
        GameResources.setKey(0, "lang");
        break;
      case 2:
        // With nextMenuTimer at 7 the state resets to 1. Otherwise it resets to 2 plus
        // charLevel.
        if (nextMenuTimer == 7)
          resetPlayState(1);
        else
        {
          resetPlayState(2 + charLevel);
          playSound(2, 4);
        }
        break;
    }
  }

  private void resetSettings()
  {
    active = true;
    exitRequested = true;
    level = 5;
    effects.setVolume((byte)(level * 10));
    gameFlags[18] = 0;
    GameResources.saveBool(1, 0, active);
    GameResources.saveInt(1, 1, level);
    GameResources.saveBool(1, 2, exitRequested);
    GameResources.saveInt(1, 3, gameFlags[18]);
    GameResources.saveInt(1, 4, 0);
    GameResources.saveInt(1, 5, 0);
    GameResources.saveInt(1, 6, 0);
    GameResources.saveInt(1, 7, 0);
    GameResources.saveInt(1, 8, 0);
  }
}
