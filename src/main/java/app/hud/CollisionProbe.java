/*
 * Answers two block-collision questions against the client's currently loaded world: the top of
 * the nearest floor at or below a height, and whether a point lies inside a block's collision
 * shape, with that shape's box written out. Both methods look the world up on every call and give
 * NaN or false while no world is loaded. They reuse one mutable block-position cursor instead of
 * allocating a position per lookup.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/** Minecraft-backed block collision lookup. */
@Environment(EnvType.CLIENT)
public final class CollisionProbe implements Particle.Solids {
    /**
     * Reused by both methods; its coordinates are meaningful only within a single call.
     */
    private final class_2338.class_2339 cursor = new class_2338.class_2339();

    /**
     * Scans the blocks from the player's block Y down by {@code maxSinkBelow} and returns the
     * first collision-shape top at or below {@code playerY + 1e-3}. Returns NaN if no floor is found.
     */
    public final double findFloorBelow(double hitX, double playerY, double hitZ, int maxSinkBelow) {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return Double.NaN;
        int cx = class_3532.method_15357(hitX);
        int cz = class_3532.method_15357(hitZ);
        int startY = class_3532.method_15357(playerY);
        // Bounds are inclusive, e.g. playerY 64.5 with maxSinkBelow 3 checks block rows 64, 63, 62
        // and 61.
        for (int by = startY; by >= startY - maxSinkBelow; by--) {
            cursor.method_10103(cx, by, cz);
            class_2680 state = world.method_8320(cursor);
            if (state.method_26215()) continue;
            class_265 shape = state.method_26220(world, cursor);
            if (shape.method_1110()) continue;
            // Shape maxima are block-local (0 to 1), so a bottom slab in row 64 gives 64.5.
            double shapeTopAbs = by + shape.method_1105(class_2350.class_2351.field_11052);
            // The 1e-3 tolerance accepts a surface exactly at the feet; tops above playerY are
            // skipped and the scan goes lower.
            if (shapeTopAbs <= playerY + 1e-3) return shapeTopAbs;
        }
        return Double.NaN;
    }

    @Override
    public final boolean intersects(double px, double py, double pz, double[] out) {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return false;
        int bx = class_3532.method_15357(px);
        int by = class_3532.method_15357(py);
        int bz = class_3532.method_15357(pz);
        cursor.method_10103(bx, by, bz);
        class_2680 state = world.method_8320(cursor);
        if (state.method_26215()) return false;
        class_265 shape = state.method_26220(world, cursor);
        if (shape.method_1110()) return false;

        // Block-local offsets, each in the range 0 to 1.
        double lx = px - bx, ly = py - by, lz = pz - bz;
        // Tests only the shape's overall extent per axis, so a point inside it may still miss a
        // multi-box shape.
        if (lx < shape.method_1091(class_2350.class_2351.field_11048) || lx > shape.method_1105(class_2350.class_2351.field_11048)) return false;
        if (ly < shape.method_1091(class_2350.class_2351.field_11052) || ly > shape.method_1105(class_2350.class_2351.field_11052)) return false;
        if (lz < shape.method_1091(class_2350.class_2351.field_11051) || lz > shape.method_1105(class_2350.class_2351.field_11051)) return false;

        // Identity comparison against the shared full-cube shape; out receives min X, Y, Z then
        // max X, Y, Z.
        boolean fullCube = (shape == class_259.method_1077());
        if (fullCube) {
            out[0] = bx;       out[1] = by;       out[2] = bz;
            out[3] = bx + 1.0; out[4] = by + 1.0; out[5] = bz + 1.0;
            return true;
        }

        return ShapeUtil.findShapeBounds(shape, lx, ly, lz, bx, by, bz, out);
    }
}
