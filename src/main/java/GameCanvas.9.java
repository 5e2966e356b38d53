import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas implementing game callbacks and state management
 */
public class GameCanvas extends Canvas implements GameCallback {
    
    private static byte[] altStepTable = {
        3,3,1,3,2,0,2,3,1,2,2,2,1,2,1,2,
        3,2,3,3,1,1,1,0,2,1,1,3,2,0,3,2,
        1,3,2,2,1,2,2,2
    };
    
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
    private Image logoImage;
    private Image helpImage;
    
    // Fade effect
    private int fadeLevel = 0;
    /**
     * This is added to fadeLevel each tick, then negated and doubled once fadeLevel reaches 255.
     */
    private int delayTicks = 20;
    
    
    // Text arrays
    private String[] labels;
    private String[][] bootFrames;
    private String[] bootTexts;
    
    // State
    private String[] menuItems;
    private boolean active;
    private boolean loading;
    private byte level = 5;
    private boolean exitRequested;
    private boolean busy2;
    
    
    private int animTick;
    private byte lastCursor;
    private int scrollOffset = -4;
    private byte cursorX;
    private byte cursor;
    private byte menuIndex;
    private byte itemCount;
    private int hitPoints;
    private boolean extraFlag;
    private byte charLevel;
    private int counter;
    
    private int counter2 = 0;
    private boolean running;
    private byte nextMenuTimer;
    private byte playerSpeed;
    private byte frameLimit;
    private boolean langMissing;
    private byte currentPage;
    private String gmgUrl;
    private boolean hasGmgAccess;
    private byte chapter = 0;
    
    private static byte[][] objectTypes;
    private static byte[] idouData;
    private static byte[] mapData;
    private static byte[] auxData;
    /**
     * These arrays are static, so their values outlive any one canvas. Indexes 11 and 13 select
     * the work in loadSceneAssets, and index 12 is the step within it.
     */
    private static byte[] gameFlags = new byte[48];
    private static int[] scores = new int[22];
    private static long[] flagBits = new long[1];
    
    private int bannerWidth;
    private int focusIndex;
    private boolean bonusUnlocked;
    
    /**
     * This runs each tick of the opening fade and counts ticks in index 12. At full level it loads
     * text, UI images and boot pages in one step.
     */
    private void updateFadeIn() {
       try{
            gameFlags[12]++;
            fadeLevel += delayTicks;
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
                    // The page stored by handleMainMenu at slot 0 index 0 is restored only when
                    // the "lang" key exists.
                    currentPage = GameResources.getByte(0, 0);
                    resetPlayState(currentPage);
                    langMissing = false;
                }
                bootTexts = platform.loadStringList("boot", 5);
                bootFrames = new String[5][7];
                for (int idx = 0; idx < 5; idx++) {
                    platform.loadStringPage(bootFrames[idx], "boot", 5, idx, 7, true, -1);
                }
                // This turns the step from +20 to -40, so the fade runs back down at double speed.
                // Thirteen ticks of 20 reach 255, then seven ticks of 40 take the level below 0.
                // Because the step is now negative, the loading above runs only once per fade.
                delayTicks *= -2;
                return;
            }
            // This is reached only on the way down. Without a stored "lang" key, scene 13 follows.
            // Otherwise loading restarts at step -1 of scene 1 with group 2.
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
            // Both rows end in the same transition. Row 0 first restores default settings.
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
            // Row 0 pauses and returns without changing scene.
            if (cursor == 0) {
                pause();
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
                moveCursor(2, 4);
            }
            if (gameFlags[13] == 0) {
                // Once a select is taken, index 15 counts up each tick from 1. The scene changes
                // when it reaches 10, nine ticks later, and input is not read during that time.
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
                        // A change is accepted only while cursorX is 0. One press therefore starts
                        // a five-tick step, and further presses are ignored until it ends.
                        // gameFlags[17] stays within 0..gameFlags[18]. A press at either end is
                        // clamped and starts no step.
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
                        moveCursor(10, 1);
                        gameFlags[15] = 1;
                        // Only a negative index 21 resets scores[11] and sets scores[13] to 25000.
                        // Index 21 then becomes 2, so this happens once.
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
            // Java's remainder keeps the sign of the left operand, so counting down also stops on
            // a multiple of 5. From 0, five ticks reach -5 or +5, and -5 % 5 is 0, which clears
            // cursorX and reopens input. While cursorX and hitPoints are both 0, this check holds
            // every tick without effect.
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
            // counter moves only in steps of 5 and is lowered only while above 0. Starting from 0,
            // it stays a non-negative multiple of 5. Raising it needs extraFlag.
            if (this.extraFlag) counter += 5;
        } else if (checkFlag(1, true) == 1) {
            if (counter > 0) counter -= 5;
        } else if (checkFlag(2, true) == 1) {
            // counter2 wraps over 0..4. Each change resets counter and rebuilds the help text.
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
            // The cursor wraps within 0..itemCount-1. itemCount must be above 0, or the backward
            // wrap yields -1.
            cursor = (byte)(cursor + 1 >= itemCount ? 0 : cursor + 1);
        } else if (checkFlag(2, true) == 1) {
            cursor = (byte)(cursor - 1 < 0 ? itemCount - 1 : cursor - 1);
        }
    }
    
    private void handleMainMenu() {
        // The chosen row becomes currentPage, the page index later passed to loadStringPage.
        itemCount = 5;
        if (checkFlag(8, true) == 1 || checkFlag(20, true) == 1) {
            // When nextMenuTimer is 7 or 2, the choice is saved at once and scene 14 follows.
            // Otherwise scene 21 follows with two rows.
            if (nextMenuTimer == 7 || nextMenuTimer == 2) {
                
                currentPage = cursor;
                buildStatusLine();
                setMoveDirection((byte)0, (byte)2);
                gameFlags[11] = 14;
                // The page is persisted at slot 0 index 0, the value updateFadeIn reads back.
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
                pause();
            }
        }
    }
    
    private void loadSceneAssets() {
        String tag = "";
        try {
            if (gameFlags[11] == 1) {
                // One case runs per value of index 12, so each call performs a single loading
                // step. Values with no case do nothing.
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
                        
                        // Record slot 1 layout: 0 active, 1 level, 2 exitRequested, 3 the progress
                        // kept in gameFlags[18], 4 scores[11]. Every writer must keep these
                        // indexes. Without the key, defaults are written and the key is set, so
                        // the next start reads them back.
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
                        // This is set by handleBack when the cursor was on row 1. It overrides the
                        // stored active flag for this load without changing the stored value.
                        if (loading) active = false;
                        if (gameFlags[13] == 2) {                    	
                        	tag = "pre SCENE_TITLE";
                        	int scene = 0;
                            // Progress above 0 selects state 1 instead of 0, the same rule
                            // handleRetry uses for charLevel.
                            if (gameFlags[18] > 0) scene = 1;
                            resetPlayState(0 + scene);
                        }
                        
                        tag = "pre gmgURL";
                        
                        gmgUrl = GameResources.getGmgUrl();
                        hasGmgAccess = GameResources.checkGmgAccess();
                        labels = new String[136];
                        
                        tag = "pre textLoad";
                        
                        platform.loadStringPage(labels, "text", 5, currentPage, 136, true, -1);
                        // Widths are measured here after the text page loads, so they follow the
                        // chosen page. labels must hold at least 70 entries.
                        bannerWidth = textRenderer.measureText(labels[69] + " ", 2);
                        focusIndex = textRenderer.measureText("99", 2);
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
                        // Only six files are read here. Slots 6 and 7 of the eight are filled with
                        // tinted copies of g0 and g4 in step 2, so the array has to be allocated
                        // in this step.
                        for (int idx = 0; idx < 6; idx++) {
                            bgImages[idx] = GameResources.loadImage("/g" + idx + ".png");
                        }
                        break;
                    case 2:
                        // This needs step 1 to have run first, since bgImages is allocated there.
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
                        objectTypes = (byte[][]) null;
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
                        // Only the first 128 rows come from /e.mb, 11 bytes each, so the file must
                        // hold at least 1408 bytes. Columns 2, 4 and 5 are doubled, and column 3
                        // is doubled too unless bit 0x10 of column 10 is set. A stored value must
                        // lie in -64..63 to survive doubling into a byte: 40 becomes 80, but 70
                        // wraps to -116.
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
                        // This runs after the scaling loop, so rows 128 and 129 copy row 51 with
                        // its sizes already doubled. Copying earlier would leave them unscaled,
                        // because the loop only scales rows 0..127. The two copies differ only in
                        // column 1, which is 77 and 78. Rows 130 and 131 are left all zero.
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
                        // The earlier image references are cleared before the h images load, so
                        // both sets need not be held at once.
                        backgroundImages2 = new Image[8];
                        for (int idx = 0; idx < 8; idx++) {
                            backgroundImages2[idx] = GameResources.loadImage("/h" + idx + ".png");
                        }
                        flagBits[0] = 0;
                        // Mode 0 reloads the stored score. Mode 1 keeps the zero set on entry.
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
            // Row 0 clears progress and score and writes both to slot 1 before a new run starts,
            // so a later start also sees them cleared.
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
            // Any change sets busy2. The back action then goes to scene 20 and keeps the current
            // step in playerSpeed instead of returning to the menu.
            busy2 = true;
            if (cursor == 0) {
                active = !active;
                // Slot 1 indexes 0, 1 and 2 here match the order read back under the "pang3" key
                // in loadSceneAssets step 5.
                GameResources.saveBool(1, 0, active);
                if (active) {
                    moveCursor(6, 1);
                } else {
                    stopAnimation();
                }
            } else if (cursor == 1) {
                if (direction == 1) {
                    // Direction 1 raises and direction 3 lowers the level, clamped to 1..10, while
                    // select wraps 10 back to 1. Volume is level × 10, so the default 5 gives 50
                    // and the range is 10..100.
                    level = (byte)(level + 1 <= 10 ? level + 1 : 10);
                } else if (direction == 3) {
                    level = (byte)(level - 1 < 1 ? 1 : level - 1);
                } else if (direction == 2) {
                    level = (byte)(level + 1 <= 10 ? level + 1 : 1);
                }
                effects.setVolume((byte)(level * 10));
                moveCursor(6, 1);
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
                moveCursor(11 + cursor, 1);
            }
        }
        // The selection plays for 16 ticks after the press, and input is ignored while animTick is
        // above 0. The chapter taken is lastCursor, which is latched only when cursor equals
        // menuIndex.
        if (animTick > 16) {
            animTick = 0;
            chapter = lastCursor;
            gameFlags[12] = 0;
            gameFlags[17] = gameFlags[18];
            if (gameFlags[14] == 0) {
                gameFlags[11] = 6;
            } else if (gameFlags[14] == 1) {
                // Mode 1 starts with progress and score cleared. Index 17 becomes 18 when
                // bonusUnlocked is set, else 0.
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
        // This acts only while running is true.
        if (running && (checkFlag(20, true) == 1 || checkFlag(8, true) == 1)) {
            setMoveDirection((byte)-1, (byte)-1);
            // Progress is read from storage rather than memory, so charLevel follows what was
            // saved.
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
                // Index 20 at 2 is lowered to 1 here, so this branch runs once per setting.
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
                moveCursor(2, 4);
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
                // Rows shift down by charLevel. When charLevel is 1, row 0 is an extra entry that
                // opens scene 19 if progress in index 18 is above 0, and the two start rows become
                // 1 and 2. Otherwise the start rows are 0 and 1. The second start row sets mode 1
                // in index 14, the first sets mode 0.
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
                    if (hasGmgAccess);
                    // When the URL check fails, scene 22 follows and pause() is skipped.
                    if (!GameResources.isGmgValid(gmgUrl)) {
                        setMoveDirection((byte)-1, (byte)2);
                        gameFlags[11] = 22;
                        return;
                    }
                    pause();
                }
            }
            
            }catch(Exception e){
            }
    }
    
}
