// Stand-in for the game's class_1109 (PositionedSoundInstance); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    /** Stand-in: the pitch and volume it plays at. */
    public final float pitch, volume;

    public class_1109(class_3414 sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** master: a UI sound, not placed in the world */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, pitch, volume);
    }

    public class_2960 method_4775() {
        return this.sound.comp_3319();
    }

    public double method_4784() {
        return 0;
    }

    public double method_4779() {
        return 0;
    }

    public double method_4778() {
        return 0;
    }
}
