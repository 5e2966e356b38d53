import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameCallback {

    /**
     * One value per reel entry 0..39. The values run 0..11 and select both the reel cell frame and
     * a description from labels 57 to 68.
     */
    private static byte[] easeTable = {0, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9,
            9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11};

    private static byte[] collisionTable = {0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0,
            0, 0, 2, 1, 0, 0, 0, 3, 0, 0};

    private static byte[] altStepTable = {3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0,
            3, 2, 1, 3, 2, 2, 1, 2, 2, 2};

    /**
     * Holds an x, y marker per map stage 1..10, each converted with toScreen. Entry 0 is empty
     * because stage 0 draws nothing.
     */
    private short[][] hitBoxes = {new short[0], {0, 75}, {56, 99}, {115, 122}, {115, 122}, {123, 130}, {115, 140},
            {136, 168}, {121, 183}, {84, 167}, {0, 110}};

    private TextRenderer textRenderer;

    private Image[] backgroundImages;

    private Image[] bgImages;

    private Image[] tileImages;

    private Image[] iconImages;

    private Image[] backgroundImages2;

    private Image[] iconImages2;

    private Image logoImage;

    private Image backgroundImage;

    private Image helpImage;

    private String[] labels;

    private String[][] bootFrames;

    private String[] bootTexts;

    private String[] menuItems;

    private boolean active;

    private byte level = 5;

    private boolean exitRequested;

    private int animTick;

    private byte lastCursor;

    /**
     * -1 leaves a soft-key corner empty; any other value indexes iconImages2.
     */
    private byte[] cornerSlots = new byte[2];

    private byte cursorX;

    private byte cursor;

    private byte menuIndex;

    private byte itemCount;

    private int hitPoints;

    private boolean extraFlag;

    private int lastKey;

    private int counter;

    private int pageIndex = 0;

    private boolean compactLayout;

    private boolean running;

    private byte nextMenuTimer;

    private byte playerSpeed;

    private byte frameLimit;

    private int frameCounter2;

    private byte currentPage;

    private static Graphics screenGraphics = null;

    private boolean dirty;

    /**
     * Column 0 is a type that indexes objectTypes, 1 is x, 2 the top and 4 the bottom edge. Column
     * 3 is capped at objectTypes[type][6].
     */
    private static short[][] objects = new short[70][7];

    private static byte[][] objectTypes;

    private static byte[] gameFlags = new byte[48];

    private static int[] stateValues = new int[22];

    private static long[] flagBits = new long[1];

    private int bonus = 0;

    private int bannerWidth;

    private int focusIndex;

    private int frameDelay = 0;

    /**
     * columns and rows count 8px tiles including corners and must be at least 2. For example, 5
     * columns put edge tiles at x+8, x+16, x+24 and the right corners at x+32.
     */
    private void drawBox(int columns, int rows, int x, int y) {
        screenGraphics.setClip(0, 0, 176, 208);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(x - 2 + 2, toScreen(y) + 31 + 6, (columns - 2) * 6, (rows - 2) * 6);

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
            // Alternates between tiles 46 and 47 with the parity of gameFlags[40].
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

        // When pollFlag(8, true) returns 1 for types 57 and 58, bit 8 and the bit at
        // stateValues[0] are cleared, and column 3 gains 15, capped at objectTypes[type][6].
        if ((objects[index][0] == 57 || objects[index][0] == 58) && pollFlag(8, true) == 1) {
            flagBits[0] &= ~0x100L;
            flagBits[0] &= ~(1L << stateValues[0]);
            short[] player = objects[index];
            player[3] += 15;
            if (objects[index][3] > objectTypes[objects[index][0]][6]) {
                objects[index][3] = (short) objectTypes[objects[index][0]][6];
            }
        }

        int y = objects[index][2] + objectTypes[objects[index][0]][5];
        boolean done = false;
        // The first row is already shifted by one step, so step 8 puts rows at x+8, x+16, x+24.
        int offset = step;

        // stack 16px tiles down to the bottom edge, shifting sideways by the step each row
        do {
            // The last tile is clamped to end exactly on objects[index][4] even when the height is
            // not a multiple of 16. The do-while draws at least one tile even if the top is
            // already past that edge.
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
                // Reveals 12px per stage beyond 4, e.g. stage 6 shows 24 rows. The image is always
                // drawn at x 61: stages 5 to 8 clip from x 81, hiding its first 20 columns, while
                // later stages clip from x 61.
                graphics.setClip(cX, cY, 48, height * (stage - 4));
                graphics.drawImage(backgroundImages[2], 61, cY, anchor);
            }

            graphics.setClip(0, 0, 176, 208);
            // hitBoxes has 11 entries, so stages above 10 draw no marker.
            if (stage < hitBoxes.length) {
                cX = hitBoxes[stage][0];
                cY = hitBoxes[stage][1];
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
            // Ticks 2 and 3 of every four use frame 1; tileImages holds two frames per portrait.
            frame = animTick % 4 > 1 ? 1 : (byte) 0;
        }

        Image img = tileImages[portrait * 2 + frame];
        // Anchor 20 is TOP|LEFT here and in the other drawImage calls.
        graphics.drawImage(img, 39, 28, 20);
        // Callers place their next content below this y.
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

    private void drawLargeText(Graphics graphics, int x, int y, String text, int anchor) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawString(graphics, text, x, y, 176, anchor, 3);
    }

    private void drawSmallText(Graphics graphics, int x, int y, String text, int anchor) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawString(graphics, text, x, y, 176, anchor, 0);
    }

    private void post(Graphics graphics, int x, int y, String text) {
        graphics.setClip(0, 0, 176, 208);
        textRenderer.drawString(graphics, text, x, y, 176, 4, 1);
    }

    private void drawBar(Graphics graphics, int x, int y, int width, int max, int value) {
        graphics.setClip(x, y, width, 7);
        // Fill width in pixels, e.g. width 117, max 10, value 5 gives 58. max must not be 0, since
        // integer division by zero throws.
        int left = width * value / max;
        if (left > -12) {
            // The end piece sits just left of the fill edge, and 12px pieces repeat leftwards
            // until one lies wholly past x. For left 58 they land at x+34, x+22, x+10 and x-2,
            // with the clip hiding the overhang.
            graphics.drawImage(iconImages[4], x + left - 12, y, 20);

            for (int k = 2; left - k * 12 > -12; ++k) {
                graphics.drawImage(iconImages[5], x + left - k * 12, y, 20);
            }
        }
    }

    private void drawMenu(Graphics graphics, String[] items, int top, int count, int selected, int lineHeight, int font) {
        // hitPoints is the slide offset in pixels, so the highlight glides between rows while the
        // index changes.
        graphics.drawImage(iconImages[1], 0, hitPoints + top + selected * lineHeight + 0, 20);

        for (int k = 0; k < count; ++k) {
            if (k == selected && cursorX == 0) {
                graphics.setColor(16772938);
            }
            else {
                graphics.setColor(11642969);
            }

            textRenderer.drawString(graphics, items[k], 0, top + lineHeight * k, 176, 1, font);
        }

        // slide the highlight towards the target entry
        if (menuIndex > cursor) {
            // Each frame moves 7px. After a full lineHeight the index steps one entry, wrapping at
            // itemCount, and the offset restarts. With lineHeight 30 that takes 5 frames per
            // entry, with 14 it takes 2. The selected entry is only highlighted again once
            // menuIndex reaches cursor.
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
        // Hide the arrow for the direction currently scrolling.
        if (cursorX != 1) {
            GameResources.drawArrow(graphics, 85, top + 2, 0, 3, 16772938);
        }

        if (cursorX != 2) {
            GameResources.drawArrow(graphics, 85, top + 3 + 2 + visible * lineHeight + 1, 1, 3, 16772938);
        }

        int y = visible / 2;
        graphics.drawImage(iconImages[1], 0, top + 3 + 2 + lineHeight * y + 0, 20);
        graphics.setClip(0, top + 3 + 2, 208, visible * lineHeight);

        // Rows run from -y to visible, more than the clip shows, so rows sliding in at either edge
        // are already drawn while hitPoints shifts the text.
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

            textRenderer.drawString(graphics, items[l], 0, hitPoints + top + lineHeight * k + 3 + 2, 176, 1, font);
        }

        // cursorX 1 moves the text down and steps menuIndex back; 2 moves it up and steps forward.
        // Both settle once the index equals cursor.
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
        // The sheet has 4 cells of 32x26 per row, so frame 5 shifts the image by (-32, -26) and
        // the clip shows column 1, row 1.
        graphics.drawImage(image, x - frame % 4 * 32, y - frame / 4 * 26, 20);
    }

    private void drawPage(Graphics graphics, String[] lines, int x, int y, int maxLines, int firstLine) {
        int font = 2;
        int align = 4;
        int color = 16777215;

        // A negative scroll position is treated as the top.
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
                                // Lines before firstLine are counted but not drawn. Directives
                                // among them still apply, so later lines keep their font, color
                                // and alignment.
                                if (line < firstLine) {
                                    ++line;
                                }
                                else {
                                    // An SSS line is drawn scrolling, without its marker, and
                                    // still takes one row.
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
                                        // The TTT indent applies only with alignment 4; other
                                        // alignments draw from x 0 across the full width.
                                        textRenderer.drawString(graphics, lines[k], align == 4 ? x + col : 0, y + 10 * skipped, 176, align, font);
                                    }

                                    ++skipped;
                                    ++line;
                                }
                            }
                            else {
                                if (line > firstLine - 1) {
                                    // Two digits pick a 12px icon from a sheet 7 icons wide, e.g.
                                    // III09 gives source (24, 12). A line shorter than five
                                    // characters, or with non-digits, throws.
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
                        // CCC needs exactly six hex digits, read as an RGB color.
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

        // True when maxLines filled before the end of the lines, which turns on the down arrow.
        extraFlag = k < lines.length;
        graphics.setClip(0, 0, 176, 208);
        // Both arrows blink, hidden one frame in twelve.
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
        // Each title draw advances lastKey by 4, and drawPage passes the same value to its
        // scrolling lines.
        textRenderer.drawScrolling(graphics, title, 2, y + 2, 172, 1, 0, lastKey += 4, 30, 20);
        graphics.setClip(0, 0, 176, 208);
    }

    private void drawHelpScreen(Graphics graphics) {
        drawFrame(graphics, labels[11]);
        // menuItems is also the text cache of the dialog and level-select screens, so it must be
        // null on entering this screen or their text is shown.
        if (menuItems == null) {
            buildHelpText();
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
        // Resetting counter every frame keeps this page on its first line.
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
            // Anchor 36 is BOTTOM|LEFT, so these strips sit on the bottom edge every 60px from x
            // -28.
            graphics.drawImage(bgImages[5], pos, 208, 36);
        }

        // pos is the entry one left of gameFlags[17]. cursorX 2 moves it one forward here and
        // cursorX 1 one back below, so the cells drawn from pos include the entry sliding in.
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

        // Each cell checks its index against 0..39, the range of easeTable.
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
            // Arrows show only where a move is possible: left above entry 0, right below 39 and
            // below gameFlags[18].
            if (gameFlags[17] > 0) {
                graphics.drawImage(bgImages[1], 8, 55, 20);
            }

            if (gameFlags[17] < 39 && gameFlags[17] < gameFlags[18]) {
                graphics.drawImage(bgImages[2], 161, 55, 20);
            }
        }

        graphics.setColor(0);
        graphics.drawImage(iconImages[3], 22, 92, 20);
        textRenderer.drawString(graphics, labels[69] + " " + (gameFlags[17] + 1), 0, 100, 176, 1, 2);
        // easeTable holds 0..11, so the description comes from labels 57 to 68.
        int linesUsed = textRenderer.countLines(labels[57 + easeTable[pos + 1]], 112, 2);
        short baseY = 92;
        int add = 0;
        int lineHeight = textRenderer.getLineHeight(2);
        // center short descriptions vertically
        if (linesUsed <= 2) {
            // A one-line text is pushed down 1.5 lines plus 2px, a two-line text 1 line plus 2px,
            // and three or more start at the top.
            if (linesUsed > 1) {
                add = lineHeight + 2;
            }
            else {
                add = lineHeight + 2 + lineHeight / 2;
            }
        }

        textRenderer.drawWrapped(graphics, labels[57 + easeTable[pos + 1]], 32, add + baseY + 8, 112, 1, 2, lineHeight, false);
    }

    private void drawLevelSelect(Graphics graphics) {
        drawFrame(graphics, labels[80 + pageIndex]);
        if (menuItems == null) {
            buildPageText();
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
        // With the portrait ending at 114 this is (208-114-15-28)/4 = 12.
        int gap = (208 - lineY - 15 - 28) / 4;
        graphics.drawImage(bgImages[1], 8, lineY + gap + 2, 20);
        graphics.drawImage(bgImages[2], 161, lineY + gap + 2, 20);
        String score = "" + GameResources.readRecord(1, 5 + cursor);
        int k = score.length();

        // pad with leading zeros
        while (k <= 6) {
            // The loop runs while the length is at most 6, giving seven digits: 42 becomes
            // 0000042. Longer scores are left as they are.
            score = "0" + score;
            ++k;
        }

        drawSmallText(graphics, 0, lineY + gap, labels[70 + cursor], 1);
        graphics.setColor(16772938);
        drawLargeText(graphics, 0, lineY + gap + 14 + gap, score, 1);
    }

    private void drawItemDetail(Graphics graphics) {
        drawFrame(graphics, bootFrames[menuIndex][1]);
        // The title follows menuIndex, so it changes as the highlight settles on each entry it
        // passes.
        drawMenu(graphics, bootTexts, 29, 5, menuIndex, 30, 3);
    }

    private void drawAnimation(Graphics graphics) {
        fillScreen(graphics, 0);
        graphics.setColor(16772938);
        textRenderer.drawString(graphics, bootFrames[currentPage][2], 0, 78, 176, 1, 3);
        graphics.drawImage(iconImages[6], 19, 92, 20);

        // The bar value is capped at frameLimit, which must be above 0 because drawBar divides by
        // it.
        int val = gameFlags[12] + 1 > frameLimit ? (int) frameLimit : gameFlags[12] + 1;
        drawBar(graphics, 29, 100, 117, frameLimit, (byte) val);

        ++gameFlags[12];
        // Once the bar is full, the calling thread blocks for 100 ms. Then either the step in
        // gameFlags[13] starts, or at step 20 the screen leaves for state 2 or 3 and gameFlags[11]
        // and [12] are restored from nextMenuTimer and playerSpeed.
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
                    setState((byte) 0, (byte) 2);
                }
                else {
                    setState((byte) 0, (byte) 3);
                }

                gameFlags[12] = playerSpeed;
                gameFlags[11] = nextMenuTimer;
            }
        }

    }

    private void drawOptionsMenu(Graphics graphics) {
        // nextMenuTimer 7 drops the last entry, labels[34]. itemCount is set here so drawMenu
        // wraps over the right number of entries.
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

        // For 5 entries, 178 - 80 = 98 > 10, and the list is centred at y 15 + 108/2 = 69.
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

    private void drawDialog(Graphics graphics, String title, String message) {
        drawFrame(graphics, title);
        graphics.setColor(16777215);
        if (menuItems == null) {
            // Wrapped once and cached in menuItems, which must be null before a new message is
            // shown.
            menuItems = textRenderer.wrap(message, 160, 2, 128);
        }

        int len = menuItems.length;
        short padding = 28;
        short screenH = 178;
        // Leftover height is split in three: above the text, between text and options, and below.
        // padding 28 covers the two 14px option rows. For example, 3 lines give (178-58)/3 = 40,
        // with options at y 127.
        int gap = (screenH - (len * 10 + padding)) / 3;
        int k = 0;

        while (k < len) {
            textRenderer.drawString(graphics, menuItems[k], 8, 15 + gap + k * 10, 160, 1, 2);
            ++k;
        }

        String[] options = {bootFrames[currentPage][4], bootFrames[currentPage][5]};
        drawMenu(graphics, options, 15 + gap + len * 10 + gap + 2, 2, menuIndex, 14, 3);
    }

}
