// The game's sound: tunes by index, played, stopped and set to a volume.
public interface EffectManager {
    // per tune: channel, resource number, start, loop count (-1 forever, 1 once)
    void setFrames(byte[] channels, byte[] files, byte[] starts, byte[] loops);

    // per tune: level in percent of the volume
    void setDurations(byte[] levels);

    // 0..100
    void setVolume(byte volume);

    // silences every tune and drops the one set for the next tick
    void stopAll();

    void playAnimation(byte index);

    // the tune starts on the next tick
    void setAnimation(byte index);

    void tick();

    // a new stage starts silent
    void reset();
}
