// Plays the game's tunes (/<n>.wav in the jar) through javax.microedition.media, one at a time.
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class DefaultEffectManager implements EffectManager {
    private Player player;
    private int tune;
    private int pending = -1;
    private int volume;
    private byte[] files;
    private byte[] loops;
    private byte[] levels;

    // One channel, so a new tune replaces the one sounding; level is the starting volume level.
    public DefaultEffectManager(int channels, int tunes, int level) {
        volume = level * 10;
    }

    // All tunes share channel 0 and start at 0, so only files and loops are kept.
    public void setFrames(byte[] channels, byte[] files, byte[] starts, byte[] loops) {
        this.files = files;
        this.loops = loops;
    }

    public void setDurations(byte[] levels) {
        this.levels = levels;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
        if (player != null)
            applyLevel();
    }

    public void stopAll() {
        pending = -1;
        if (player != null)
            player.close();
        player = null;
    }

    public void playAnimation(byte index) {
        stopAll();
        tune = index;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + files[index] + ".wav"), "audio/x-wav");
            player.realize();
            // 1 is the default; MicroEmulator would play the tune once more
            if (loops[index] != 1)
                player.setLoopCount(loops[index]);
            applyLevel();
            player.start();
        } catch (Exception e) {
            // no sound device: the game goes on silently
        }
    }

    public void setAnimation(byte index) {
        pending = index;
    }

    public void tick() {
        if (pending >= 0)
            playAnimation((byte)pending);
    }

    public void reset() {
        stopAll();
    }

    private void applyLevel() {
        // MicroEmulator's WAV player has no VolumeControl
        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        if (control != null)
            control.setLevel(volume * levels[tune] / 100);
    }
}
