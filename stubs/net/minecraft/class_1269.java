// Stand-in for the game's class_1269 (ActionResult); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1269 {
    public static final class_1269 field_5811 = new class_1269(false);
    public static final class_1269 field_5814 = new class_1269(false);
    public static final class_1269 field_21466 = new class_1269(true);
    private final boolean accepted;

    private class_1269(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean method_23665() {
        return this.accepted;
    }
}
