// Play tests: new game and continue, play in both modes and game over, driven by keys and frames.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each test continues from the state the previous one left, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, BACK = -7;
    static GameCanvas c;
    static byte[] f;
    static short[][] o;
    static int[] sc;

    @BeforeClass
    public static void boot() throws Exception {
        c = Game.toMenu();
        f = Game.flags();
        o = (short[][])Game.get("objects");
        sc = (int[])Game.get("scores");
    }

    static void press(int key) {
        Game.key(key);
        Game.frames(6);
    }

    /**
     * Two extra frames after the state is reached, as Game.toMenu and PauseTest.play also step
     * before their first key.
     */
    static void to(int state, int limit) throws Exception {
        Game.until(state, limit);
        Game.frames(2);
    }

    /**
     * Unlike Game.key, the key stays down for the given frames.
     */
    static void hold(int key, int frames) {
        c.keyPressed(key);
        Game.frames(frames);
        c.keyReleased(key);
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(c, value);
    }

    /**
     * Only flags 11 and 13 are asserted, so flag 12 may still differ from 4 when the 60 frames run
     * out.
     */
    static void ready() throws Exception {
        for (int i = 0; i < 60 && !(f[11] == 7 && f[12] == 4 && f[13] == 3); i++) {
            Game.frames(1);
        }
        assertTrue("in play", f[11] == 7 && f[13] == 3);
    }

    /**
     * Object rows 1..69; row 0 is the one the arrow keys move, and it is not counted.
     */
    static int count(int minType, int maxType) {
        int n = 0;
        for (int i = 1; i < 70; i++) {
            n += o[i][0] >= minType && o[i][0] <= maxType ? 1 : 0;
        }
        return n;
    }

    /**
     * Clears rows 1..68 and puts one ball in row 69, centred under row 0 shifted by 16. For x 80
     * and objectTypes[type][4] of 20, x is 80 + 16 - 10 = 86. Both y entries become the player's y
     * minus dy. The animTable index is set to the middle of table 1; a length of 10 gives 4.
     * freezeTimer 30 holds it in place at first.
     */
    static void ballAbove(int type, int dy) throws Exception {
        for (int i = 1; i < 69; i++) {
            o[i][0] = 0;
        }
        o[69][0] = (short)type;
        o[69][1] = (short)(o[0][1] + 16 - ((byte[][])Game.get("objectTypes"))[type][4] / 2);
        o[69][2] = o[69][3] = (short)(o[0][2] - dy);
        o[69][4] = (short)(((short[][])Game.get("animTable"))[1].length / 2 - 1);
        o[69][5] = 1;
        o[69][6] = 0;
        set("freezeTimer", 30);
    }

    static void die() throws Exception {
        ballAbove(1, 20);
        set("freezeTimer", 0);
        for (int i = 0; i < 15 && f[41] == 0; i++) {
            Game.frames(1);
        }
        assertTrue("hit", f[41] > 0);
    }

    /**
     * Flag 28 at 1 makes this the stage's last hit, since each split lowers it by one
     * (b_playMode0). sc[10] sets the time left. The expected bonuses below, 500 for 10 and 250 for
     * 5, are 50 per unit.
     */
    static void clearStage(int time) throws Exception {
        ballAbove(9, 40);
        f[28] = 1;
        sc[10] = time;
        hold(FIRE, 1);
        for (int i = 0; i < 20 && f[13] != 6; i++) {
            Game.frames(1);
        }
        assertEquals("stage clear", 6, f[13]);
    }

    /**
     * Ints of record 1 in "pang3", four bytes each, in the order setKey writes them with
     * DataOutputStream.
     */
    static int stored(int index) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("pang3", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        in.skip(index * 4);
        return in.readInt();
    }

    // Job 6: new game asks before progress is cleared; continue and the stage reel within progress.
    @Test
    public void a_newGameAndContinue() throws Exception {
        press(FIRE);
        assertEquals(12, Game.state());
        press(BACK);
        to(2, 5);
        // Progress is written straight into slot 1 entry 3, so the next fire finds saved progress
        // and asks (state 19); fire there answers no and keeps it.
        GameResources.saveInt(1, 3, 3);
        Game.frames(2);
        press(FIRE);
        assertEquals(19, Game.state());
        press(FIRE);
        to(2, 5);
        assertEquals(3, GameResources.getByte(1, 3));
        press(DOWN);
        press(FIRE);
        assertEquals(12, Game.state());
        press(DOWN);
        press(FIRE);
        to(6, 30);
        assertEquals(1, ((Byte)Game.get("chapter")).intValue());
        // The reel starts at stage 3. LEFT goes down to 1, and RIGHT stops at 3, the stored
        // progress.
        assertEquals(3, f[17]);
        press(LEFT);
        press(LEFT);
        assertEquals(1, f[17]);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(3, f[17]);
        press(BACK);
        assertEquals(12, Game.state());
        press(BACK);
        to(2, 5);
        press(UP);
        press(FIRE);
        assertEquals(19, Game.state());
        press(UP);
        press(FIRE);
        assertEquals(12, Game.state());
        // UP then fire answers yes: flag 18 and the stored progress both become 0, so RIGHT on the
        // reel stays at stage 0.
        assertEquals(0, f[18]);
        assertEquals(0, GameResources.getByte(1, 3));
        press(FIRE);
        to(6, 30);
        press(RIGHT);
        assertEquals(0, f[17]);
        press(FIRE);
        to(7, 30);
        ready();
        assertEquals(0, f[14]);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    // Job 7: the play screen's status bar, footer and map tiles, then walk, slide, fire, split, death, clear, climb, the ending.
    @Test
    public void b_playMode0() throws Exception {
        // The 176 x 208 screen. The footer's row 17 appears at screen row 200, so the footer
        // starts at 183.
        Image screen = Image.createImage(176, 208);
        c.paint(screen.getGraphics());
        assertEquals(pixel(((Image[])Game.get("iconImages"))[0], 130, 1), pixel(screen, 130, 1));
        assertEquals(pixel((Image)Game.get("footerImage"), 4, 17), pixel(screen, 4, 200));
        Image tiles = ((Image[])Game.get("charImages"))[0];
        boolean tileShown = false;
        for (byte[] tile : (byte[][])Game.get("rowBuffer")) {
            if (tile[0] != ' ' && tile[0] != 22) {
                // A rowBuffer entry holds a character, a column and a row; ' ' and 22 are skipped.
                // Pixel 3,3 of the 6-pixel tile is checked at screen (col * 6 + 1, row * 6 + 37).
                // Column 2, row 3, character 5 compares screen (13, 55) with tile pixel (33, 3).
                tileShown |= pixel(screen, tile[1] * 6 + 1, tile[2] * 6 + 37) == pixel(tiles, (tile[0] & 255) * 6 + 3, 3);
            }
        }
        assertTrue(tileShown);
        int x = o[0][1], time = sc[10];
        hold(RIGHT, 3);
        assertTrue(o[0][1] > x);
        x = o[0][1];
        hold(LEFT, 3);
        assertTrue(o[0][1] < x);
        Game.frames(4);
        // Four more frames lower the time by one.
        assertEquals(time - 1, sc[10]);
        byte[] map = (byte[])Game.get("mapData");
        for (int i = 1; i < 70; i++) {
            o[i][0] = 0;
        }
        for (int i = 690; i < 720; i++) {
            // Map entries 690..719 alternate 24 and 25. After walking, 5 frames without a key must
            // still move the player 12 pixels.
            map[i] = (byte)(24 + i % 2);
        }
        hold(RIGHT, 3);
        x = o[0][1];
        Game.frames(5);
        assertEquals("slide on a slippery floor", x + 12, o[0][1]);
        ballAbove(1, 62);
        int score = sc[11], weight = f[28], lives = f[21];
        hold(FIRE, 1);
        Game.frames(5);
        // One shot splits the type 1 ball into two objects of type 3 or 4, adds 10 points and
        // lowers flag 28 by one.
        assertEquals(2, count(3, 4));
        assertEquals(score + 10, sc[11]);
        assertEquals(weight - 1, f[28]);
        die();
        for (int i = 0; i < 80 && f[12] == 4; i++) {
            Game.frames(1);
        }
        ready();
        assertEquals(lives - 1, f[21]);
        // After the death, one life is gone and flag 28 is back to its value at the start of the
        // stage.
        assertEquals(weight, f[28]);
        score = sc[11];
        clearStage(10);
        to(6, 80);
        assertEquals(score + 50 + 500, sc[11]);
        assertEquals(1, f[17]);
        // Clearing stage 0 stores progress 1 at entry 3 and the score at entry 4.
        assertEquals(1, stored(3));
        assertEquals(sc[11], stored(4));
        press(FIRE);
        to(7, 30);
        ready();
        set("freezeTimer", 100);
        c.keyPressed(LEFT);
        for (int i = 0; i < 10 && o[0][1] > 52; i++) {
            Game.frames(1);
        }
        c.keyReleased(LEFT);
        hold(UP, 3);
        assertEquals(2, f[27]);
        assertTrue(o[0][2] < 152);
        f[17] = 39;
        score = sc[11];
        lives = f[21];
        clearStage(5);
        Game.until(9, 150);
        // Stage 39 cleared ends the game in state 9 with 50000 plus 10000 for each life left, on
        // top of the hit and time points.
        assertEquals(score + 50 + 250 + 50000 + lives * 10000, sc[11]);
    }

    // Job 8: pieces keep falling, 17 hits raise the level, the bonus round after level 19, the high score kept.
    @Test
    public void c_playMode1() throws Exception {
        Game.frames(20);
        press(FIRE);
        to(2, 30);
        press(DOWN);
        press(FIRE);
        // The second menu entry starts mode 1, flag 14 at 1, from stage 0 with no score and 3
        // lives.
        assertEquals(1, f[14]);
        press(FIRE);
        to(7, 40);
        ready();
        assertEquals(0, f[17]);
        assertEquals(0, sc[11]);
        assertEquals(3, f[21]);
        boolean[] busy = (boolean[])Game.get("busy");
        busy[0] = true;
        Game.frames(60);
        assertTrue(count(1, 50) >= 2);
        busy[0] = false;
        // Flag 29 at 16 makes the next hit the 17th: the level rises and the count returns to 0.
        f[29] = 16;
        ballAbove(3, 62);
        hold(FIRE, 1);
        Game.frames(5);
        assertEquals(1, f[17]);
        assertEquals(0, f[29]);
        f[17] = 18;
        f[29] = 16;
        ballAbove(3, 62);
        hold(FIRE, 1);
        Game.frames(30);
        // A hit at level 18 clears it (flag 13 at 6). Next comes the bonus round, flag 44, holding
        // three type 1 objects.
        assertEquals(6, f[13]);
        hold(FIRE, 2);
        for (int i = 0; i < 30 && f[44] == 0; i++) {
            Game.frames(1);
        }
        ready();
        assertEquals(1, f[44]);
        assertEquals(19, f[17]);
        assertEquals(3, count(1, 1));
        int lives = f[21], score = sc[11];
        hold(FIRE, 1);
        for (int i = 0; i < 15 && f[42] == 0; i++) {
            Game.frames(1);
        }
        // A bonus hit gives either an extra life or at least 5000 points.
        assertTrue(f[21] == lives + 1 || sc[11] >= score + 5000);
        for (int i = 0; i < 80 && f[17] != 20; i++) {
            Game.frames(1);
        }
        ready();
        assertEquals(20, f[17]);
        assertEquals(0, f[44]);
        assertTrue(sc[14] > 0);
        // After the bonus round, level 20 starts and the high score sc[14] is stored as int 6.
        assertEquals(sc[14], stored(6));
    }

    // Job 16: game over; mode 1 saves the high score and leads to the title, mode 0 clears the score, back to the reel.
    @Test
    public void d_gameOver() throws Exception {
        ballAbove(3, 62);
        hold(FIRE, 1);
        Game.frames(5);
        // In mode 1 the high score follows the score as it rises.
        assertEquals(sc[11], sc[14]);
        f[21] = 0;
        die();
        Game.until(9, 150);
        assertEquals(sc[14], stored(6));
        Game.frames(20);
        press(FIRE);
        to(2, 30);
        press(UP);
        press(FIRE);
        press(FIRE);
        to(6, 30);
        press(FIRE);
        to(7, 30);
        ready();
        assertEquals(0, f[14]);
        assertTrue(sc[11] > 0);
        f[21] = 0;
        die();
        // In mode 0 a game over returns to the reel, state 6, with the score and slot 1 entry 4
        // cleared.
        Game.until(6, 150);
        assertEquals(0, sc[11]);
        assertEquals(0, GameResources.getScore(1, 4));
    }
}
