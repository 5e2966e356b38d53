// Draws the game's text in four font slots, with the phone's system fonts.
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    private Font[] fonts;

    public TextRenderer(int count) {
        fonts = new Font[count];
    }

    // The font images are missing: only the pixel height is kept, to pick a system font size.
    public void addText(int slot, String image, byte a, byte b, byte height, short c, byte d) {
        fonts[slot] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, height < 12 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
    }

    // anchor 1 centres the text in x..x+width, 4 starts it at x, 8 ends it at x
    public void drawText(Graphics g, String text, int x, int y, int width, int anchor, int font) {
        g.setFont(fonts[font]);
        g.drawString(text, anchor == Graphics.HCENTER ? x + width / 2 : x, y, anchor | Graphics.TOP);
    }

    // wrapped to width, one line every lineHeight
    public void drawText(Graphics g, String text, int x, int y, int width, int anchor, int font, int lineHeight, boolean flag) {
        String[] lines = wrap(text, width, font, 128);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + i * lineHeight, width, anchor, font);
        }
    }

    // A line wider than width waits `wait` ticks, scrolls a pixel a tick to its end, rests `rest` ticks, and starts over.
    public void drawScrolling(Graphics g, String text, int x, int y, int width, int anchor, int font, int tick, int wait, int rest) {
        int over = measureWidth(text, font) - width;
        if (over <= 0) {
            drawText(g, text, x, y, width, anchor, font);
            return;
        }
        int shift = tick % (wait + over + rest) - wait;
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, lineHeight(font));
        drawText(g, text, x - (shift < 0 ? 0 : shift > over ? over : shift), y, width, 4, font);
        g.setClip(cx, cy, cw, ch);
    }

    // Lines split at '\n' and between words to fit width (a word wider than width is cut), at most max.
    public String[] wrap(String text, int width, int font, int max) {
        Font f = fonts[font];
        Vector<String> lines = new Vector<>();
        int n = text.length();
        int start = 0;
        while (start < n && lines.size() < max) {
            int end = start;
            int space = -1;
            int w = 0;
            char c;
            while (end < n && (c = text.charAt(end)) != '\n' && (w += f.charWidth(c)) <= width) {
                if (c == ' ')
                    space = end;
                end++;
            }
            if (end < n && text.charAt(end) != '\n' && text.charAt(end) != ' ') {
                if (space > start)
                    end = space;
                else if (end == start)
                    end++;
            }
            lines.addElement(text.substring(start, end));
            start = end < n && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public int wrapCount(String text, int width, int font) {
        return wrap(text, width, font, 128).length;
    }

    public int lineHeight(int font) {
        return fonts[font].getHeight();
    }

    public int measureWidth(String text, int font) {
        return fonts[font].stringWidth(text);
    }
}
