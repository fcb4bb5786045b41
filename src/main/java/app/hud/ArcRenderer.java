/*
 * Generates a seeded lightning shape and draws it in one of two ways: renderArc emits ribbon quads
 * into a vertex consumer, and renderSprites issues sprite and segment calls on a
 * ShapeRenderer.Sprites group. Both paths turn strength into a bolt intensity through getIntensity
 * and a flash intensity through ShapeRenderer.flashFalloff. Each draws the ground flash first and
 * stops there once the bolt intensity is negligible. Each then seeds a fresh Random from seedFor
 * and calls buildSpine before buildBranch, so identical inputs give identical geometry in either
 * path and across frames. Spine and branch points are stored as flat x,y,z double arrays, which
 * drawRibbon and readVec read by point index.
 */
package app.hud;

import java.awt.Color;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Draws a jagged lightning bolt with branches and a ground flash, either as ribbon quads or as sprites.
 */
@Environment(EnvType.CLIENT)
public final class ArcRenderer {
    /**
     * Number of spine points, so the spine has 14 segments and its buffer holds 45 doubles.
     */
    private static final int SPINE_SEGMENTS = 15;
    /**
     * Lower clamp on points per branch, and also the number of branches each render path attempts.
     */
    private static final int MIN_BRANCHES = 4;
    /**
     * Upper clamp on points per branch; branch buffers are sized for this many points.
     */
    private static final int MAX_BRANCHES = 11;
    /**
     * Strengths at or below this keep the base intensity at 1 before the cubic fade starts.
     */
    private static final float FADE_THRESHOLD = 0.08f;
    /**
     * Half-width of each glow bump around MID_TIER and HIGH_TIER; beyond this distance a bump
     * contributes nothing.
     */
    private static final float GLOW_WIDTH = 0.045f;
    /**
     * MID_TIER and HIGH_TIER are the centres of the glow bumps and also the strengths at which
     * seedFor switches seeds, so the bolt changes shape when strength crosses them.
     */
    private static final float MID_TIER = 0.18f;
    private static final float HIGH_TIER = 0.30f;
    /**
     * Added on top of the origin height plus the bolt length to place the top of the spine.
     */
    private static final double HEIGHT_OFFSET = 20.0;

    private ArcRenderer() {}

    /**
     * Draws a polyline of pointCount points as a strip, widening each segment by width along the
     * right vector. Alpha runs linearly from alphaStart at the first point to alphaEnd at the
     * last; with 15 points, segment 7 starts at progress 0.5. In fullBright mode each segment gets
     * two quads whose outer edges are fully transparent, giving a soft edge around a coloured
     * centre line; otherwise one quad of uniform colour fills the full width.
     */
    private static void drawRibbon(class_4588 consumer, class_4587.class_4665 entry,
                                   double[] points, int pointCount, double rightX, double rightY, double rightZ,
                                   float width, Color color, float alphaStart, float alphaEnd, boolean fullBright) {
        // Fewer than two points form no segment, and a non-positive width gives no usable strip.
        if (pointCount < 2 || width <= 0.0f) {
            return;
        }
        // Alpha is linear along the strip, so if both ends are invisible the whole strip is.
        if (alphaStart <= 0.004f && alphaEnd <= 0.004f) {
            return;
        }
        // The same hue at zero alpha, used for the feathered outer edges.
        int transparent = ShapeRenderer.colorWithAlpha(color, 0.0f);
        double offsetX = rightX * width;
        double offsetY = rightY * width;
        double offsetZ = rightZ * width;
        for (int i = 0; i < pointCount - 1; i++) {
            // Points are packed three doubles apiece, so point i starts at offset 3i.
            int base = i * 3;
            int next = base + 3;
            float progress = (float) i / (pointCount - 1);
            float nextProgress = (float) (i + 1) / (pointCount - 1);
            int colorThis = ShapeRenderer.colorWithAlpha(color, alphaStart + (alphaEnd - alphaStart) * progress);
            int colorNext = ShapeRenderer.colorWithAlpha(color, alphaStart + (alphaEnd - alphaStart) * nextProgress);
            float x0 = (float) points[base];
            float y0 = (float) points[base + 1];
            float z0 = (float) points[base + 2];
            float x1 = (float) points[next];
            float y1 = (float) points[next + 1];
            float z1 = (float) points[next + 2];
            float ox = (float) offsetX;
            float oy = (float) offsetY;
            float oz = (float) offsetZ;
            if (fullBright) {
                addQuad(consumer, entry,
                        x0 - ox, y0 - oy, z0 - oz, transparent,
                        x1 - ox, y1 - oy, z1 - oz, transparent,
                        x1, y1, z1, colorNext,
                        x0, y0, z0, colorThis);
                addQuad(consumer, entry,
                        x0, y0, z0, colorThis,
                        x1, y1, z1, colorNext,
                        x1 + ox, y1 + oy, z1 + oz, transparent,
                        x0 + ox, y0 + oy, z0 + oz, transparent);
            } else {
                addQuad(consumer, entry,
                        x0 - ox, y0 - oy, z0 - oz, colorThis,
                        x1 - ox, y1 - oy, z1 - oz, colorNext,
                        x1 + ox, y1 + oy, z1 + oz, colorNext,
                        x0 + ox, y0 + oy, z0 + oz, colorThis);
            }
        }
    }

    /**
     * Maps strength to bolt brightness. Strength is clamped to 0..1 and held at 1 up to
     * FADE_THRESHOLD, then fades as the cube of the remaining fraction; the glow bumps can lift it
     * near the two tiers. For 0.5, normalized is 0.42/0.92 ≈ 0.457, so base ≈ 0.543³ ≈ 0.16 and
     * neither bump applies. For 0.18, base ≈ 0.708, but the mid bump peaks at 0.9 and wins.
     */
    private static float getIntensity(float intensity) {
        float clamped = Math.clamp(intensity, 0.0f, 1.0f);
        float base;
        if (clamped <= FADE_THRESHOLD) {
            base = 1.0f;
        } else {
            float normalized = (clamped - FADE_THRESHOLD) / (1.0f - FADE_THRESHOLD);
            float inv = 1.0f - normalized;
            base = inv * inv * inv;
        }
        float mid = glowFalloff(clamped, MID_TIER);
        float high = glowFalloff(clamped, HIGH_TIER);
        return Math.max(base, Math.max(mid, high));
    }

    /**
     * Draws the ground flash as a ring glow plus one or two rings at point, then the bolt as
     * ribbons. The ribbons are a coloured spine fading from 15% alpha at the top to full at the
     * bottom, an optional thin white core, and up to four branches fading to zero at their tips.
     * The flash is drawn even when the bolt itself has faded out, which is why the two early exits
     * test different intensities.
     */
    public static void renderArc(class_4588 consumer, class_4587.class_4665 entry, class_243 point, float boltLength,
                                 Color color, float thickness, int branchCount, long seed, float strength,
                                 boolean coreVisible, class_4184 camera) {
        float intensity = getIntensity(strength);
        float flashIntensity = ShapeRenderer.flashFalloff(strength);
        if (intensity <= 0.004f && flashIntensity <= 0.004f) {
            return;
        }
        // Ring outline width grows with strength and saturates once strength reaches MID_TIER; for
        // example, strength 0.09 gives easeOutCubic(0.5).
        float outlineFade = ShapeRenderer.easeOutCubic(Math.min(1.0f, strength / MID_TIER));
        float haloOuter = thickness * (0.25f + ShapeRenderer.easeOutCubic(strength) * 2.6f);
        ShapeRenderer.drawRingGlow(consumer, entry, point.method_1031(0.0, 0.02, 0.0), haloOuter, thickness * 0.3f,
                color, flashIntensity);
        ShapeRenderer.drawRing(consumer, entry, point, thickness * 0.34f, thickness * 1.5f * outlineFade,
                color, flashIntensity * 0.8f);
        if (coreVisible) {
            ShapeRenderer.drawRing(consumer, entry, point, thickness * 0.12f, thickness * 1.5f * outlineFade,
                    Color.WHITE, flashIntensity * 0.7f);
        }
        // Beyond this point only the bolt remains, so a faded bolt leaves just the flash.
        if (intensity <= 0.004f) {
            return;
        }
        // The normalised camera-derived vector is the sideways direction along which every ribbon
        // is widened.
        class_243 ramp = ShapeRenderer.toNormalizedVec3(camera.method_35689());
        double rightX = ramp.field_1352;
        double rightY = ramp.field_1351;
        double rightZ = ramp.field_1350;
        // The tier-dependent seed keeps the shape stable between frames while strength stays
        // within one tier.
        Random random = new Random(seedFor(seed, strength));
        double[] spine = new double[SPINE_SEGMENTS * 3];
        double[] branch = new double[MAX_BRANCHES * 3];
        // Horizontal wander scales with thickness through drift = 1.4 × thickness.
        buildSpine(spine, random, point, boltLength, thickness * 1.4);
        drawRibbon(consumer, entry, spine, SPINE_SEGMENTS, rightX, rightY, rightZ, thickness * 0.17f,
                color, intensity * 0.15f, intensity, true);
        if (coreVisible) {
            drawRibbon(consumer, entry, spine, SPINE_SEGMENTS, rightX, rightY, rightZ, thickness * 0.055f,
                    Color.WHITE, intensity * 0.15f, intensity, false);
        }
        // Points per branch grow with branchCount: 0 gives 3, clamped up to 4; 20 gives 7; 50
        // gives 13, clamped down to 11.
        int branches = Math.clamp(branchCount / 5 + 3, MIN_BRANCHES, MAX_BRANCHES);
        for (int i = 0; i < MIN_BRANCHES; i++) {
            // Each call draws more values from the shared Random, so the order of branches affects
            // the shape of every later branch.
            int anchor = buildBranch(branch, branches, random, spine, thickness);
            if (anchor < 0) {
                continue;
            }
            drawRibbon(consumer, entry, branch, branches, rightX, rightY, rightZ, thickness * 0.075f,
                    color, intensity * 0.55f, 0.0f, true);
            if (coreVisible) {
                drawRibbon(consumer, entry, branch, branches, rightX, rightY, rightZ, thickness * 0.026f,
                        Color.WHITE, intensity * 0.5f, 0.0f, false);
            }
        }
    }

    /**
     * Sprite form of the bolt: a glowing core sprite slightly above point, spine segments whose
     * width and alpha grow toward the ground, and a small sprite at each branch's anchor. The
     * core's alpha takes the larger of the flash and bolt terms, so it stays visible while only
     * the flash is active.
     */
    public static void renderSprites(ShapeRenderer.Sprites groups, class_243 point, float boltLength, Color color,
                                     float thickness, int branchCount, long seed, float strength, boolean coreVisible) {
        float intensity = getIntensity(strength);
        float flashIntensity = ShapeRenderer.flashFalloff(strength);
        class_243 core = point.method_1031(0.0, 0.2 * thickness, 0.0);
        groups.drawSpriteAt(core, (0.55f + intensity * 1.5f) * thickness, color, Math.max(flashIntensity * 0.6f, intensity * 0.85f));
        if (coreVisible) {
            groups.drawSpriteAt(core, (0.2f + intensity * 0.7f) * thickness, Color.WHITE, intensity * 0.9f);
        }
        if (intensity <= 0.004f) {
            return;
        }
        Random random = new Random(seedFor(seed, strength));
        double[] spine = new double[SPINE_SEGMENTS * 3];
        buildSpine(spine, random, point, boltLength, thickness * 1.4);
        // Segment i uses ramp (i+1)/14, so width rises linearly to 0.22 × thickness at the bottom.
        // Alpha reaches full intensity once ramp ≥ 1/2.4 ≈ 0.42, from segment 5 on; segment 0 gets
        // about 17% of it.
        for (int i = 0; i < SPINE_SEGMENTS - 1; i++) {
            float ramp = (i + 1) / (float) (SPINE_SEGMENTS - 1);
            float alpha = intensity * Math.min(1.0f, ramp * 2.4f);
            if (alpha <= 0.004f) {
                continue;
            }
            groups.drawSegment(readVec(spine, i), readVec(spine, i + 1), 0.22f * thickness * ramp, color,
                    alpha * 0.45f);
        }
        int branches = Math.clamp(branchCount / 5 + 3, MIN_BRANCHES, MAX_BRANCHES);
        double[] branch = new double[MAX_BRANCHES * 3];
        // Branches are still generated in full so the Random advances exactly as in renderArc, but
        // only each branch's first point, which equals its spine anchor, is drawn.
        for (int i = 0; i < MIN_BRANCHES; i++) {
            int anchor = buildBranch(branch, branches, random, spine, thickness);
            if (anchor < 0) {
                continue;
            }
            groups.drawSpriteAt(readVec(branch, 0), 0.16f * thickness, color, intensity * 0.4f);
        }
    }

    /**
     * A quadratic bump that peaks at 0.9 when value equals location and reaches zero GLOW_WIDTH
     * away; value 0.20 at location 0.18 gives (1 − 0.02/0.045)² × 0.9 ≈ 0.28.
     */
    private static float glowFalloff(float value, float location) {
        float distance = Math.abs(value - location);
        float width = GLOW_WIDTH;
        if (distance >= width) {
            return 0.0f;
        }
        float normalized = 1.0f - distance / width;
        return normalized * normalized * 0.9f;
    }

    /**
     * Fills SPINE_SEGMENTS points from top to bottom. The second coordinate falls linearly from
     * origin plus height plus HEIGHT_OFFSET down to the origin. The other two coordinates follow a
     * random walk with steps of up to ±wobble/2, scaled by (1 − t)². The wander is therefore
     * largest near the top, and the last point lands exactly on origin.
     */
    private static void buildSpine(double[] buffer, Random random, class_243 origin, float height, double drift) {
        double topY = origin.field_1351 + height + HEIGHT_OFFSET;
        double wobble = drift * 0.55;
        double x = 0.0;
        double z = 0.0;
        for (int i = 0; i < SPINE_SEGMENTS; i++) {
            double t = i / (double) (SPINE_SEGMENTS - 1);
            x += (random.nextDouble() - 0.5) * wobble;
            z += (random.nextDouble() - 0.5) * wobble;
            double damping = (1.0 - t) * (1.0 - t);
            int idx = i * 3;
            buffer[idx] = origin.field_1352 + x * damping;
            buffer[idx + 1] = topY + (origin.field_1351 - topY) * t;
            buffer[idx + 2] = origin.field_1350 + z * damping;
        }
    }

    // Returns the spine index the branch starts from, or -1 when there are too few segments.
    private static int buildBranch(double[] buffer, int segments, Random random, double[] spine, float thickness) {
        if (segments < 2) {
            return -1;
        }
        // The anchor index is 1 to 7 (SPINE_SEGMENTS / 2 = 7), so branches start in the upper half
        // of the spine but never at its top point.
        int anchorStep = 1 + random.nextInt(Math.max(1, SPINE_SEGMENTS / 2));
        double baseAngle = random.nextDouble() * Math.PI * 2.0;
        // A branch is 2–4 × thickness long and drops by 0.35–0.9 of its horizontal reach, so it
        // slants downward along a random heading.
        double branchLength = (2.0 + random.nextDouble() * 2.0) * thickness;
        double responsiveness = 0.35 + random.nextDouble() * 0.55;
        double horizontalDrift = 0.45 * thickness;
        double anchorX = spine[anchorStep * 3];
        double anchorY = spine[anchorStep * 3 + 1];
        double anchorZ = spine[anchorStep * 3 + 2];
        double cosAngle = Math.cos(baseAngle);
        double sinAngle = Math.sin(baseAngle);
        // At t = 0 all offsets and jitter vanish, so the first point is exactly the anchor; jitter
        // then grows with t up to ±0.225 × thickness on each axis.
        for (int i = 0; i < segments; i++) {
            double t = i / (double) (segments - 1);
            double radialOffset = branchLength * t;
            double jitterX = (random.nextDouble() - 0.5) * horizontalDrift * t;
            double jitterY = (random.nextDouble() - 0.5) * horizontalDrift * t;
            double jitterZ = (random.nextDouble() - 0.5) * horizontalDrift * t;
            int idx = i * 3;
            buffer[idx] = anchorX + cosAngle * radialOffset + jitterX;
            buffer[idx + 1] = anchorY - radialOffset * responsiveness + jitterY;
            buffer[idx + 2] = anchorZ + sinAngle * radialOffset + jitterZ;
        }
        return anchorStep;
    }

    /**
     * Adds one of three constants to the seed depending on the strength tier, so each tier has its
     * own fixed bolt shape and crossing 0.18 or 0.30 swaps to another.
     */
    private static long seedFor(long baseSeed, float clampedIntensity) {
        if (clampedIntensity >= HIGH_TIER) {
            return baseSeed + 977L;
        }
        if (clampedIntensity >= MID_TIER) {
            return baseSeed + 331L;
        }
        return baseSeed + 97L;
    }

    /**
     * index counts points, not doubles.
     */
    private static class_243 readVec(double[] buffer, int index) {
        int idx = index * 3;
        return new class_243(buffer[idx], buffer[idx + 1], buffer[idx + 2]);
    }

    /**
     * Emits the quad as two triangles, (1,2,3) and (1,3,4), repeating corners 1 and 3, so the
     * corners must be given in order around the quad.
     */
    private static void addQuad(class_4588 consumer, class_4587.class_4665 entry,
                                float x1, float y1, float z1, int color1,
                                float x2, float y2, float z2, int color2,
                                float x3, float y3, float z3, int color3,
                                float x4, float y4, float z4, int color4) {
        consumer.method_56824(entry, x1, y1, z1).method_39415(color1);
        consumer.method_56824(entry, x2, y2, z2).method_39415(color2);
        consumer.method_56824(entry, x3, y3, z3).method_39415(color3);
        consumer.method_56824(entry, x1, y1, z1).method_39415(color1);
        consumer.method_56824(entry, x3, y3, z3).method_39415(color3);
        consumer.method_56824(entry, x4, y4, z4).method_39415(color4);
    }
}
