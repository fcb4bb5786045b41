/*
 * Static math helpers for HUD animation: linear interpolation, random ranges and rounding.
 * lerpFloat and the vector lerps built on it divide their factor by the client's frame rate, so
 * the same factor moves less per frame at higher frame rates. lerpPosition instead blends by the
 * client's partial tick value.
 */
package app.hud;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3d;

@Environment(EnvType.CLIENT)
public final class Interpolation implements KeyListener {
    /** Interpolates from b toward a by f. */
    public static double lerpDouble(double a, double b, double f) {
        return b + (a - b) * f;
    }

    /** Moves from a toward b by a step scaled with the frame time, clamped to [0, 1]. */
    public static float lerpFloat(float a, float b, float f) {
        // The factor is f / fps clamped to [0, 1]: at 60 fps with f = 6, t = 0.1, so a = 0 and b =
        // 10 give 1.
        return (1.0F - class_3532.method_15363((float) (getInverseFps() * f), 0.0F, 1.0F)) * a
                + class_3532.method_15363((float) (getInverseFps() * f), 0.0F, 1.0F) * b;
    }

    /**
     * Each component passes through float, so double precision is lost, and all three axes move by
     * the same frame-scaled factor.
     */
    public static class_243 lerpVec3(class_243 vecA, class_243 vecB, float delta) {
        double x = lerpFloat((float) vecA.field_1352, (float) vecB.field_1352, delta);
        double y = lerpFloat((float) vecA.field_1351, (float) vecB.field_1351, delta);
        double z = lerpFloat((float) vecA.field_1350, (float) vecB.field_1350, delta);

        return new class_243(x, y, z);
    }

    public static class_243 lerpPosition(class_243 a, class_243 b) {
        double x = lerpWithPartialTick(a.field_1352, b.field_1352);
        double y = lerpWithPartialTick(a.field_1351, b.field_1351);
        double z = lerpWithPartialTick(a.field_1350, b.field_1350);
        return new class_243(x, y, z);
    }

    public static float randomFloat(float min, float max) {
        return min + ThreadLocalRandom.current().nextFloat() * (max - min);
    }

    public static double lerpWithPartialTick(double start, double end) {
        // The blend factor comes from the client's method_61966().method_60637(false); lerp then
        // gives start + (end - start) * delta.
        double delta = class_310.method_1551().method_61966().method_60637(false);
        return org.joml.Math.lerp(start, end, delta);
    }

    public static double randomDoubleBetween(double first, double second) {
        // nextDouble(min, max) rejects an empty range, so equal bounds are returned directly;
        // reversed bounds are swapped below.
        if (first == second) return first;
        double min = first;
        double max = second;
        if (min > max) {
            min = second;
            max = first;
        }
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

    public static Vector3d lerpVector(Vector3d start, Vector3d end, float t) {
        double x = lerpFloat((float) start.x, (float) end.x, t);
        double y = lerpFloat((float) start.y, (float) end.y, t);
        double z = lerpFloat((float) start.z, (float) end.z, t);

        return new Vector3d(x, y, z);
    }

    public static float getPartialTicks() {
        return client.method_61966().method_60637(false);
    }

    public static float randomFloatBetween(float min, float max) {
        return (float) randomDoubleBetween(min, max);
    }

    public static int randomIntBetween(int min, int max) {
        // One is added to max so it can be reached after rounding down: (1, 3) draws from [1, 4) and
        // yields 1 to 3.
        return (int) Math.floor(randomFloatBetween(min, max + 1.0f));
    }

    public static double getInverseFps() {
        // Falls back to 1 when method_47599 returns zero or less, so there is no division by zero.
        return class_310.method_1551().method_47599() > 0 ? 1.0 / class_310.method_1551().method_47599() : 1.0;
    }

    public static double roundToStep(double value, double step) {
        // Snaps to the nearest multiple of step, then rounds to two decimals to strip float noise:
        // 0.37 with step 0.1 gives 3.7, rounded to 4, times 0.1 gives about 0.4, returned as 0.4.
        double rounded = Math.round(value / step) * step;
        return new BigDecimal(rounded).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
