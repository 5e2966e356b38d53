// Tests of the rules under the jobs: the settings store, palette and tint images, and text wrapping.
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest {

    /**
     * Reads every pixel as ARGB in row-major order, with the image width as the scan length, so
     * index i is x + y * width.
     */
    static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    // A slot written twice stays one record and reads back whole (ints, bools, negatives).
    @Test
    public void settingsStoreRoundTrip() throws Exception {
        Game.start();
        GameResources.clearSlot(2);
        GameResources.setSlot(1, 9);
        assertFalse(GameResources.hasKey(1, "pang3"));
        GameResources.saveBool(1, 0, true);
        GameResources.saveInt(1, 4, 987654);
        GameResources.setKey(1, "pang3");
        GameResources.saveInt(1, 8, -3);
        GameResources.setKey(1, "pang3");
        GameResources.clearSlot(2);
        GameResources.setSlot(1, 9);
        assertTrue(GameResources.hasKey(1, "pang3"));
        assertTrue(GameResources.getBool(1, 0));
        assertFalse(GameResources.getBool(1, 2));
        assertEquals(987654, GameResources.getScore(1, 4));
        assertEquals(-3, GameResources.getByte(1, 8));
        // Opening the store without creating it and counting one record shows that the second
        // setKey rewrote the same record instead of adding another.
        assertEquals(1, javax.microedition.rms.RecordStore.openRecordStore("pang3", false).getNumRecords());
    }

    // Each pixel takes the .plt colour of its palette index; the tint shifts and clamps each channel.
    @Test
    public void paletteSwapAndTintOnShippedImages() throws Exception {
        Game.start();
        GameResources res = new GameResources(Game.midlet, Game.canvas);
        for (String[] pair : new String[][] {{"/1.png", "/sp2.plt"}, {"/0.png", "/bp3.plt"}, {"/bg0.png", "/pl11.plt"}}) {
            byte[] png = ResourcesTest.class.getResourceAsStream(pair[0]).readAllBytes();
            byte[] plt = ResourcesTest.class.getResourceAsStream(pair[1]).readAllBytes();
            // ISO-8859-1 turns each byte into one char, so the string index is the byte offset; +4
            // skips the chunk tag to the first 3-byte palette entry.
            int plte = new String(png, "ISO-8859-1").indexOf("PLTE") + 4;
            int[] before = pixels(GameResources.loadImage(pair[0]));
            int[] after = pixels(res.loadPaletteImage(pair[0], pair[1]));
            for (int i = 0; i < before.length; i++) {
                int k = 0;
                // Finds the palette index k whose colour equals the pixel, ignoring alpha; where
                // colours repeat, the first match wins.
                while ((before[i] & 0xffffff) != rgb(png, plte + 3 * k)) {
                    k++;
                }
                // The swapped pixel must be entry k of the .plt file, made fully opaque.
                assertEquals(rgb(plt, 3 * k) | 0xff000000, after[i]);
            }
        }
        int[] before = pixels(GameResources.loadImage("/g0.png"));
        int[] after = pixels(res.loadTintedImage("/g0.png", -70, 300, -300, false, false));
        for (int i = 0; i < before.length; i++) {
            int p = before[i];
            // Alpha is kept, red drops by 70 with a floor of 0 (red 50 gives 0), green +300 clamps
            // to 255 (0xff00), and blue -300 clamps to 0.
            assertEquals(p & 0xff000000 | Math.max(0, (p >> 16 & 255) - 70) << 16 | 0xff00, after[i]);
        }
    }

    static int rgb(byte[] b, int p) {
        // Packs three bytes as 0xRRGGBB; the & 255 stops sign extension on bytes above 127.
        return (b[p] & 255) << 16 | (b[p + 1] & 255) << 8 | b[p + 2] & 255;
    }

    // Breaks at line breaks (empty lines kept), greedily between words, inside a too-long word, at most max lines.
    @Test
    public void wrapSplitsAtBreaksBetweenWordsAndStopsAtMax() throws Exception {
        Game.start();
        TextRenderer t = new TextRenderer(1);
        t.addText(0, "f", (byte)1, (byte)3, (byte)12, (short)0, (byte)1);
        assertArrayEquals(new String[] {"one", "", "two three"}, t.wrap("one\n\ntwo three", 1000, 0, 128));
        // A width of exactly "one two" still fits those two words, but adding "three" would not.
        assertArrayEquals(new String[] {"one two", "three", "four"}, t.wrap("one two three four", t.measureWidth("one two", 0), 0, 128));
        // A word wider than the line is cut every four characters, so ten x's give 4, 4 and 2.
        assertArrayEquals(new String[] {"xxxx", "xxxx", "xx"}, t.wrap("xxxxxxxxxx", t.measureWidth("xxxx", 0), 0, 128));
        // With max 2, the third line "c" is dropped.
        assertArrayEquals(new String[] {"a", "b"}, t.wrap("a\nb\nc", 1000, 0, 2));
    }
}
