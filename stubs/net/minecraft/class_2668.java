// Stand-in for the game's class_2668 (GameStateChangeS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2668 implements class_2596<Object> {
    /** Reason */
    public static final class class_5402 {
    }

    public static final class_5402 field_25646 = new class_5402();
    public static final class_5402 field_25647 = new class_5402();
    public static final class_5402 field_25652 = new class_5402();
    public static final class_5402 field_25653 = new class_5402();

    private final class_5402 reason;
    private final float value;

    public class_2668(class_5402 reason, float value) {
        this.reason = reason;
        this.value = value;
    }

    /** getReason */
    public class_5402 method_11491() {
        return this.reason;
    }

    /** getValue */
    public float method_11492() {
        return this.value;
    }
}
