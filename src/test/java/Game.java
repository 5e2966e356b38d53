// Test harness: starts GameMidlet under MicroEmulator with no window, then steps its frames by hand.
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class Game {

    static GameMidlet midlet;
    static GameCanvas canvas;

    /** Starts the program once per test JVM, the way its README does, and stops its frame loop. */
    static GameCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet",
            "--propertiesjad", "src/main/jad/ballsplitter.jad"});
        for (int i = 0; i < 100 && canvas == null; i++) {
            Thread.sleep(50);
            midlet = (GameMidlet)MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                canvas = (GameCanvas)Display.getDisplay(midlet).getCurrent();
            }
        }
        midlet.destroyApp(true);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("GameMidlet") && e.getMethodName().equals("run")) {
                    t.join();
                }
            }
        }
        return canvas;
    }

    /** A first start up to the main menu: the first language, sound off. */
    static GameCanvas toMenu() throws Exception {
        start();
        until(13, 40);
        for (int key : new int[] {53, 56, 53}) {
            key(key);
            frames(6);
        }
        until(2, 30);
        frames(2);
        return canvas;
    }

    /** One frame of the loop GameMidlet runs: update, whose flush paints. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.update();
        }
    }

    /** A key pressed and released, as the phone sends it. */
    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static byte[] flags() throws Exception {
        return (byte[])get("gameFlags");
    }

    static int state() throws Exception {
        return flags()[11];
    }

    /** Steps frames until the state is reached; fails after limit frames. */
    static void until(int state, int limit) throws Exception {
        for (int i = 0; i < limit && state() != state; i++) {
            frames(1);
        }
        if (state() != state) {
            throw new AssertionError("state " + state() + " instead of " + state);
        }
    }
}
