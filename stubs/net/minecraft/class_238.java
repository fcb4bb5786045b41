// Stand-in for the game's class_238 (Box); not served, so written here from the mod's calls.
package net.minecraft;

public class class_238 {
    public final double field_1323, field_1322, field_1321, field_1320, field_1325, field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    /** expand by x, y, z on each side */
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(this.field_1323 - x, this.field_1322 - y, this.field_1321 - z, this.field_1320 + x, this.field_1325 + y, this.field_1324 + z);
    }

    /** grown slightly on every side (used to draw an outline just off a surface) */
    public class_238 method_1011(double value) {
        return this.method_1014(value);
    }

    /** intersects */
    public boolean method_994(class_238 o) {
        return this.field_1323 < o.field_1320 && this.field_1320 > o.field_1323 && this.field_1322 < o.field_1325 && this.field_1325 > o.field_1322 && this.field_1321 < o.field_1324 && this.field_1324 > o.field_1321;
    }

    /** contains */
    public boolean method_1006(class_243 p) {
        return p.field_1352 >= this.field_1323 && p.field_1352 < this.field_1320 && p.field_1351 >= this.field_1322 && p.field_1351 < this.field_1325 && p.field_1350 >= this.field_1321 && p.field_1350 < this.field_1324;
    }

    /** the squared distance between this box and another (0 when they touch) */
    public double method_71490(class_238 o) {
        double dx = Math.max(0, Math.max(this.field_1323 - o.field_1320, o.field_1323 - this.field_1320));
        double dy = Math.max(0, Math.max(this.field_1322 - o.field_1325, o.field_1322 - this.field_1325));
        double dz = Math.max(0, Math.max(this.field_1321 - o.field_1324, o.field_1321 - this.field_1324));
        return dx * dx + dy * dy + dz * dz;
    }

    /** raycast: the point where the segment from..to first enters this box */
    public java.util.Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] lo = {this.field_1323, this.field_1322, this.field_1321}, hi = {this.field_1320, this.field_1325, this.field_1324};
        double[] a = {from.field_1352, from.field_1351, from.field_1350}, d = {to.field_1352 - a[0], to.field_1351 - a[1], to.field_1350 - a[2]};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (a[i] < lo[i] || a[i] > hi[i]) return java.util.Optional.empty();
                continue;
            }
            double t1 = (lo[i] - a[i]) / d[i], t2 = (hi[i] - a[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return java.util.Optional.empty();
        }
        return java.util.Optional.of(new class_243(a[0] + d[0] * tMin, a[1] + d[1] * tMin, a[2] + d[2] * tMin));
    }

    public double method_17941() {
        return this.field_1324 - this.field_1321;
    }

    /** a box of one block */
    /** a box between two corners */
    public class_238(class_243 a, class_243 b) {
        this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
    }

    public class_238(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
    }

    /** expand on every side */
    public class_238 method_1014(double v) {
        return new class_238(this.field_1323 - v, this.field_1322 - v, this.field_1321 - v, this.field_1320 + v, this.field_1325 + v, this.field_1324 + v);
    }

    /** offset by a block position */
    public class_238 method_996(class_2338 pos) {
        return this.method_997(class_243.method_24954(pos));
    }

    /** offset by a vector */
    public class_238 method_997(class_243 v) {
        return new class_238(this.field_1323 + v.field_1352, this.field_1322 + v.field_1351, this.field_1321 + v.field_1350,
                this.field_1320 + v.field_1352, this.field_1325 + v.field_1351, this.field_1324 + v.field_1350);
    }

    /** getCenter */
    public class_243 method_1005() {
        return new class_243((this.field_1323 + this.field_1320) / 2, (this.field_1322 + this.field_1325) / 2, (this.field_1321 + this.field_1324) / 2);
    }
}
