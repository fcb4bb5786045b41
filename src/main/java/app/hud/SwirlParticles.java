/*
 * Draws a timed swirl effect around a position, driven by a progress value where larger means
 * later. renderSwirl emits triangle geometry: three growing arcs, spark trails, a six-pointed ring
 * and two ring glows. renderSwirlSprites adds point sprites for the arm tips, a rising burst and
 * centre flashes. Both seed a Random with seed + SEED_OFFSET and take the phase as its first
 * value, so for one seed the two passes share a starting angle. Arms grow until FADE_END and
 * shrink between FADE_OUT_START and FADE_OUT_LIMIT.
 */
package app.hud;

import java.awt.Color;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

@Environment(EnvType.CLIENT)
public final class SwirlParticles {

    // Swirl arm geometry: radius multiplier, start height, trail width
    private static final float[] ARM_RADII = {2.4f, 1.7f, 0.9f};
    private static final float[] ARM_HEIGHTS = {0.04f, 0.03f, 0.02f};
    private static final float[] ARM_WIDTHS = {0.06f, 0.05f, 0.045f};
    // Staggered delay so arms don't grow in sync
    private static final float[] ARM_DELAYS = {0.00f, 0.07f, 0.14f};
    // Rotation direction and speed per arm
    private static final float[] ARM_SPEEDS = {-1.00f, 1.35f, -1.80f};
    // Number of triangle segments per arm at full growth
    private static final int[] ARM_SEGMENTS = {72, 60, 48};
    // Progress at which each arm completes growth
    private static final float FADE_END = 0.35f;
    private static final float MIN_ALPHA = 0.4f;
    // Progress at which the swirl is fully gone
    private static final float FADE_OUT_LIMIT = 0.85f;
    // Progress at which the swirl starts shrinking
    private static final float FADE_OUT_START = 0.7f;

    // Height of the spark trails above the base position
    private static final float ORB_HEIGHT = 0.035f;
    // Height of the ring trails above the base position
    private static final float RING_HEIGHT = 0.025f;
    /**
     * Spark trails are spaced 360/12 = 30 degrees apart in renderSwirl.
     */
    private static final int PARTICLE_COUNT = 12;
    /**
     * Both render methods add this to the caller's seed, so each builds the same random sequence
     * for one seed.
     */
    private static final long SEED_OFFSET = 71L;

    // Per-arm growth progress (0 → ARM_DELAYS[i], 1 → FADE_END)
    private static float armProgress(float progress, int arm) {
        float delay = ARM_DELAYS[arm];
        // Maps progress linearly from the arm's delay to FADE_END. For arm 1 at progress 0.21:
        // (0.21 - 0.07) / (0.35 - 0.07) = 0.5.
        return Math.clamp((progress - delay) / (FADE_END - delay), 0.0f, 1.0f);
    }

    // Prevent instantiation
    private SwirlParticles() {
    }

    /**
     * Narrows the coordinates to float and chains the colour call onto the vertex call made with
     * matrix entry m.
     */
    private static void putVertex(class_4588 c, class_4587.class_4665 m,
                                  double x, double y, double z,
                                  int col) {
        c.method_56824(m, (float) x, (float) y, (float) z).method_39415(col);
    }

    // Rotation of an arm at the given progress
    private static double armAngle(int arm, float progress) {
        // The sign of the speed sets the turning direction. For arm 2 at progress 0.5: -1.8 * 0.5
        // * 1.2π = -1.08π.
        return ARM_SPEEDS[arm] * progress * Math.PI * 1.2;
    }
    /**
     * Draws a strip from (x0, z0) to (x1, z1) at height y as four triangles, two on each side of
     * the centre line. The centre carries alphaStart through alphaEnd and both outer edges have
     * alpha 0, which gives a soft-edged line of half-width width on each side.
     */
    private static void drawTrail(class_4588 consumer, class_4587.class_4665 matrix,
                                  double y, double x0, double z0,
                                  double x1, double z1,
                                  float width, Color base,
                                  float alphaStart, float alphaEnd) {

        if (alphaEnd <= 0.004f && alphaStart <= 0.004f) return;

        double dx = x1 - x0;
        double dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero-length segment has no direction, and the normal below would divide by zero.
        if (len < 1e-6) return;

        // (-dz, dx) / len is a unit perpendicular; a segment along +x of length 2 gives (nx, nz) =
        // (0, width).
        double nx = (-dz / len) * width;
        double nz = (dx / len) * width;

        int ca = ShapeRenderer.colorWithAlpha(base, alphaStart);
        int cb = ShapeRenderer.colorWithAlpha(base, alphaEnd);
        int cz = ShapeRenderer.colorWithAlpha(base, 0f);

        // The +n side is built from two triangles between the lit centre and the transparent edge.
        putVertex(consumer, matrix, x0 + nx, y, z0 + nz, cz);
        putVertex(consumer, matrix, x0, y, z0, ca);
        putVertex(consumer, matrix, x1, y, z1, cb);

        putVertex(consumer, matrix, x0 + nx, y, z0 + nz, cz);
        putVertex(consumer, matrix, x1, y, z1, cb);
        putVertex(consumer, matrix, x1 + nx, y, z1 + nz, cz);

        // The -n side mirrors it with the same colours.
        putVertex(consumer, matrix, x0, y, z0, ca);
        putVertex(consumer, matrix, x0 - nx, y, z0 - nz, cz);
        putVertex(consumer, matrix, x1 - nx, y, z1 - nz, cz);

        putVertex(consumer, matrix, x0, y, z0, ca);
        putVertex(consumer, matrix, x1 - nx, y, z1 - nz, cz);
        putVertex(consumer, matrix, x1, y, z1, cb);
    }
    /**
     * Draws the triangle layers in order: arcs, sparks, ring, then glows. Nothing is drawn at or
     * past FADE_OUT_LIMIT, or once brightness or exhaustion is almost zero.
     */
    public static void renderSwirl(class_4588 consumer, class_4587.class_4665 matrix,
                                   class_243 playerPos, float glow,
                                   Color base, float playerRadius,
                                   long seed, float progress, boolean powerUp) {

        if (progress >= FADE_OUT_LIMIT) return;

        // The phase must be the first value taken from this Random so that it matches
        // renderSwirlSprites. The spark loop then takes two values per spark.
        Random rng = new Random(seed + SEED_OFFSET);
        double phase = rng.nextDouble() * Math.PI * 2.0;

        float brightness = Math.min(1f, ShapeRenderer.flashFalloff(progress) * 2.0f);
        // Stays at 1 until progress 0.7, then eases down to 0 at 0.85. At progress 0.775 the
        // clamped input is 0.5.
        float exhaustion = 1f - ShapeRenderer.easeOutCubic(Math.clamp((progress - FADE_OUT_START) / (FADE_OUT_LIMIT - FADE_OUT_START), 0.0f, 1.0f));

        if (brightness <= 0.004f || exhaustion <= 0.02f) return;
        // Stays at 0.35 until progress 0.35, then rises linearly to 1 at 0.45; at 0.40 it is 0.35
        // + 0.65 * 0.5 = 0.675. It scales only the alpha at the start of each arc.
        float armGrowth = 0.35f + 0.65f * Math.clamp((progress - FADE_END) / 0.10f, 0.0f, 1.0f);
        float lastEased = 0f;

        for (int i = 0; i < ARM_RADII.length; i++) {
            float arm = armProgress(progress, i);
            // This arm's delay has not passed yet.
            if (arm <= 0f) continue;

            float eased = ShapeRenderer.easeOutCubic(arm);
            // Arm 0's eased growth gates the sparks below. It stays 0 if arm 0 has not started.
            if (i == 0) lastEased = eased;

            double sweep = eased * Math.PI * 2.0;
            // For arm 0 at eased 0.5, round(72 * 0.5) = 36 segments; at least 4 are used.
            int segs = Math.max(4, Math.round(ARM_SEGMENTS[i] * eased));

            // Exhaustion scales the radius, so the arms pull inward while fading out; the width is
            // not scaled.
            drawArc(consumer, matrix,
                    playerPos.field_1352,
                    playerPos.field_1351 + ARM_HEIGHTS[i],
                    playerPos.field_1350,
                    ARM_RADII[i] * playerRadius * exhaustion,
                    ARM_WIDTHS[i] * playerRadius,
                    phase + armAngle(i, progress),
                    sweep, segs, base,
                    brightness * armGrowth,
                    brightness);
        }
        // The sparks turn with arm 0.
        double headAngle = phase + armAngle(0, progress);
        // Sparks start just outside arm 1 (1.7 * 1.05 = 1.785 radii) and reach at most 0.385 radii
        // further, between arms 1 and 0.
        float sparkR0 = ARM_RADII[1] * playerRadius * exhaustion * 1.05f;
        float sparkSpan = (ARM_RADII[0] - ARM_RADII[1]) * playerRadius * exhaustion * 0.55f;

        for (int s = 0; s < PARTICLE_COUNT; s++) {
            // Both random values are drawn before the skip below, so every spark takes two values
            // whether it is drawn or not.
            double jitter = (rng.nextDouble() - 0.5) * 0.05;
            double flicker = 0.65 + rng.nextDouble() * 0.35;

            double angle = Math.PI * 2.0 * s / PARTICLE_COUNT + jitter;
            // A spark fades in over 0.5 radians once arm 0's sweep passes its angle. For the spark
            // at about π/2 with lastEased 0.3: (1.885 - 1.571) / 0.5 ≈ 0.63.
            float inLength = Math.clamp((lastEased * (float) (Math.PI * 2.0) - (float) angle) / 0.5f, 0.0f, 1.0f);
            if (inLength <= 0f) continue;

            double ang = headAngle + angle;
            double cosA = Math.cos(ang);
            double sinA = Math.sin(ang);

            drawTrail(consumer, matrix,
                    playerPos.field_1351 + ORB_HEIGHT,
                    playerPos.field_1352 + cosA * sparkR0,
                    playerPos.field_1350 + sinA * sparkR0,
                    playerPos.field_1352 + cosA * (sparkR0 + sparkSpan * flicker),
                    playerPos.field_1350 + sinA * (sparkR0 + sparkSpan * flicker),
                    0.028f * playerRadius, base,
                    brightness * inLength * 0.55f,
                    brightness * inLength * 0.90f);
        }

        // Goes from 0 at progress 0.18 to 1 at 0.38.
        float ringIn = Math.clamp((progress - 0.18f) / 0.20f, 0.0f, 1.0f);
        if (ringIn > 0f) {
            double ringPhase = phase + armAngle(1, progress);
            float ringR = ARM_RADII[1] * playerRadius * exhaustion;
            float ringAlpha = brightness * ringIn * 0.75f;

            // Each pass draws three straight trails between points 120 degrees apart on the ring,
            // which makes a triangle. The second pass is turned 60 degrees, so together they form
            // a six-pointed star.
            for (int arc = 0; arc < 2; arc++) {
                double arcStart = ringPhase + arc * Math.PI / 3.0;
                for (int seg = 0; seg < 3; seg++) {
                    double a = arcStart + seg * (Math.PI * 2.0 / 3.0);
                    double b = arcStart + (seg + 1) * (Math.PI * 2.0 / 3.0);

                    drawTrail(consumer, matrix,
                            playerPos.field_1351 + RING_HEIGHT,
                            playerPos.field_1352 + Math.cos(a) * ringR,
                            playerPos.field_1350 + Math.sin(a) * ringR,
                            playerPos.field_1352 + Math.cos(b) * ringR,
                            playerPos.field_1350 + Math.sin(b) * ringR,
                            0.026f * playerRadius, base,
                            ringAlpha, ringAlpha);
                }
            }
        }
        // Goes from 0 at progress 0.40 to 1 at 0.62, eased. The glow sizes below scale with it.
        float orbT = ShapeRenderer.easeOutCubic(Math.clamp((progress - 0.40f) / 0.22f, 0.0f, 1.0f));
        if (orbT > 0f) {
            class_243 c = playerPos.method_1031(0, 0.02, 0);

            float orbAlpha = brightness * exhaustion * 0.55f;
            ShapeRenderer.drawRingGlow(consumer, matrix, c,
                    0.30f * playerRadius, (2.2f + glow) * playerRadius * orbT, base, orbAlpha);
            // The second glow is white when powerUp is set and has 0.9 of the first glow's alpha.
            ShapeRenderer.drawRingGlow(consumer, matrix, c,
                    0.12f * playerRadius, (2.8f + glow) * playerRadius * orbT,
                    powerUp ? java.awt.Color.WHITE : base, orbAlpha * 0.9f);
        }
    }

    /**
     * Unlike renderSwirl there is no early return at FADE_OUT_LIMIT: only the arm-tip sprites stop
     * there, while the burst and flash sprites keep going as far as progress 1. particles sets how
     * many burst sprites are drawn.
     */
    public static void renderSwirlSprites(ShapeRenderer.Sprites sprites,
                                          class_243 playerPos, float glow,
                                          Color base, float playerRadius, int particles,
                                          long seed, float progress, boolean powerUp) {

        // The same seed and first draw as renderSwirl give the same phase. After that this Random
        // feeds only the burst particles.
        Random rng = new Random(seed + SEED_OFFSET);
        double phase = rng.nextDouble() * Math.PI * 2.0;
        float brightness = Math.min(1f, ShapeRenderer.flashFalloff(progress) * 2.0f);
        float exhaustion = 1f - ShapeRenderer.easeOutCubic(Math.clamp((progress - FADE_OUT_START) / (FADE_OUT_LIMIT - FADE_OUT_START), 0.0f, 1.0f));
        if (progress < FADE_OUT_LIMIT) {
            for (int i = 0; i < ARM_RADII.length; i++) {
                float arm = armProgress(progress, i);
                // Tip sprites appear only while an arm is still growing.
                if (arm <= 0f || arm >= 1f) continue;
                // This angle is where the arc drawn by drawArc ends, since it starts at phase +
                // armAngle and sweeps eased * 2π, so the sprite marks the leading tip.
                double a = phase + armAngle(i, progress)
                        + ShapeRenderer.easeOutCubic(arm) * Math.PI * 2.0;
                float r = ARM_RADII[i] * playerRadius * exhaustion;
                sprites.drawSpriteAt(playerPos.method_1031(Math.cos(a) * r, ARM_HEIGHTS[i] + 0.02f, Math.sin(a) * r),
                        0.11f * playerRadius, base, brightness * 0.45f);
                if (powerUp)
                    sprites.drawSpriteAt(playerPos.method_1031(Math.cos(a) * r, ARM_HEIGHTS[i] + 0.02f, Math.sin(a) * r),
                            0.045f * playerRadius, Color.WHITE, brightness * 0.50f);
            }
        }
        // Goes from 0 at progress 0.40 to 1 at 1.0.
        float burstP = Math.clamp((progress - 0.40f) / 0.60f, 0.0f, 1.0f);
        float burst = Math.min(1f, ShapeRenderer.flashFalloff(burstP) * 2.4f);
        float burstAlpha = burst * 0.4f;

        // Each particle takes four random values in this order, so changing the order or the count
        // changes every later particle.
        for (int i = 0; i < particles; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double sweep = 0.3 + rng.nextDouble() * 0.8;
            double dist = (0.6 + rng.nextDouble() * 1.3) * playerRadius;
            double delay = rng.nextDouble() * 0.3;
            // Each particle starts after its own delay. With delay 0.2 and burstP 0.6: 0.4 / 0.8 =
            // 0.5. Since burstP is at most 1, pp is at most 1.
            float pp = (burstP - (float) delay) / (1f - (float) delay);
            if (pp <= 0f) continue;
            double ang = a + sweep * pp * Math.PI;
            // Particles spiral by up to sweep * π while the radius shrinks to 60% of arm 1's ring
            // at pp = 1.
            double r = ARM_RADII[1] * playerRadius * exhaustion * (1.0 - pp * 0.4);

            // Height rises by the eased dist, size shrinks to 60%, and alpha reaches 0 when pp
            // hits 1.
            sprites.drawSpriteAt(playerPos.method_1031(Math.cos(ang) * r, 0.08 + ShapeRenderer.easeOutCubic(pp) * dist, Math.sin(ang) * r),
                    0.065f * playerRadius * (1f - pp * 0.4f), base, burstAlpha * (1f - pp));
        }
        // Uses the same window as orbT in renderSwirl: 0 at 0.40 and 1 at 0.62.
        float t = Math.clamp((progress - 0.40f) / 0.22f, 0.0f, 1.0f);
        if (t <= 0f) return;

        // Falls off as a square, so at t = 0.5 the sweep alpha is 0.25 of its start.
        float sweepT = (1f - t) * (1f - t);
        class_243 c = playerPos.method_1031(0, 0.30 * playerRadius, 0);

        // Size grows from 0.35 to 1.75 radii as t goes to 1. With powerUp the colour is pulled 65%
        // toward white.
        sprites.drawSpriteAt(c, (0.35f + t * 1.4f) * playerRadius,
                powerUp ? ShapeRenderer.lerpColor(base, Color.WHITE, 0.65f) : base,
                sweepT * 0.7f);

        sprites.drawSpriteAt(c, 0.55f * playerRadius * ShapeRenderer.easeOutCubic(t), base, burst * 0.35f);

        // The height follows glow but is capped at 1.1.
        sprites.drawSpriteAt(playerPos.method_1031(0, Math.min(1.1, glow * 0.45), 0),
                0.32f * playerRadius, base, burst * 0.25f);
    }

    /**
     * Draws an arc band as two triangle pairs per segment. One band runs from the transparent
     * inner edge to the lit outer edge, and one runs from the lit outer edge out to a transparent
     * bloom edge.
     */
    private static void drawArc(class_4588 consumer, class_4587.class_4665 matrix,
                                double cx, double cy, double cz,
                                float outerRadius, float width,
                                double startAngle, double sweep, int segments,
                                Color base, float alphaStart, float alphaEnd) {

        // Returns at once when the arc would be invisible or empty.
        if (alphaEnd <= 0.004f || outerRadius <= 0f || sweep <= 1e-4 || segments <= 0) return;

        // Clamped at 0 so a width larger than the radius does not flip the inner edge through the
        // centre.
        float innerRadius = Math.max(0f, outerRadius - width);
        // The bloom edge lies 0.35 widths outside the outer edge.
        float midRadius = outerRadius + width * 0.35f;
        int cz0 = ShapeRenderer.colorWithAlpha(base, 0f);

        // Cosine, sine and colour are carried over from the previous step, so each segment
        // computes only its new end.
        double curCos = Math.cos(startAngle);
        double curSin = Math.sin(startAngle);
        int curAlpha = ShapeRenderer.colorWithAlpha(base, alphaStart);

        for (int s = 0; s < segments; s++) {
            double prevCos = curCos, prevSin = curSin;
            int prevAlpha = curAlpha;

            float t = (s + 1f) / segments;
            double ang = startAngle + sweep * t;
            curCos = Math.cos(ang);
            curSin = Math.sin(ang);

            // Alpha eases in as a square of t. With start 0.35 and end 1, at t = 0.5 it is 0.35 +
            // 0.65 * 0.25 = 0.5125.
            float a = alphaStart + (alphaEnd - alphaStart) * t * t;
            curAlpha = ShapeRenderer.colorWithAlpha(base, a);

            double i0x = cx + prevCos * innerRadius, i0z = cz + prevSin * innerRadius;
            double i1x = cx + curCos * innerRadius, i1z = cz + curSin * innerRadius;
            double o0x = cx + prevCos * outerRadius, o0z = cz + prevSin * outerRadius;
            double o1x = cx + curCos * outerRadius, o1z = cz + curSin * outerRadius;
            double m0x = cx + prevCos * midRadius, m0z = cz + prevSin * midRadius;
            double m1x = cx + curCos * midRadius, m1z = cz + curSin * midRadius;

            // Quad 1: inner → outer
            putVertex(consumer, matrix, i0x, cy, i0z, cz0);
            // The first band keeps the inner edge transparent and lights the outer edge with the
            // interpolated alpha.
            putVertex(consumer, matrix, o0x, cy, o0z, prevAlpha);
            putVertex(consumer, matrix, o1x, cy, o1z, curAlpha);

            putVertex(consumer, matrix, i0x, cy, i0z, cz0);
            putVertex(consumer, matrix, o1x, cy, o1z, curAlpha);
            putVertex(consumer, matrix, i1x, cy, i1z, cz0);

            // Quad 2: outer → mid-bloom
            putVertex(consumer, matrix, o0x, cy, o0z, prevAlpha);
            putVertex(consumer, matrix, m0x, cy, m0z, cz0);
            putVertex(consumer, matrix, m1x, cy, m1z, cz0);

            putVertex(consumer, matrix, o0x, cy, o0z, prevAlpha);
            putVertex(consumer, matrix, m1x, cy, m1z, cz0);
            putVertex(consumer, matrix, o1x, cy, o1z, curAlpha);
        }
    }
}
