// Stand-in for the game's class_630 (ModelPart); not served, so written here from the mod's calls.
package net.minecraft;

public class class_630 {
    /** pivot x, y, z (model pixels) */
    public float field_3657, field_3656, field_3655;
    /** yaw (radians) */
    public float field_3675;

    /** applyTransform: moves to the pivot (in blocks) and turns by the part's yaw */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(this.field_3657 / 16.0F, this.field_3656 / 16.0F, this.field_3655 / 16.0F);
        if (this.field_3675 != 0.0F) matrices.method_22907(new org.joml.Quaternionf().rotationY(this.field_3675));
    }
}
