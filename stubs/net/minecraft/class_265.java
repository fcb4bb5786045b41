// Stand-in for the game's class_265 (VoxelShape); not served, so written here from the mod's calls. A shape is a list of boxes.
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** getBoundingBoxes */
    public List<class_238> method_1090() {
        return this.boxes;
    }

    /** forEachEdge: the twelve edges of each box */
    public void method_1104(EdgeConsumer consumer) {
        for (class_238 b : this.boxes) {
            double[] xs = {b.field_1323, b.field_1320}, ys = {b.field_1322, b.field_1325}, zs = {b.field_1321, b.field_1324};
            for (double y : ys) for (double z : zs) consumer.consume(xs[0], y, z, xs[1], y, z);
            for (double x : xs) for (double z : zs) consumer.consume(x, ys[0], z, x, ys[1], z);
            for (double x : xs) for (double y : ys) consumer.consume(x, y, zs[0], x, y, zs[1]);
        }
    }

    /** Stand-in: what forEachEdge hands each edge to. */
    @FunctionalInterface
    public interface EdgeConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }

    /** isEmpty */
    public boolean method_1110() {
        return this.boxes.isEmpty();
    }

    /** getMin along an axis (+inf when empty) */
    public double method_1091(class_2350.class_2351 axis) {
        double m = Double.POSITIVE_INFINITY;
        for (class_238 b : this.boxes) m = Math.min(m, axis == class_2350.class_2351.field_11048 ? b.field_1323 : axis == class_2350.class_2351.field_11052 ? b.field_1322 : b.field_1321);
        return m;
    }

    /** getMax along an axis (-inf when empty) */
    public double method_1105(class_2350.class_2351 axis) {
        double m = Double.NEGATIVE_INFINITY;
        for (class_238 b : this.boxes) m = Math.max(m, axis == class_2350.class_2351.field_11048 ? b.field_1320 : axis == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
        return m;
    }
}
