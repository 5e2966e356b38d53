// Tests of the start, language, sound prompt, loading screens and the title screen's menus (jobs 1-5, 11-15).
import static org.junit.Assert.*;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.ui.Message;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenusTest {

    static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, BACK = -7;

    static List<String> lines(String name) throws Exception {
        String all = new String(StartAndMenusTest.class.getResourceAsStream(name).readAllBytes(), "UTF-8");
        return Arrays.stream(all.split("\n")).map(s -> s.replace("\\n", "\n")).toList();
    }

    static int cursor() throws Exception {
        return (Byte)Game.get("cursor");
    }

    // A frame before the key, so that a screen's first-frame reset cannot drop it.
    static void press(int key) throws Exception {
        Game.frames(1);
        Game.key(key);
        Game.frames(1);
    }

    static void pick(int row) throws Exception {
        move(row);
        Game.frames(1);
    }

    // The cursor to row (each step waits out the highlight's slide), then fire, not yet read.
    static void move(int row) throws Exception {
        Game.frames(1);
        for (int i = 0; i < 20 && cursor() != row; i++) {
            Game.key(cursor() < row ? DOWN : UP);
            Game.frames(6);
        }
        assertEquals(row, cursor());
        Game.key(FIRE);
    }

    // The frame in which the game ends never returns (its flush waits on the ended display): run it aside.
    static void endingFrame() throws Exception {
        Thread t = new Thread(() -> Game.frames(1));
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 40 && !destroyed(); i++) {
            Thread.sleep(50);
        }
    }

    // The loading step the bar shows in each frame of a loading screen.
    static List<Integer> steps(int state) throws Exception {
        List<Integer> steps = new ArrayList<>();
        while (Game.state() == state && steps.size() < 20) {
            steps.add((int)Game.flags()[12]);
            Game.frames(1);
        }
        return steps;
    }

    static void assertPage(int page) throws Exception {
        List<String> text = lines("/text");
        String[] labels = (String[])Game.get("labels");
        assertEquals(text.subList(page * 136, page * 136 + 136), List.of(labels));
    }

    static boolean destroyed() throws Exception {
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(Game.midlet);
    }

    // Job 1: logo, fade up to full and back, fonts, UI images and boot texts, then the language list.
    @Test
    public void t01_startShowsLogoFadesInAndLoadsBootTexts() throws Exception {
        Game.start();
        assertEquals(0, Game.state());
        assertNotNull(Game.get("logoImage"));
        int top = 0;
        while (Game.state() == 0 && Game.flags()[12] < 40) {
            Game.frames(1);
            top = Math.max(top, (Integer)Game.get("fadeLevel"));
        }
        assertEquals(255, top);
        assertEquals(13, Game.state());
        for (Image i : (Image[])Game.get("iconImages")) {
            assertNotNull(i);
        }
        assertNotNull(Game.get("helpImage"));
        List<String> boot = lines("/boot");
        assertEquals(boot.subList(0, 5), List.of((String[])Game.get("bootTexts")));
        assertEquals(boot.subList(5 + 2 * 7, 5 + 3 * 7), List.of(((String[][])Game.get("bootFrames"))[2]));
    }

    // Jobs 2, 3, 4: first start picks a language and no sound; the bar steps the load; choice stored, that page's labels.
    @Test
    public void t02_firstStartLanguageSoundNoAndLoadingBar() throws Exception {
        Game.frames(1);
        assertEquals((byte)5, Game.get("itemCount"));
        pick(2);
        assertEquals(21, Game.state());
        pick(1);
        assertEquals(1, Game.state());
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), steps(1));
        assertEquals(2, Game.state());
        assertPage(2);
        assertStored(0, "lang", 0, 2);
        assertEquals(false, Game.get("active"));
    }

    // Jobs 2, 4: Options > language reloads the labels; leaving saves through state 20 in steps.
    @Test
    public void t03_optionsLanguageReloadsLabelsAndSaves() throws Exception {
        pick(2);
        assertEquals(14, Game.state());
        pick(3);
        assertEquals(13, Game.state());
        pick(0);
        assertEquals(14, Game.state());
        assertPage(0);
        press(BACK);
        assertEquals(List.of(1, 2, 3), steps(20));
        assertEquals(2, Game.state());
        assertStored(0, "lang", 0, 0);
    }

    // Job 5: eight entries with the descriptor's more-games address, a ninth (continue) once progress is above 0.
    @Test
    public void t05_mainMenuContinueAndMoreGamesEntries() throws Exception {
        Game.frames(1);
        assertEquals(jad().getProperty("GMG-URL"), Game.get("gmgUrl"));
        assertEquals((byte)8, Game.get("itemCount"));
        GameResources.saveInt(1, 3, 1);
        Game.frames(1);
        assertEquals((byte)9, Game.get("itemCount"));
        assertEquals((byte)1, Game.get("charLevel"));
    }

    // Job 11: five help pages by left/right (wrapping), the keys page, up/down scroll.
    @Test
    public void t11_helpPagesAndScroll() throws Exception {
        pick(4);
        assertEquals(3, Game.state());
        Game.frames(1);
        List<List<String>> pages = new ArrayList<>();
        for (int p = 0; p < 5; p++) {
            assertEquals(p, Game.get("counter2"));
            pages.add(List.of((String[])Game.get("menuItems")));
            Game.key(RIGHT);
            Game.frames(2);
        }
        assertEquals(0, Game.get("counter2"));
        assertEquals(5, new HashSet<>(pages).size());
        assertTrue(pages.get(2).contains("^, 2"));
        press(LEFT);
        assertEquals(4, Game.get("counter2"));
        press(DOWN);
        assertEquals(5, Game.get("counter"));
        press(UP);
        assertEquals(0, Game.get("counter"));
        press(BACK);
        assertEquals(2, Game.state());
    }

    // Job 12: about shows the descriptor's name and version, then the about texts.
    @Test
    public void t12_aboutShowsDescriptorNameAndVersion() throws Exception {
        pick(5);
        assertEquals(15, Game.state());
        Game.frames(1);
        String text = String.join("\n", (String[])Game.get("menuItems"));
        String[] labels = (String[])Game.get("labels");
        assertTrue(text.contains(labels[76] + "\nSSS" + labels[77]));
        assertTrue(text.contains(jad().getProperty("MIDlet-Name").toUpperCase()));
        assertTrue(text.contains(jad().getProperty("MIDlet-Version")));
        press(BACK);
        assertEquals(2, Game.state());
    }

    // Job 13: high scores change chapter with left/right, wrapping over four.
    @Test
    public void t13_highScoresChapterByLeftRight() throws Exception {
        pick(6);
        assertEquals(4, Game.state());
        press(RIGHT);
        assertEquals(1, cursor());
        press(LEFT);
        press(LEFT);
        assertEquals(3, cursor());
        press(BACK);
        assertEquals(2, Game.state());
    }

    // Job 15: more games hands the descriptor's address to the phone and the MIDlet ends.
    @Test
    public void t14_moreGamesOpensDescriptorAddressAndEnds() throws Exception {
        List<String> said = new Vector<>();
        Message.addListener((level, title, text, e) -> said.add(text));
        move(8);
        endingFrame();
        for (int i = 0; i < 40 && said.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(said.get(0).endsWith(jad().getProperty("GMG-URL")));
        assertEquals(2, Game.state());
        assertTrue(destroyed());
    }

    // Job 14: exit asks; no goes back, yes ends the MIDlet (on a fresh start, the last one has ended).
    @Test
    public void t15_exitAsksAndYesEnds() throws Exception {
        Game.canvas = null;
        Game.start();
        Game.until(13, 40);
        pick(0);
        pick(0);
        Game.until(2, 20);
        press(BACK);
        assertEquals(17, Game.state());
        press(FIRE);
        assertEquals(2, Game.state());
        press(BACK);
        move(0);
        assertFalse(destroyed());
        endingFrame();
        assertTrue(destroyed());
    }

    static Properties jad() throws Exception {
        Properties p = new Properties();
        p.load(new FileReader("src/main/jad/ballsplitter.jad"));
        return p;
    }

    static void assertStored(int slot, String store, int index, int value) throws Exception {
        assertTrue(GameResources.hasKey(slot, store));
        assertEquals(value, GameResources.getScore(slot, index));
    }
}
