// What the MIDlet calls on its canvas: the logo, the frames, and losing and regaining focus.
public interface GameCallback {

    void showLogo(GameResources platform);

    void update();

    void pauseGame();

    void unpause();
}
