/*
 * Draws an expanding halo effect that hugs the ground around a center point: a feathered colored
 * ring with an optional white inner band, a dome-shaped core glow early on, and rising ember
 * streaks. A caller first gets ground heights from sampleWaveHeights, then passes that array with
 * a progress value to render and renderEmbers. Every vertex height goes through sampleWave, which
 * interpolates that array by radius and angle, so the effect follows the terrain. All state is
 * constant fields; every method takes its inputs as arguments.
 */
package app.hud;

import java.awt.Color;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1922;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Client-only, per the annotation; holds only static members and cannot be instantiated.
 */
@Environment(EnvType.CLIENT)
public final class autoreg {

    /**
     * Angular samples per ring; the heights array must have ringCount × waveSamples = 120 entries,
     * or sampleWave treats the ground as flat.
     */
    public static final int waveSamples = 24;

    /**
     * Disc segments of 7.5 degrees each, separate from waveSamples; sampleWave interpolates
     * between the 15-degree height samples.
     */
    private static final int ringSegments = 48;
    /**
     * Outer radius at full expansion, in units of scale; renderEmbers uses it as the ember ring
     * radius too.
     */
    private static final float haloRadius = 4.5F;
    /**
     * With surfaceOffset, the height ray runs from 1.25 above to 3.5 below the center, so ground
     * outside that window reads as 0.
     */
    private static final double depthBelow = 3.5;
    /**
     * Fraction of progress during which the core glow and center flash draw; it is also the
     * divisor that maps that span onto 0..1.
     */
    private static final float fadeStart = 0.2F;

    public static final int ringCount = 5;

    /**
     * Ring 0 sits at 0.5 × scale and rings are one scale apart, so the five rings reach 4.5, the
     * same as haloRadius.
     */
    private static final float ringOffset = 0.5F;
    private static final double surfaceOffset = 1.25;
    private static final float ringSpread = 0.45F;
    private static final float surfaceLift = 0.03F;
    private autoreg() {}

    /**
     * Ground height fades by (1 − t), so the dome base follows terrain and its top flattens.
     * Example: surface 0.4, t 0.5, rise 0.2 gives center height + 0.2 + 0.2 + 0.03.
     */
    private static float ringY(class_243 center, float[] samples, double angle, float radius, float scale, float t, float rise) {
        float surface = sampleWave(samples, angle, radius, scale) * (1.0F - t);
        return (float)(center.field_1351 + surface + rise + 0.029999999329447746D);
    }

    // Bilinear interpolation of the sampled ground heights over ring index and angle.
    private static float sampleWave(float[] samples, double angle, float radius, float scale) {
        // Returning 0 here makes every caller draw on a flat plane at the center height plus the
        // small lift.
        if (samples == null || samples.length != ringCount * waveSamples || scale <= 0.0F) {
            return 0.0F;
        } 
        // The divide and multiply by ringCount − 1 cancel, so this is radius / scale − 0.5.
        // Example: radius 2, scale 1 gives 1.5, which is ring 1 with tRing 0.5.
        double ringPos = (radius / scale - (double) ringOffset) / (ringCount - 1) * (ringCount - 1);
        // Radii inside ring 0 or beyond ring 4 use the edge ring; radius 0 gives −0.5, which
        // clamps to 0.
        double clampedRing = Math.clamp(ringPos, 0.0D, (ringCount - 1));
        int ringIdx = (int)clampedRing;
        // At the last ring tRing is 0 and both indices match, so the code never reads past the
        // array.
        int nextRingIdx = Math.min(ringIdx + 1, ringCount - 1);
        float tRing = (float)(clampedRing - ringIdx);
        // Example: angle π/2 gives 6.0, so sample 6 with tSample 0. An angle of 2π gives 24, and
        // floorMod wraps it to sample 0 with next sample 1.
        double normalizedAngle = angle / (Math.PI * 2D) * waveSamples;
        double samplePos = Math.floor(normalizedAngle);
        int sampleIdx = Math.floorMod((int)samplePos, waveSamples);
        int nextSampleIdx = (sampleIdx + 1) % waveSamples;
        float tSample = (float)(normalizedAngle - samplePos);
        // Heights are stored ring-major: index ring × 24 + angle sample.
        float v00 = samples[ringIdx * waveSamples + sampleIdx];
        float v01 = samples[ringIdx * waveSamples + nextSampleIdx];
        float v10 = samples[nextRingIdx * waveSamples + sampleIdx];
        float v11 = samples[nextRingIdx * waveSamples + nextSampleIdx];
        float v0 = lerp(v00, v01, tSample);
        float v1 = lerp(v10, v11, tSample);
        return lerp(v0, v1, tRing);
    }

    private static void renderCoreGlow(class_4588 vc, class_4587.class_4665 m, class_243 center, float speed, Color color, float scale, float age, float[] samples) {
        // vertStacks is the slice count around the axis and horizStacks the number of latitude
        // bands, giving 64 quads (128 triangles).
        int vertStacks = 16;
        int horizStacks = 4;
        // Only called while age < fadeStart, so t runs up to 1 across the glow's lifetime.
        float t = age / fadeStart;
        float blob = ShapeRenderer.easeOutCubic(t);
        // Quadratic fade from 0.6; for t 0.5 it is 0.15. Near the end it drops below the cutoff
        // and nothing is drawn.
        float pulse = (1.0F - t) * (1.0F - t) * 0.6F;
        if (pulse <= 0.004F) {
            return;
        } 
        float radius = (0.4F + 1.0F * blob) * scale;
        // Speed raises the dome by at most one scale unit; speed 4 or more hits the cap.
        float height = (0.35F + Math.min(1.0F, speed * 0.25F)) * scale * blob;
        for (int y = 0; y < horizStacks; y++) {
            float lat0 = (float) y / horizStacks;
            float lat1 = (float) (y + 1) / horizStacks;
            // Latitude maps to a quarter circle: radius shrinks by cosine and height grows by
            // sine, so lat 1 collapses to an apex at full height.
            float r0 = radius * (float)Math.cos(lat0 * Math.PI * 0.5D);
            float r1 = radius * (float)Math.cos(lat1 * Math.PI * 0.5D);
            float h0 = height * (float)Math.sin(lat0 * Math.PI * 0.5D);
            float h1 = height * (float)Math.sin(lat1 * Math.PI * 0.5D);
            // Alpha also falls with latitude, so the dome is brightest at its base.
            int c0 = ShapeRenderer.colorWithAlpha(color, pulse * (1.0F - lat0));
            int c1 = ShapeRenderer.colorWithAlpha(color, pulse * (1.0F - lat1));
            for (int i = 0; i < vertStacks; i++) {
                double a0 = Math.PI * 2D * i / vertStacks;
                double a1 = Math.PI * 2D * (i + 1) / vertStacks;
                float x00 = (float)(center.field_1352 + Math.cos(a0) * r0), z00 = (float)(center.field_1350 + Math.sin(a0) * r0);
                float y00 = ringY(center, samples, a0, r0, scale, lat0, h0);
                float x01 = (float)(center.field_1352 + Math.cos(a1) * r0), z01 = (float)(center.field_1350 + Math.sin(a1) * r0);
                float y01 = ringY(center, samples, a1, r0, scale, lat0, h0);
                float x10 = (float)(center.field_1352 + Math.cos(a0) * r1), z10 = (float)(center.field_1350 + Math.sin(a0) * r1);
                float y10 = ringY(center, samples, a0, r1, scale, lat1, h1);
                float x11 = (float)(center.field_1352 + Math.cos(a1) * r1), z11 = (float)(center.field_1350 + Math.sin(a1) * r1);
                float y11 = ringY(center, samples, a1, r1, scale, lat1, h1);
                // The two triangles cover the quad between the two latitudes and two adjacent
                // angles.
                emitTriangle(vc, m, x00, y00, z00, c0, x10, y10, z10, c1, x11, y11, z11, c1);
                emitTriangle(vc, m, x00, y00, z00, c0, x11, y11, z11, c1, x01, y01, z01, c0);
            } 
        } 
    }

    public static void render(class_4588 vc, class_4587.class_4665 m, class_243 center, float speed, Color c, float scale, boolean inner, float progress, float[] samples) {
        // Nothing is drawn once the falloff is nearly zero or scale is not positive.
        float fade = ShapeRenderer.flashFalloff(progress);
        if (fade <= 0.004F || scale <= 0.0F) {
            return;
        } 
        float expand = ShapeRenderer.easeOutCubic(progress);
        // Example: expand 1, scale 1 gives outerR 4.5 and feather 0.45.
        float outerR = haloRadius * expand * scale;
        float feather = 0.45F * scale;
        // Skips the disc while it is still a dot at the very start of the expansion.
        if (outerR > 0.01F) {
            renderDisc(vc, m, center, c, scale, inner, fade, outerR, feather, samples);
        }
        // The core glow draws after the disc, only during the first fadeStart of progress.
        if (progress < fadeStart) {
            renderCoreGlow(vc, m, center, speed, c, scale, progress, samples);
        } 
    };

    private static void renderDisc(class_4588 vc, class_4587.class_4665 m, class_243 center, Color c, float scale, boolean inner, float fade, float outerR, float feather, float[] samples) {
        int transparentColor = ShapeRenderer.colorWithAlpha(c, 0.0F);
        int fadedColor = ShapeRenderer.colorWithAlpha(c, fade);
        int whiteColor = ShapeRenderer.colorWithAlpha(Color.WHITE, fade * 0.55F);
        int transparentWhite = ShapeRenderer.colorWithAlpha(Color.WHITE, 0.0F);
        // With outerR 4.5 and feather 0.45: front 4.05, rimMid about 4.66, whiteMid about 4.25,
        // whiteIn about 4.46. The white band therefore lies inside the colored ring.
        float front = Math.max(0.0F, outerR - feather);
        float rimMid = outerR + feather * 0.35F;
        float whiteOut = front;
        float whiteMid = front + feather * 0.45F;
        float whiteIn = front + feather * 0.9F;
        // Angle 0 is seeded here and each segment's end values are carried forward, so each cosine
        // and sine is computed once and the last segment ends at 2π.
        double prevAngle = 0.0D, prevCos = 1.0D, prevSin = 0.0D;
        for (int i = 0; i < ringSegments; i++) {
            double nextAngle = Math.PI * 2D * (i + 1) / ringSegments;
            double nextCos = Math.cos(nextAngle);
            double nextSin = Math.sin(nextAngle);
            // Each disc vertex uses the interpolated ground height at its own radius and angle,
            // plus the same small lift as liftedY.
            float fx0 = (float)(center.field_1352 + prevCos * front), fz0 = (float)(center.field_1350 + prevSin * front), fy0 = (float)(center.field_1351 + sampleWave(samples, prevAngle, front, scale) + 0.029999999329447746D);
            float fx1 = (float)(center.field_1352 + nextCos * front), fz1 = (float)(center.field_1350 + nextSin * front), fy1 = (float)(center.field_1351 + sampleWave(samples, nextAngle, front, scale) + 0.029999999329447746D);
            float ox0 = (float)(center.field_1352 + prevCos * outerR), oz0 = (float)(center.field_1350 + prevSin * outerR), oy0 = (float)(center.field_1351 + sampleWave(samples, prevAngle, outerR, scale) + 0.029999999329447746D);
            float ox1 = (float)(center.field_1352 + nextCos * outerR), oz1 = (float)(center.field_1350 + nextSin * outerR), oy1 = (float)(center.field_1351 + sampleWave(samples, nextAngle, outerR, scale) + 0.029999999329447746D);
            float rx0 = (float)(center.field_1352 + prevCos * rimMid), rz0 = (float)(center.field_1350 + prevSin * rimMid), ry0 = (float)(center.field_1351 + sampleWave(samples, prevAngle, rimMid, scale) + 0.029999999329447746D);
            float rx1 = (float)(center.field_1352 + nextCos * rimMid), rz1 = (float)(center.field_1350 + nextSin * rimMid), ry1 = (float)(center.field_1351 + sampleWave(samples, nextAngle, rimMid, scale) + 0.029999999329447746D);
            // The front-to-outer strip goes from transparent to the faded color, giving the ring a
            // soft inner edge.
            emitTriangle(vc, m, fx0, fy0, fz0, transparentColor, ox0, oy0, oz0, fadedColor, ox1, oy1, oz1, fadedColor);
            emitTriangle(vc, m, fx0, fy0, fz0, transparentColor, ox1, oy1, oz1, fadedColor, fx1, fy1, fz1, transparentColor);
            // The outer-to-rimMid strip fades back to transparent, so the brightest line sits at
            // outerR.
            emitTriangle(vc, m, ox0, oy0, oz0, fadedColor, rx0, ry0, rz0, transparentColor, rx1, ry1, rz1, transparentColor);
            emitTriangle(vc, m, ox0, oy0, oz0, fadedColor, rx1, ry1, rz1, transparentColor, ox1, oy1, oz1, fadedColor);
            if (inner) {
                float inxM0 = (float)(center.field_1352 + prevCos * whiteOut), inzM0 = (float)(center.field_1350 + prevSin * whiteOut), inyM0 = liftedY(center, samples, prevAngle, whiteOut, scale);
                float inxM1 = (float)(center.field_1352 + nextCos * whiteOut), inzM1 = (float)(center.field_1350 + nextSin * whiteOut), inyM1 = liftedY(center, samples, nextAngle, whiteOut, scale);
                float wxm0 = (float)(center.field_1352 + prevCos * whiteMid), wzm0 = (float)(center.field_1350 + prevSin * whiteMid), wym0 = liftedY(center, samples, prevAngle, whiteMid, scale);
                float wxm1 = (float)(center.field_1352 + nextCos * whiteMid), wzm1 = (float)(center.field_1350 + nextSin * whiteMid), wym1 = liftedY(center, samples, nextAngle, whiteMid, scale);
                float wix0 = (float)(center.field_1352 + prevCos * whiteIn), wiz0 = (float)(center.field_1350 + prevSin * whiteIn), wiy0 = liftedY(center, samples, prevAngle, whiteIn, scale);
                float wix1 = (float)(center.field_1352 + nextCos * whiteIn), wiz1 = (float)(center.field_1350 + nextSin * whiteIn), wiy1 = liftedY(center, samples, nextAngle, whiteIn, scale);
                // The white band rises from transparent at whiteOut to its peak at whiteMid and
                // fades out by whiteIn. That makes 8 triangles per segment instead of 4.
                emitTriangle(vc, m, inxM0, inyM0, inzM0, transparentWhite, wxm0, wym0, wzm0, whiteColor, wxm1, wym1, wzm1, whiteColor);
                emitTriangle(vc, m, inxM0, inyM0, inzM0, transparentWhite, wxm1, wym1, wzm1, whiteColor, inxM1, inyM1, inzM1, transparentWhite);
                emitTriangle(vc, m, wxm0, wym0, wzm0, whiteColor, wix0, wiy0, wiz0, transparentWhite, wix1, wiy1, wiz1, transparentWhite);
                emitTriangle(vc, m, wxm0, wym0, wzm0, whiteColor, wix1, wiy1, wiz1, transparentWhite, wxm1, wym1, wzm1, whiteColor);
            } 
            prevAngle = nextAngle;
            prevCos = nextCos;
            prevSin = nextSin;
        } 
    }

    // Raycasts downward around the center to record ground height per ring and angle.
    public static float[] sampleWaveHeights(class_1922 world, class_243 center, float scale) {
        // A null result is accepted by sampleWave, which then treats the ground as flat.
        if (world == null || center == null || scale <= 0.0F) {
            return null;
        } 
        float[] heights = new float[ringCount * waveSamples];
        // Integer division gives exactly 1, so ring distances are 0.5, 1.5 … 4.5 times scale,
        // which matches sampleWave's inverse mapping.
        double ringStep = (ringCount - 1) / (ringCount - 1);
        for (int ring = 0; ring < ringCount; ring++) {
            double dist = (ringOffset + ring * ringStep) * scale;
            for (int ang = 0; ang < waveSamples; ang++) {
                double angle = Math.PI * 2D * ang / waveSamples;
                double x = center.field_1352 + Math.cos(angle) * dist;
                double z = center.field_1350 + Math.sin(angle) * dist;
                class_243 top = new class_243(x, center.field_1351 + surfaceOffset, z);
                class_243 bottom = new class_243(x, center.field_1351 - depthBelow, z);
                // One ray is cast per sample, 120 in total, so this is meant to run once per
                // effect, not every frame.
                class_3965 hit = world.method_17742(
                    new class_3959(top, bottom, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194())
                );
                // Heights are stored relative to the center; any result type other than field_1332
                // stores 0.
                heights[ring * waveSamples + ang] = hit.method_17783() == class_239.class_240.field_1332 ? (float)(hit.method_17784().field_1351 - center.field_1351) : 0.0F;
            } 
        } 
        return heights;
    }

    /**
     * Adds three vertices in a, b, c order, each with its own packed color; callers pair two calls
     * to fill a quad.
     */
    private static void emitTriangle(class_4588 vc, class_4587.class_4665 m, float ax, float ay, float az, int ac, float bx, float by, float bz, int bc, float cx, float cy, float cz, int cc) {
        vc.method_56824(m, ax, ay, az).method_39415(ac);
        vc.method_56824(m, bx, by, bz).method_39415(bc);
        vc.method_56824(m, cx, cy, cz).method_39415(cc);
    }

    /**
     * Returns a at t 0 and b at t 1; sampleWave only passes t in [0, 1].
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    private static float liftedY(class_243 center, float[] samples, double angle, float radius, float scale) {
        return (float)(center.field_1351 + sampleWave(samples, angle, radius, scale) + 0.029999999329447746D);
    }

    /**
     * Sprites are drawn immediately through the given Sprites object, not emitted as triangles.
     */
    public static void renderEmbers(ShapeRenderer.Sprites sprites, class_243 center, float speed, Color c, float scale, int particles, long seed, boolean blend, float progress, float[] samples) {
        float fade = ShapeRenderer.flashFalloff(progress);
        if (fade <= 0.004F || scale <= 0.0F) {
            return;
        } 
        float expand = ShapeRenderer.easeOutCubic(progress);
        float spread = haloRadius * expand * scale;
        // The fixed seed gives the same particles on every frame for a given seed, so the embers
        // animate smoothly instead of flickering.
        Random rand = new Random(seed + 97L);
        for (int i = 0; i < particles; i++) {
            // Five values are drawn per particle before any skip, so skipping one particle never
            // changes the random values of the particles after it.
            double angle = rand.nextDouble() * Math.PI * 2D;
            double ringScale = 0.78D + rand.nextDouble() * 0.18D;
            double speedVal = (0.5D + rand.nextDouble() * 0.9D) * scale;
            double delay = rand.nextDouble() * 0.35D;
            double size = (0.05D + rand.nextDouble() * 0.05D) * scale;
            // Each ember starts after its delay and reaches local 1 at progress 1. Example: delay
            // 0.2, progress 0.6 gives local 0.5.
            float local = (progress - (float)delay) / (1.0F - (float)delay);
            if (local <= 0.0F) {
                continue;
            } 
            // Embers start between 78% and 96% of the current halo radius, just inside the ring.
            float baseRadius = (float)(spread * ringScale);
            double x = center.field_1352 + Math.cos(angle) * baseRadius;
            double z = center.field_1350 + Math.sin(angle) * baseRadius;
            double baseY = center.field_1351 + sampleWave(samples, angle, baseRadius, scale) + 0.029999999329447746D;
            // The ember rises from the ground point by up to speedVal, fast at first and then
            // slowing.
            double y = baseY + ShapeRenderer.easeOutCubic(local) * speedVal;
            // Width shrinks from 1 to 0.45 over the ember's life.
            float shrink = 1.0F - local * 0.55F;
            class_243 from = new class_243(x, baseY, z);
            class_243 to = new class_243(x, y, z);
            // The streak from the ground to the tip fades more slowly than the tip sprite, which
            // reaches zero alpha at local 1.
            sprites.drawSegment(from, to, (float)size * shrink, c, fade * (1.0F - local * 0.6F));
            sprites.drawSpriteAt(to, (float)size * 1.5F * shrink, c, fade * (1.0F - local) * 0.7F);
        } 
        if (progress < fadeStart) {
            float t = progress / fadeStart;
            // Center flash: at progress 0.1, t is 0.5, so the size is 0.95 × scale and the alpha
            // 0.25. With blend set, the color moves 75% toward white.
            sprites.drawSpriteAt(center.method_1031(0.0D, (0.25D + Math.min(0.9D, speed * 0.25D)) * scale, 0.0D), (0.35F + 1.2F * t) * scale, blend ? ShapeRenderer.lerpColor(c, Color.WHITE, 0.75F) : c, (1.0F - t) * (1.0F - t));
        } 
    }
}
