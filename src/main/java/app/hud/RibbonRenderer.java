/*
 * Draws an impact effect of short rising ribbons and spark sprites around a point. Every
 * particle's shape comes from a Random seeded with params.seed() ^ SEED_SALT. renderRibbon emits
 * beam quads into a vertex consumer, and renderSprites draws flashes, sparks and trail dots
 * through ShapeRenderer.Sprites. Both call spawnParticle particleCount times in the same order, so
 * for the same params and count the two passes see identical particles each frame. From phase
 * FADE_START up to 1, the ribbons shrink and fade.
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
public final class RibbonRenderer {
    private static final long SEED_SALT = 0x83L;
    private static final int SLOT_COUNT = 12;
    private static final double SPREAD = 0.10;
    private static final float JITTER = 0.07f;
    private static final float LAUNCH_TIME = 0.1f;
    private static final float SPARK_LENGTH = 0.25f;
    private static final double MAX_ALPHA = 0.9;
    private static final float FADE_START = 0.72f;

    private RibbonRenderer() {
    }

    /**
     * Divides the configured amount by three, rounds it and clamps it to 3..14. For example, 20
     * gives 7, 3 gives 1 raised to 3, and 60 gives 20 cut to 14.
     */
    public static int particleCount(int configured) {
        return Math.clamp(Math.round(configured / 3.0f), 3, 14);
    }

    // Fills out: [0..2] start position, [3..5] unit direction, [6] length, [7] delay, [8] wobble phase, [9..11] spark angles.
    private static void spawnParticle(Random random, class_243 wave, ImpactData params, float scale, double[] out) {
        // The ten random draws happen in a fixed order, so a given seed always yields the same
        // particles; adding or reordering a draw reshapes every effect.
        double side = (random.nextDouble() - 0.5) * params.sideSpread();
        double plane = (random.nextDouble() - 0.5) * params.maxSpread();
        double angle = (random.nextDouble() - 0.5) * 1.5;
        double rise = (random.nextDouble() - 0.5) * 1.5;
        double height = random.nextDouble();
        double wobbleAmp = random.nextDouble();
        double wobbleFreq = random.nextDouble();
        out[9] = random.nextDouble() * Math.PI * 2.0;
        out[10] = random.nextDouble() * Math.PI * 2.0;
        out[11] = random.nextDouble() * Math.PI * 2.0;

        class_243 normal = params.normal();
        class_243 u = params.tangentU();
        class_243 v = params.tangentV();
        // The start point is the wave point shifted within the tangent plane, by up to half of
        // sideSpread along u and half of maxSpread along v, either way.
        out[0] = wave.field_1352 + u.field_1352 * side + v.field_1352 * plane;
        out[1] = wave.field_1351 + u.field_1351 * side + v.field_1351 * plane;
        out[2] = wave.field_1350 + u.field_1350 * side + v.field_1350 * plane;
        // The direction tilts the normal by up to 0.75 along u and along v, then is normalized.
        double dx = normal.field_1352 + u.field_1352 * angle + v.field_1352 * rise;
        double dy = normal.field_1351 + u.field_1351 * angle + v.field_1351 * rise;
        double dz = normal.field_1350 + u.field_1350 * angle + v.field_1350 * rise;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        out[3] = dx / len;
        out[4] = dy / len;
        out[5] = dz / len;
        // Length lies in [0.26, 0.46) times scale; the delay in out[7] lies in [0, 0.07) and the
        // phase in out[8] in [0, 2π).
        out[6] = (0.26 + height * 0.2) * scale;
        out[7] = wobbleAmp * JITTER;
        out[8] = wobbleFreq * Math.PI * 2.0;
    }

    public static void renderRibbon(
            class_4588 vc, class_4587.class_4665 entry, class_243 wave, ImpactData params,
            Color color, float scale, int configuredCount, float phase, boolean white, class_243 anchor
    ) {
        float width = ImpactData.scaleFactor(scale);
        // thin stays 0 until phase reaches FADE_START and reaches 1 at phase 1. At phase 0.86 it
        // is 0.5, giving riseFactor 0.75 and alpha 0.5.
        float thin = Math.clamp((phase - FADE_START) / (1.0f - FADE_START), 0.0f, 1.0f);
        float riseFactor = 1.0f - thin * thin;
        float alpha = 1.0f - thin;
        // Once thin exceeds 0.996 (phase about 0.9989), nothing is drawn and no Random is created.
        if (alpha <= 0.004f) {
            return;
        }
        // Seeded afresh every frame, so each frame regenerates the same particles instead of
        // carrying state.
        Random random = new Random(params.seed() ^ SEED_SALT);
        double[] spawn = new double[SLOT_COUNT];
        float ribbonWidth = 0.02f * width;
        int colorStart = ShapeRenderer.colorWithAlpha(color, alpha * (float) MAX_ALPHA);
        int colorFade = ShapeRenderer.colorWithAlpha(color, alpha * 0.55f);
        int colorEnd = ShapeRenderer.colorWithAlpha(color, 0.0f);
        int colorCore = ShapeRenderer.colorWithAlpha(Color.WHITE, alpha);
        class_243 u = params.tangentU();
        int slots = particleCount(configuredCount);
        for (int slot = slots; slot > 0; slot--) {
            spawnParticle(random, wave, params, width, spawn);
            // age is launch progress: 0 at the particle's delay and 1 after LAUNCH_TIME more
            // phase. Particles not yet launched are skipped, but their draws are already consumed,
            // keeping later slots in step.
            float age = (phase - (float) spawn[7]) / LAUNCH_TIME;
            if (age < 0.0f) {
                continue;
            }
            // life falls from 0.9 to 0 over the launch, so the base point slides from 0.8 back to
            // -0.1 along the direction. At age 0.5, life is 0.675 and the offset is 0.575.
            double life = age < 1.0f ? (1.0 - age * age) * MAX_ALPHA : 0.0;
            double sway = phase - spawn[7] - LAUNCH_TIME;
            // After launch the tip sways along u as a sine damped by exp(-14·sway); before that it
            // stays straight.
            double wobble = sway > 0.0 ? Math.sin(sway * 90.0 + spawn[8]) * Math.exp(-sway * 14.0) * 0.035 * width : 0.0;
            double dx = spawn[3];
            double dy = spawn[4];
            double dz = spawn[5];
            double px = spawn[0] + dx * (life - SPREAD);
            double py = spawn[1] + dy * (life - SPREAD);
            double pz = spawn[2] + dz * (life - SPREAD);
            double rise = spawn[6] * riseFactor;
            double cx = px + dx * rise + u.field_1352 * wobble;
            double cy = py + dy * rise + u.field_1351 * wobble;
            double cz = pz + dz * rise + u.field_1350 * wobble;
            double rx = px - anchor.field_1352;
            double ry = py - anchor.field_1351;
            double rz = pz - anchor.field_1350;
            // The side axis is the cross product of the direction and the line from anchor to
            // base, so the strip's face turns toward anchor. When the two are nearly parallel the
            // product vanishes, and u is used so the strip keeps a width.
            double bx = dy * rz - dz * ry;
            double by = dz * rx - dx * rz;
            double bz = dx * ry - dy * rx;
            double bl = Math.sqrt(bx * bx + by * by + bz * bz);
            double sx;
            double sy;
            double sz;
            if (bl < 1.0E-6) {
                sx = u.field_1352;
                sy = u.field_1351;
                sz = u.field_1350;
            } else {
                sx = bx / bl;
                sy = by / bl;
                sz = bz / bl;
            }
            ShapeRenderer.emitBeamQuads(vc, entry, cx, cy, cz, px, py, pz, sx, sy, sz, ribbonWidth, 0.0f, colorStart, colorStart);
            // A white effect adds a narrower core strip, 0.42 of the ribbon width, over the
            // coloured one.
            if (white) {
                ShapeRenderer.emitBeamQuads(vc, entry, cx, cy, cz, px, py, pz, sx, sy, sz, ribbonWidth * 0.42f, 0.0f, colorCore, colorCore);
            }
            // During launch a tail of 0.35·width extends past the tip, fading from colorFade to
            // fully transparent.
            if (age < 1.0f) {
                double tail = 0.35 * width;
                ShapeRenderer.emitBeamQuads(vc, entry, cx, cy, cz, cx + dx * tail, cy + dy * tail, cz + dz * tail, sx, sy, sz, ribbonWidth * 0.7f, 0.0f, colorFade, colorEnd);
            }
        }
    }

    public static void renderSprites(
            ShapeRenderer.Sprites s, class_243 wave, ImpactData params,
            Color color, float scale, int configuredCount, float phase, boolean white
    ) {
        float width = ImpactData.scaleFactor(scale);
        // thin is computed as in renderRibbon, but here it only fades and ends the trail dots;
        // flashes and sparks ignore it.
        float thin = Math.clamp((phase - FADE_START) / (1.0f - FADE_START), 0.0f, 1.0f);
        Random random = new Random(params.seed() ^ SEED_SALT);
        double[] spawn = new double[SLOT_COUNT];
        Color burst = ShapeRenderer.lerpColor(color, Color.WHITE, white ? 0.85f : 0.40f);
        class_243 normal = params.normal();
        class_243 u = params.tangentU();
        class_243 v = params.tangentV();
        int slots = particleCount(configuredCount);
        for (int slot = slots; slot > 0; slot--) {
            spawnParticle(random, wave, params, width, spawn);
            // Unlike renderRibbon, age here is in raw phase units and starts after delay plus
            // LAUNCH_TIME, so the sprites begin when a ribbon's launch ends.
            double age = phase - spawn[7] - LAUNCH_TIME;
            if (age < 0.0) {
                continue;
            }
            // Sprites sit 0.01 along the normal above the spawn point rather than exactly on it.
            double ox = spawn[0] + normal.field_1352 * 1.0E-2;
            double oy = spawn[1] + normal.field_1351 * 1.0E-2;
            double oz = spawn[2] + normal.field_1350 * 1.0E-2;
            // The flash lasts 0.1 phase: its size grows from 0.05 to 0.14 times width while its
            // alpha falls from 0.9 to 0.
            if (age < SPREAD) {
                float flash = (float) (age / SPREAD);
                float flashAlpha = (1.0f - flash) * (float) MAX_ALPHA;
                s.drawQuadAt(ox, oy, oz, (0.05f + flash * 0.09f) * width, flashAlpha, ShapeRenderer.colorWithAlpha(burst, flashAlpha));
            }
            // Sparks last 0.25 phase. Each uses one stored angle to aim 0.9 off the normal within
            // the tangent plane, grows by ease-out cubic to 0.28·width, and droops in world y by
            // 2.5·age²·width. Only the segment from 60% to 100% of its length is drawn.
            if (age < SPARK_LENGTH) {
                float progress = (float) (age / SPARK_LENGTH);
                float sparkAlpha = (1.0f - progress) * (float) MAX_ALPHA;
                double len = ShapeRenderer.easeOutCubic(progress) * 0.28 * width;
                double droop = 2.5 * age * age * width;
                for (int spark = 0; spark < 3; spark++) {
                    double theta = spawn[9 + spark];
                    double sx = Math.cos(theta) * 0.9;
                    double sy = Math.sin(theta) * 0.9;
                    double ex = normal.field_1352 + u.field_1352 * sx + v.field_1352 * sy;
                    double ey = normal.field_1351 + u.field_1351 * sx + v.field_1351 * sy;
                    double ez = normal.field_1350 + u.field_1350 * sx + v.field_1350 * sy;
                    s.drawBeamAt(ox + ex * len * 0.6, oy + ey * len * 0.6 - droop * 0.6, oz + ez * len * 0.6,
                            ox + ex * len, oy + ey * len - droop, oz + ez * len, 0.012f * width, color, sparkAlpha);
                }
            }
            // The trail dot follows the same damped sway as the ribbon tip and sinks as thin
            // grows; at thin 1 it is gone.
            if (thin < 1.0f) {
                double sway = Math.sin(age * 90.0 + spawn[8]) * Math.exp(-age * 14.0) * 0.035 * width;
                double rise = spawn[6] * (1.0f - thin * thin) - SPREAD;
                double cx = spawn[0] + spawn[3] * rise + u.field_1352 * sway;
                double cy = spawn[1] + spawn[4] * rise + u.field_1351 * sway;
                double cz = spawn[2] + spawn[5] * rise + u.field_1350 * sway;
                float trailAlpha = 0.55f * (1.0f - thin);
                s.drawQuadAt(cx, cy, cz, 0.035f * width, trailAlpha, ShapeRenderer.colorWithAlpha(color, trailAlpha));
            }
        }
    }
}
