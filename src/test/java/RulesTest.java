// Rule tests: collision boxes, splitting and scoring, extra lives and the key table, called on the real canvas.
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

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
        for (int i = 0; i < 60 && f[11] != 7; i++) {
            Game.key(53);
            Game.frames(3);
        }
        Game.until(7, 30);
        Game.frames(8);
    }

    static int call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object r = m.invoke(c, args);
                return r == null ? 0 : (Integer)r;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void place(int slot, int type, int x, int y) {
        o[slot][0] = (short)type;
        o[slot][1] = (short)x;
        o[slot][2] = (short)y;
    }

    static int hit(int type) throws Exception {
        for (int i = 1; i < 70; i++) {
            o[i][0] = 0;
        }
        place(1, type, 80, 60);
        o[1][6] = 0;
        f[28] = 100;
        sc[11] = 0;
        call("updateObject", 1, 0);
        return sc[11];
    }

    static int pieces() {
        int n = 0;
        for (int i = 1; i < 70; i++) {
            n += o[i][0] >= 1 && o[i][0] <= 50 ? 1 : 0;
        }
        return n;
    }

    // Rule: boxes overlap only inside; the player's fixed 16x16 box; diagonal 128 steps down-right, 129 down-left.
    @Test
    public void collision() throws Exception {
        place(0, o[0][0], 100, 100);
        place(1, 9, 106, 114);
        assertEquals(1, call("checkCollision", 0, 1));
        place(1, 9, 102, 114);
        assertEquals(0, call("checkCollision", 0, 1));
        place(1, 9, 124, 130);
        assertEquals(0, call("checkCollision", 0, 1));
        place(2, 3, 50, 50);
        place(1, 9, 74, 74);
        assertEquals(1, call("checkCollision", 2, 1));
        place(1, 9, 76, 76);
        assertEquals(0, call("checkCollision", 2, 1));
        place(2, 128, 50, 50);
        o[2][4] = 100;
        place(1, 9, 70, 88);
        assertEquals(1, call("checkCollision", 2, 1));
        place(2, 129, 50, 50);
        assertEquals(0, call("checkCollision", 2, 1));
    }

    // Rule: a hit ball splits into its two smaller children, scored by size; the smallest only pops.
    @Test
    public void split() throws Exception {
        f[14] = 0;
        f[44] = 0;
        f[38] = 0;
        assertEquals(10, hit(1));
        assertEquals(99, f[28]);
        assertEquals(4, o[2][0]);
        assertEquals(80, o[2][1]);
        assertEquals(68, o[2][2]);
        assertEquals(3, o[3][0]);
        assertEquals(96, o[3][1]);
        assertEquals(68, o[3][2]);
        assertEquals(2, pieces());
        int[] types = {3, 5, 7, 9};
        for (int i = 0; i < 4; i++) {
            f[38] = 0;
            assertEquals(20 + i * 10, hit(types[i]));
            assertEquals(i < 3 ? 2 : 0, pieces());
        }
    }

    // Rule: hits on same-size pieces in a row pay a rising chain bonus; another size or a dynamite hit starts again.
    @Test
    public void chain() throws Exception {
        f[14] = 0;
        f[44] = 0;
        f[38] = 0;
        int[] paid = {40, 100, 200, 400, 400};
        for (int p : paid) {
            assertEquals(p, hit(7));
        }
        assertEquals(50, hit(9));
        assertEquals(100, hit(9));
        hit(7);
        place(1, 5, 80, 60);
        call("updateObject", 1, 1);
        assertEquals(40, hit(7));
    }

    // Rule: an extra life at each score threshold (25000, 50000, 80000 ... 999999), at most 9 lives.
    @Test
    public void extraLives() throws Exception {
        assertEquals(25000, sc[13]);
        f[21] = 2;
        sc[11] = 24999;
        call("raiseDifficulty");
        assertEquals(2, f[21]);
        sc[11] = 25000;
        call("raiseDifficulty");
        assertEquals(3, f[21]);
        assertEquals(50000, sc[13]);
        sc[11] = 65000;
        call("raiseDifficulty");
        assertEquals(4, f[21]);
        assertEquals(80000, sc[13]);
        int[] next = {120000, 160000, 200000, 300000, 400000, 600000, 800000, 999999, 1000000};
        for (int t : next) {
            sc[11] = sc[13];
            call("raiseDifficulty");
            assertEquals(t, sc[13]);
        }
        assertEquals(9, f[21]);
    }

    // Rule: the key table maps digits, arrows and soft keys to actions; other codes pass unchanged and set no bit.
    @Test
    public void keyTable() throws Exception {
        int[][] table = {{53, 8}, {-5, 8}, {50, 1}, {-1, 1}, {56, 6}, {-2, 6}, {52, 2}, {-3, 2}, {54, 5}, {-4, 5},
            {-6, 20}, {-7, 21}, {35, 35}, {-8, -8}};
        for (int[] k : table) {
            assertEquals(k[1], call("mapKeyCode", k[0]));
        }
        long[] bits = (long[])Game.get("flagBits");
        bits[0] = 0;
        c.keyPressed(-8);
        assertEquals(0, bits[0]);
    }

    // Rule: held keys: a press sets the action bit, a release clears it only in play; checkFlag reads and clears.
    @Test
    public void heldKeys() throws Exception {
        long[] bits = (long[])Game.get("flagBits");
        bits[0] = 0;
        c.keyPressed(54);
        c.keyPressed(-7);
        assertEquals(1L << 5 | 1L << 21, bits[0]);
        assertEquals(1, call("checkFlag", 5, false));
        assertEquals(1, call("checkFlag", 21, true));
        assertEquals(0, call("checkFlag", 21, false));
        assertEquals(1L << 5, bits[0]);
        c.keyReleased(54);
        assertEquals(0, bits[0]);
        f[19] = 1;
        c.keyPressed(53);
        c.keyReleased(53);
        f[19] = 0;
        assertEquals(1L << 8, bits[0]);
        bits[0] = 1;
        assertEquals(0, call("checkFlag", 0, false));
    }
}
