// Pause tests: the pause menu in play (right soft key) and losing focus, driven by keys and frames.
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs a_pauseMenu before b_focus. a_pauseMenu ends at the menu, so b_focus starts a
 * game again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    static final int FIRE = 53, UP = 50, DOWN = 56, BACK = -7;
    static GameCanvas c;
    static byte[] f;
    /**
     * o and sc are the canvas's own arrays, so they show each frame's live values without being
     * read again.
     */
    static short[][] o;
    static int[] sc;

    @BeforeClass
    public static void boot() throws Exception {
        c = Game.toMenu();
        f = Game.flags();
        o = (short[][])Game.get("objects");
        sc = (int[])Game.get("scores");
        ((boolean[])Game.get("busy"))[0] = true;
        play();
    }

    static void press(int key) {
        Game.key(key);
        Game.frames(6);
    }

    static void play() throws Exception {
        // From the menu, two fires reach state 6 and one more starts the stage. The loop waits
        // until flags 11, 12 and 13 read 7, 4 and 3, which PlayTest.ready treats as play.
        Game.until(2, 30);
        Game.frames(2);
        press(FIRE);
        press(FIRE);
        Game.until(6, 30);
        Game.frames(2);
        press(FIRE);
        for (int i = 0; i < 60 && !(f[11] == 7 && f[12] == 4 && f[13] == 3); i++) {
            Game.frames(1);
        }
        assertEquals(3, f[13]);
    }

    /**
     * Play counts as running when object 69's x or sc[10] changes over 10 frames; a paused game
     * must change neither.
     */
    static boolean running() {
        int x = o[69][1], time = sc[10];
        Game.frames(10);
        return o[69][1] != x || sc[10] != time;
    }

    /**
     * BACK stays down across one frame, so update sees it pressed; Game.key would release it
     * before any frame ran.
     */
    static void pause() {
        c.keyPressed(BACK);
        Game.frames(1);
        c.keyReleased(BACK);
    }

    /**
     * The entry's index is the number of DOWN steps from the top of the pause menu.
     */
    static void choose(int entry) {
        pause();
        for (int k = 0; k < entry; k++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * The first BACK returns from the opened screen to the pause menu, state 7 with flag 19 at 1,
     * with the cursor on the entry left. The second BACK closes the menu.
     */
    static void backToPauseMenu(int entry) throws Exception {
        press(BACK);
        assertEquals(7, Game.state());
        assertEquals(1, f[19]);
        assertEquals(entry, ((Byte)Game.get("cursor")).intValue());
        press(BACK);
        assertEquals(0, f[19]);
    }

    // Job 9: right soft key opens the pause menu: continue, options, help, restart asks, quit asks.
    @Test
    public void a_pauseMenu() throws Exception {
        pause();
        assertEquals(1, f[19]);
        assertFalse(running());
        press(FIRE);
        assertEquals(0, f[19]);
        assertTrue(running());
        choose(1);
        assertEquals(14, Game.state());
        backToPauseMenu(1);
        choose(2);
        assertEquals(3, Game.state());
        backToPauseMenu(2);
        choose(3);
        // Flag 19 is 2 for the restart question and 3 for the quit question. Fire answers no and
        // returns to the menu with the cursor on that entry.
        assertEquals(2, f[19]);
        press(FIRE);
        assertEquals(3, ((Byte)Game.get("cursor")).intValue());
        press(BACK);
        choose(4);
        assertEquals(3, f[19]);
        press(FIRE);
        assertEquals(4, ((Byte)Game.get("cursor")).intValue());
        press(BACK);
        assertEquals(0, f[19]);
        // UP moves to the other answer of the restart question; accepting it must reach the menu,
        // state 2, within 40 frames.
        choose(3);
        press(UP);
        press(FIRE);
        Game.until(2, 40);
    }

    // Job 9: losing focus (pauseApp) opens the pause menu and stops play; startApp resumes.
    @Test
    public void b_focus() throws Exception {
        play();
        // As the platform would on focus loss. Since the canvas exists, startApp only calls
        // unpause, and the pause menu stays until fire picks continue.
        Game.midlet.pauseApp();
        assertEquals(1, f[19]);
        assertFalse(running());
        Game.midlet.startApp();
        press(FIRE);
        assertEquals(0, f[19]);
        assertTrue(running());
    }
}
