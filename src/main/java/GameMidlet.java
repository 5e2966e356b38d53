// The MIDlet: shows the canvas full screen, runs its frame loop and ends the program.
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {

    /** Milliseconds a frame lasts. */
    private static final int FRAME_TIME = 80;

    private GameCanvas canvas;
    private GameResources platform;
    private volatile boolean alive;

    protected void startApp() {
        if (canvas != null) {
            canvas.unpause();
            return;
        }
        canvas = new GameCanvas(this);
        canvas.setFullScreenMode(true);
        platform = new GameResources(this, canvas);
        Display.getDisplay(this).setCurrent(canvas);
        alive = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
        canvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        alive = false;
    }

    /** Ends the program; the canvas calls it on exit. */
    public void shutdown() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        canvas.showLogo(platform);
        while (alive) {
            long start = System.currentTimeMillis();
            canvas.update();
            long left = FRAME_TIME - (System.currentTimeMillis() - start);
            if (left > 0) {
                platform.delay((int)left);
            }
        }
    }
}
