// Stand-in for the game's class_241 (Vec2f); not served, so written here from the mod's calls.
package net.minecraft;

public class class_241 {
    public static final class_241 field_1340 = new class_241(0.0F, 0.0F);
    public final float field_1343;
    public final float field_1342;

    public class_241(float x, float y) {
        this.field_1343 = x;
        this.field_1342 = y;
    }

    public class_241 method_35581() {
        float length = (float) Math.sqrt(this.field_1343 * this.field_1343 + this.field_1342 * this.field_1342);
        return length < 1.0E-5F ? field_1340 : new class_241(this.field_1343 / length, this.field_1342 / length);
    }
}
