// Stand-in for the game's class_10444 (ItemRenderState) and its class_10445 (a layer); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10444 {
    private class_238 bounds = new class_238(0, 0, 0, 1, 1, 0.0625);
    /** Stand-in: the stack the item model manager set into this state (empty: none). */
    public class_1799 stack = class_1799.field_8037;

    /** Stand-in: the sprite the item model manager gave this state (null: none). */
    public class_1058 particleSprite;

    /** the sprite for particles / flat drawing */
    public class_1058 method_65603(class_5819 random) {
        return this.particleSprite;
    }

    public boolean method_65606() {
        return this.stack.method_7960();
    }

    /** clear */
    public void method_65605() {
        this.stack = class_1799.field_8037;
    }

    public class_238 method_72173() {
        return this.bounds;
    }

    /** Stand-in: the pose the last item was drawn with (any state), so a run can read back how it was placed. */
    public static final org.joml.Matrix4f LAST_POSE = new org.joml.Matrix4f();

    /** render */
    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {
        LAST_POSE.set(matrices.method_23760().method_23761());
    }

    public static class class_10445 {
    }
}
