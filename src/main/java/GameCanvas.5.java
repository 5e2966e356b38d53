import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas that draws the status bar, heading, banner, info panel and border on a fixed
 * 176x208 screen.
 */
public class GameCanvas extends Canvas implements GameCallback {
    
    // Game constants
    
    private static final int TILE_SIZE = 8;
    private static final int SCORE_COUNT = 22;
    
    // Core systems
    
    private TextRenderer textRenderer;
    
    // Visual assets
    
    private Image[] tileImages;
    private Image[] iconImages;
    private Image[] backgroundImages2;
    private Image footerImage;
    private String[] labels;
    
    // Menu state
    
    private byte menuIndex;
    
    // Animation counters
    
    private int frameCounter2;
    private byte chapter = 0;
    private int fadeLevel2;
    private int prevValue;
    
    private static byte[] collisionTable = {
        0, 2, 0, 3, 1, 0, 0, 0, 3, 0, 0, 1, 2, 0, 0, 0, 3, 0, 1, 2, 0, 2, 3, 2, 1, 0, 2, 1, 0, 0, 0, 0, 2, 1, 0, 0, 0, 3, 0, 0
    };
    
    private static byte[] altStepTable = {
        3, 3, 1, 3, 2, 0, 2, 3, 1, 2, 2, 2, 1, 2, 1, 2, 3, 2, 3, 3, 1, 1, 1, 0, 2, 1, 1, 3, 2, 0, 3, 2, 1, 3, 2, 2, 1, 2, 2, 2
    };
    
    private static byte[] gameFlags = new byte[48];
    private static int[] scores = new int[SCORE_COUNT];
    
    private byte[][] rowBuffer;
    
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
        // Every element is laid out for a fixed 176x208 screen, so the clip is reset to the whole
        // screen before drawing.
        graphics.setClip(0, 0, 176, 208);
        if(gameFlags[14] == 0) {
            int glyphY = 1;
            int col = 1;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner of
            // the image.
            graphics.drawImage(iconImages[0], 0, mapOffsetY, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 32 - 13, mapOffsetY + glyphY, 20);
            graphics.drawImage(backgroundImages2[0], iconSize + 80 - 13, mapOffsetY + glyphY, 20);
            graphics.drawImage(backgroundImages2[1], iconSize, mapOffsetY + TILE_SIZE * 2 - 1, 20);
            textRenderer.drawText(graphics, new StringBuffer().append("").append(scores[10]).toString(), iconSize + 78, mapOffsetY + glyphY + 2, 176, 8, 0);
            drawSprite(col, 16, 16, 50, mapOffsetY + glyphY + 2, 41, false, iconSize, 0);
            drawSprite(col, 16, 16, 114, mapOffsetY + glyphY + 2, 111, false, iconSize, 0);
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
            // The bar has 16 segments of 3 pixels each, so the count is capped at 16.
            if(cnt >= 17) {
                cnt = 16;
            }
            int barW = 3;
            // This covers the segments past the count. For example, with cnt 5 it starts at x 20
            // and is 48 - 15 = 33 pixels wide.
            graphics.fillRect(cnt * barW + 3 + 2, mapOffsetY + TILE_SIZE * 2 + 2, 16 * barW - barW * cnt, 8);
            drawSprite(col, 16, 16, 84, mapOffsetY + glyphY + 2, 111, false, iconSize, 0);
        }
        // prevValue only moves upward, so the blink starts only when gameFlags[21] passes the
        // highest value seen so far.
        if(prevValue < gameFlags[21]) {
            fadeLevel2 = 20;
            prevValue = gameFlags[21];
        }
        if(fadeLevel2 > 0) {
            fadeLevel2--;
        }
        // While fadeLevel2 is above zero, the sprite is drawn only on odd frames, which makes it
        // blink.
        if(fadeLevel2 <= 0 || frameCounter2 % 2 != 0) {
            drawSprite(1, 16, 16, 3, mapOffsetY + 3, 156 + chapter, false, 0, 0);
        }
        // The full-screen clip is restored before the text is drawn.
        graphics.setClip(0, 0, 176, 208);
        if(fadeLevel2 <= 0 || frameCounter2 % 2 != 0) {
            // Negative values are shown as 0.
            textRenderer.drawText(graphics, (new StringBuffer()).append("*").append(gameFlags[21] >= 0 ? (int) gameFlags[21] : 0).toString(), 17, mapOffsetY + 3, 176, 4, 0);
        }
        textRenderer.drawText(graphics, (new StringBuffer()).append("").append(scores[11]).toString(), iconSize * 2 + 172, mapOffsetY + 3, 176, 8, 0);
        drawBorder(graphics);
        // drawBorder leaves the clip set to the play area, so it is widened again before the
        // footer is drawn.
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(footerImage, 0, mapOffsetY + 183, 20);
        int labStartX = 0, labStartY = 182;
        if(gameFlags[14] == 1) {
            graphics.setColor(0xffef4a);
            // The level number is 1-based and padded to two digits. For example, gameFlags[17] = 4
            // shows "05".
            textRenderer.drawText(graphics, new StringBuffer().append(labels[69]).append(" ").append(gameFlags[17] + 1 < 10 ? "0" : "").append(gameFlags[17] + 1).toString(), labStartX, labStartY, 176, 1, 3);
        }
        int borderH = gameFlags[14] == 1 ? 179 : 193;
        int borderY = gameFlags[14] == 1 ? 29 : 15;
        if(gameFlags[14] == 1) {
        }
    }
    
    /**
     * Renders the level heading region of the screen.
     *
     * @param graphics the graphics context used for all drawing operations
     */
    private void drawHeading(Graphics graphics) {
        fillBackground(graphics, 0);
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
        // Unlike the status bar, this level number has no zero padding.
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
        // The image is copied every 30 pixels at x offsets 0, 30, …, 150, which is six copies
        // across the width.
        do {
            if(i >= 176) {
                break;
            }
            byte byte0 = 30;
            g.drawImage(backgroundImages2[2], mapOffsetX + i, mapOffsetY, 20);
            i += byte0;
        } while(true);
        int j = mapOffsetY + 8;
        // The panel is drawn only while mapOffsetY is at most 17.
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
    private void drawSprites(Graphics g, int mapOffsetY, int mapOffsetX) {
        for(int i = 0; i < rowBuffer.length; i++) {
            // Entries whose first byte is a space or 22 are skipped. Positions are stored in
            // 8-pixel tile units.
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
        // gameFlags[19] selects the panel. 1 shows the menu list, while 2 and 3 show text pages
        // with different bodies. Other values draw nothing.
        if(gameFlags[19] == 1) {
            int maxVisible = 5;
            drawSubtitle(graphics, labels[18], 0, 0);
            graphics.drawImage(backgroundImages2[1], mapOffsetY, mapOffsetX + 2 * TILE_SIZE - 1, 20);
            graphics.setColor(0x142d18);
            graphics.fillRect(0, 40, 180, 132);
            // All five entries fit within the five visible rows, so the list never has to scroll.
            drawScrollList(graphics, new String[] {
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
        byte step = 6;
        // When scores[10] is 20 or less, the variant alternates between image 3 and image 5 with
        // the parity of gameFlags[40].
        if(scores[10] <= 20) {
            if(gameFlags[40] % 2 == 0) {
                i = 5;
                byte byte0 = 6 + 1;
            } else {
                i = 3;
            }
        } else if(gameFlags[13] == 3 || gameFlags[13] == 5) {
            if(gameFlags[41] >= 3) {
                i = 5;
                byte byte1 = 6 + 1;
            }
        }
        int extent = 176;
        // The clip limits drawing to the play area, rows 29 to 182.
        graphics.setClip(0, 29, extent, 154);
        // The tiles repeat every 44 pixels at x offsets 0, 44, 88 and 132, each drawn once on the
        // top edge and once on the bottom edge.
        for(int j = 0; j < extent - 2; j += TILE_SIZE * 5 + 4) {
            graphics.drawImage(backgroundImages2[i], j, 29, 20);
            graphics.drawImage(backgroundImages2[i], j, 172, 20);
        }
    }
}
