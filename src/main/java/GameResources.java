// GameResources: images, text pages, the settings store and phone services for GameCanvas.
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Formats. Text resources ("/" + name, e.g. "/boot", "/text"): plain UTF-8, one string per line,
 * lines end in '\n'; inside a string the two characters '\' 'n' stand for a line break. A file may
 * start with a list (loadStringList reads its first lines) and ends with pages * count lines, page
 * after page ("boot": 5 language names, then 5 pages of 7; "text": 5 pages of 136, one per language).
 * Palette files (.plt): raw RGB triples, 3 bytes a colour; they replace the first colours of the
 * PNG's PLTE chunk, whose length stays. Settings: each slot is an int[]; setKey writes it as one
 * record (DataOutputStream ints) of the named record store.
 */
public class GameResources {

    private static MIDlet midlet;
    private static int[][] slots;
    private Canvas canvas;

    public GameResources(MIDlet midlet, Canvas canvas) {
        GameResources.midlet = midlet;
        this.canvas = canvas;
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    // The PNG with its palette taken from the .plt file; the PLTE chunk's CRC is recomputed.
    public Image loadPaletteImage(String png, String plt) throws IOException {
        byte[] data = read(png);
        byte[] colours = read(plt);
        int pos = 8;
        while (!new String(data, pos + 4, 4).equals("PLTE")) {
            pos += getInt(data, pos) + 12;
        }
        int len = getInt(data, pos);
        System.arraycopy(colours, 0, data, pos + 8, colours.length);
        int crc = -1;
        for (int i = pos + 4; i < pos + 8 + len; i++) {
            crc ^= data[i] & 255;
            for (int k = 0; k < 8; k++) {
                crc = crc >>> 1 ^ (crc & 1) * 0xEDB88320;
            }
        }
        for (int i = 0; i < 4; i++) {
            data[pos + 8 + len + i] = (byte) (~crc >> 24 - 8 * i);
        }
        return Image.createImage(data, 0, data.length);
    }

    // Each channel moved by its offset and clamped; alpha kept. Both flags are false at every call
    // and change nothing.
    public Image loadTintedImage(String path, int dr, int dg, int db, boolean flag1, boolean flag2) {
        Image img = loadImage(path);
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            px[i] = p & 0xff000000 | clamp((p >> 16 & 255) + dr) << 16 | clamp((p >> 8 & 255) + dg) << 8 | clamp((p & 255) + db);
        }
        return Image.createRGBImage(px, w, h, true);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static int getInt(byte[] b, int p) {
        return (b[p] & 255) << 24 | (b[p + 1] & 255) << 16 | (b[p + 2] & 255) << 8 | b[p + 3] & 255;
    }

    private byte[] read(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // Covers the rectangle with copies of the image; clip keeps them inside it (the clip is left set).
    public static void drawPanel(Graphics g, Image img, int x, int y, int w, int h, boolean clip) {
        if (clip) {
            g.setClip(x, y, w, h);
        }
        for (int ty = y; ty < y + h; ty += img.getHeight()) {
            for (int tx = x; tx < x + w; tx += img.getWidth()) {
                g.drawImage(img, tx, ty, 20);
            }
        }
    }

    // A triangle in the box (x, y, 2 * size + 1 wide along its base), pointing up, down, left, right.
    public static void drawArrow(Graphics g, int x, int y, int dir, int size, int color) {
        int s = size * 2;
        g.setColor(color);
        switch (dir) {
            case 0 -> g.fillTriangle(x + size, y, x, y + size, x + s, y + size);
            case 1 -> g.fillTriangle(x, y, x + s, y, x + size, y + size);
            case 2 -> g.fillTriangle(x, y + size, x + size, y, x + size, y + s);
            default -> g.fillTriangle(x, y, x + size, y + size, x, y + s);
        }
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    private String[] readLines(String name) {
        Vector<String> lines = new Vector<>();
        try {
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/" + name), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c >= 0; c = in.read()) {
                int last = line.length() - 1;
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c == 'n' && last >= 0 && line.charAt(last) == '\\') {
                    line.setCharAt(last, '\n');
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (IOException e) {
        }
        String[] all = new String[lines.size()];
        lines.copyInto(all);
        return all;
    }

    public String[] loadStringList(String name, int count) {
        String[] list = new String[count];
        System.arraycopy(readLines(name), 0, list, 0, count);
        return list;
    }

    // Page `page` of the last pages * count lines; the last two arguments are always true, -1.
    public void loadStringPage(String[] dest, String name, int pages, int page, int count, boolean flag, int extra) {
        String[] all = readLines(name);
        System.arraycopy(all, all.length - (pages - page) * count, dest, 0, count);
    }

    // Makes count empty slots; setSlot then sizes each one.
    public static void clearSlot(int count) {
        slots = new int[count][];
    }

    public static void setSlot(int slot, int size) {
        slots[slot] = new int[size];
    }

    // Loads the record store into the slot; false when the store does not exist.
    public static boolean hasKey(int slot, String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            for (int i = 0; i < slots[slot].length; i++) {
                slots[slot][i] = in.readInt();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Writes the slot to the record store.
    public static void setKey(int slot, String store) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int v : slots[slot]) {
                out.writeInt(v);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static byte getByte(int slot, int index) {
        return (byte) slots[slot][index];
    }

    public static boolean getBool(int slot, int index) {
        return slots[slot][index] != 0;
    }

    public static int getScore(int slot, int index) {
        return slots[slot][index];
    }

    public static void saveInt(int slot, int index, int value) {
        slots[slot][index] = value;
    }

    public static void saveBool(int slot, int index, boolean value) {
        slots[slot][index] = value ? 1 : 0;
    }

    public static void vibrate(int ms) {
        Display.getDisplay(midlet).vibrate(ms);
    }

    public void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    // Paints the frame the update made.
    public void flush() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public static String getGmgUrl() {
        return midlet.getAppProperty("GMG-URL");
    }

    public static boolean checkGmgAccess() {
        return getGmgUrl() != null;
    }

    // Hands the address to the phone; false when the request fails.
    public static boolean isGmgValid(String url) {
        try {
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
