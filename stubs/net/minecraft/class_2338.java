// Stand-in for the game's class_2338 (BlockPos); not served, so written here from the mod's calls.
package net.minecraft;

/**
 * Holds three integer block coordinates with offset, packing and box-iteration helpers, and
 * class_2339 overwrites the same fields in place.
 */
public class class_2338 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    /** offset by one block in a direction */
    public class_2338 method_10093(class_2350 direction) {
        return switch (direction) {
            case field_11033 -> new class_2338(this.x, this.y - 1, this.z);
            case field_11036 -> new class_2338(this.x, this.y + 1, this.z);
            case field_11043 -> new class_2338(this.x, this.y, this.z - 1);
            case field_11035 -> new class_2338(this.x, this.y, this.z + 1);
            case field_11039 -> new class_2338(this.x - 1, this.y, this.z);
            case field_11034 -> new class_2338(this.x + 1, this.y, this.z);
        };
    }
    private int x, y, z;

    /** add */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(this.x + dx, this.y + dy, this.z + dz);
    }

    /** toImmutable */
    public class_2338 method_10062() {
        return new class_2338(this.x, this.y, this.z);
    }

    /** Mutable: a position that is set in place */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        /** set to the block containing a point */
        public class_2339 method_10102(double x, double y, double z) {
            ((class_2338) this).x = (int) Math.floor(x);
            ((class_2338) this).y = (int) Math.floor(y);
            ((class_2338) this).z = (int) Math.floor(z);
            return this;
        }

        /** set */
        public class_2339 method_10103(int x, int y, int z) {
            ((class_2338) this).x = x;
            ((class_2338) this).y = y;
            ((class_2338) this).z = z;
            return this;
        }
    }

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return this.x;
    }

    public int method_10264() {
        return this.y;
    }

    public int method_10260() {
        return this.z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == this.x && p.y == this.y && p.z == this.z;
    }

    @Override
    public int hashCode() {
        return (this.x * 31 + this.y) * 31 + this.z;
    }

    /** asLong: x in the top 26 bits, z in the next 26, y in the low 12 */
    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public long method_10063() {
        return method_10064(this.x, this.y, this.z);
    }

    /** up by n */
    public class_2338 method_10086(int n) {
        return new class_2338(this.x, this.y + n, this.z);
    }

    /** toCenterPos */
    public class_243 method_46558() {
        return new class_243(this.x + 0.5, this.y + 0.5, this.z + 0.5);
    }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** iterate: every position in the box between two corners */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        // The game's iterate reuses one mutable position and moves it for each step, so callers
        // must copy any position they keep; this stub instead builds a list of separate positions
        // up front.
        java.util.List<class_2338> all = new java.util.ArrayList<>();
        for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++)
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
                for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++) all.add(new class_2338(x, y, z));
        return all;
    }
}
