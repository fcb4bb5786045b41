// Stand-in for the game's class_243 (Vec3d); not served, so written here from the mod's calls.
package net.minecraft;

/**
 * Unlike the game's Vec3d, which compares coordinates in equals and hashCode, this stub keeps
 * Object identity, so two vectors with equal coordinates are not equal.
 */
public class class_243 {
    public static final class_243 field_1353 = new class_243(0, 0, 0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    /** ofCenter */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** squaredDistanceTo */
    public double method_1025(class_243 other) {
        double dx = this.field_1352 - other.field_1352, dy = this.field_1351 - other.field_1351, dz = this.field_1350 - other.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243 method_1020(class_243 other) {
        return new class_243(this.field_1352 - other.field_1352, this.field_1351 - other.field_1351, this.field_1350 - other.field_1350);
    }

    public class_243 method_1019(class_243 other) {
        return new class_243(this.field_1352 + other.field_1352, this.field_1351 + other.field_1351, this.field_1350 + other.field_1350);
    }

    public class_243 method_1021(double factor) {
        return new class_243(this.field_1352 * factor, this.field_1351 * factor, this.field_1350 * factor);
    }

    public double method_1033() {
        return Math.sqrt(this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350);
    }

    /** add */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(this.field_1352 + x, this.field_1351 + y, this.field_1350 + z);
    }

    public double method_1022(class_243 other) {
        return this.method_1020(other).method_1033();
    }

    /** normalize */
    public class_243 method_1029() {
        double len = this.method_1033();
        return len < 1.0E-5 ? field_1353 : new class_243(this.field_1352 / len, this.field_1351 / len, this.field_1350 / len);
    }

    /** crossProduct */
    public class_243 method_1036(class_243 o) {
        return new class_243(this.field_1351 * o.field_1350 - this.field_1350 * o.field_1351, this.field_1350 * o.field_1352 - this.field_1352 * o.field_1350,
                this.field_1352 * o.field_1351 - this.field_1351 * o.field_1352);
    }

    /** of a block position's corner */
    public static class_243 method_24954(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** lengthSquared */
    public double method_1027() {
        return this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350;
    }

    /** getY */
    public double method_10214() {
        return this.field_1351;
    }
}
