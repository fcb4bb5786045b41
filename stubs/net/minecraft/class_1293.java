// Stand-in for the game's class_1293 (StatusEffectInstance); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return this.type;
    }

    /** isInfinite */
    public boolean method_48559() {
        return this.duration == -1;
    }

    /** isAmbient */
    public boolean method_5591() {
        return false;
    }

    public int method_5584() {
        return this.duration;
    }

    public int method_5578() {
        return this.amplifier;
    }

    /** Stand-in: one tick of the effect; false once it has run out. */
    public boolean tick() {
        return --this.duration > 0;
    }
}
