// Tests of the options screen (job 10): each setting, the reset question, the save and a later start.
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    /**
     * 53, 52 and 54 are the phone's 5, 4 and 6 keys as Canvas numbers them; -7 is the code these
     * tests send for back.
     */
    static final int FIRE = 53, LEFT = 52, RIGHT = 54, BACK = -7;

    /**
     * Each setting is checked twice: the canvas field read by reflection and its entry in settings
     * slot 1 (0 sound, 1 volume, 2 vibration). A change that reaches only one of them fails. The
     * (byte) cast makes the expected value a Byte, so it can equal the boxed byte field; a plain
     * int would box to Integer and never be equal.
     */
    static void assertSettings(boolean sound, int volume, boolean vibration) throws Exception {
        assertEquals(sound, Game.get("active"));
        assertEquals((byte)volume, Game.get("level"));
        assertEquals(vibration, Game.get("exitRequested"));
        assertEquals(sound, GameResources.getBool(1, 0));
        assertEquals(volume, GameResources.getScore(1, 1));
        assertEquals(vibration, GameResources.getBool(1, 2));
    }

    // Sound, volume (1..10, fire wraps), vibration; reset asks, no keeps, yes restores the defaults.
    @Test
    public void t1_eachSettingChangesAndResetAsksFirst() throws Exception {
        Game.start();
        Game.until(13, 40);
        StartAndMenusTest.pick(3);
        StartAndMenusTest.pick(0);
        Game.until(2, 20);
        StartAndMenusTest.pick(2);
        // From the menu, state 2, entry 2 leads to state 14, the options screen, whose defaults
        // are sound on, volume 5 and vibration on.
        assertEquals(14, Game.state());
        assertSettings(true, 5, true);
        StartAndMenusTest.pick(0);
        StartAndMenusTest.pick(1);
        // Five steps take the volume from 5 to 10, the top of its range.
        for (int i = 0; i < 5; i++) {
            StartAndMenusTest.press(RIGHT);
        }
        assertEquals((byte)10, Game.get("level"));
        // Fire at 10 wraps the volume to 1. LEFT at 1 must leave it at 1, since the assertion
        // below expects 1.
        StartAndMenusTest.press(FIRE);
        StartAndMenusTest.press(LEFT);
        StartAndMenusTest.pick(2);
        assertSettings(false, 1, false);
        StartAndMenusTest.pick(4);
        // Entry 4 opens the reset question, state 18; fire there answers no and keeps the changed
        // settings.
        assertEquals(18, Game.state());
        StartAndMenusTest.press(FIRE);
        assertEquals(14, Game.state());
        assertSettings(false, 1, false);
        StartAndMenusTest.pick(4);
        // Entry 0 of the question answers yes and restores all three defaults.
        StartAndMenusTest.pick(0);
        assertEquals(14, Game.state());
        assertSettings(true, 5, true);
    }

    // A change saved on leaving (state 20) and the language come back from the stores on a new start.
    @Test
    public void t2_leavingSavesAndALaterStartKeepsSettingAndLanguage() throws Exception {
        // Name order runs this after t1, which left the options screen at the defaults. The two
        // picks must end with volume 6 and vibration off.
        StartAndMenusTest.pick(1);
        StartAndMenusTest.pick(2);
        StartAndMenusTest.press(BACK);
        assertEquals(20, Game.state());
        Game.until(2, 10);
        // Replaces the static slots with fresh arrays of 1 and 9 ints. hasKey then fills them only
        // from the "lang" and "pang3" record stores, not from what the canvas holds in memory.
        GameResources.clearSlot(2);
        GameResources.setSlot(0, 1);
        GameResources.setSlot(1, 9);
        assertTrue(GameResources.hasKey(0, "lang"));
        assertTrue(GameResources.hasKey(1, "pang3"));
        assertEquals(3, GameResources.getScore(0, 0));
        assertEquals(6, GameResources.getScore(1, 1));
        assertFalse(GameResources.getBool(1, 2));
        // A second canvas on the same MIDlet plays a later start. Game.canvas is repointed so that
        // get and until read it. showLogo is called by hand because Game.start stopped the frame
        // loop in run.
        GameCanvas c = new GameCanvas(Game.midlet);
        c.setFullScreenMode(true);
        Display.getDisplay(Game.midlet).setCurrent(c);
        Game.canvas = c;
        c.showLogo(new GameResources(Game.midlet, c));
        // This start reaches the menu through state 1, where t1's start went through state 13.
        Game.until(1, 40);
        Game.until(2, 20);
        assertSettings(true, 6, false);
        assertEquals((byte)3, Game.get("currentPage"));
        StartAndMenusTest.assertPage(3);
    }
}
