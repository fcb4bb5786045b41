/*
 * Draws an impact effect on a surface, described by ImpactData's normal and two in-plane tangents,
 * at a progress value from 0 to 1. renderSwirl draws rings with radiating arms, while addSparks
 * and renderBurst add flat sprite quads under them; renderBurst also draws an early flash and
 * falling debris streaks. Each method reseeds a Random from the frame seed and calls fillRandoms
 * three times in the same order. As a result, all three lay out the same swirl positions, sizes
 * and start delays for one impact and repeat them on every frame.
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
public final class ParticleEffects {
    private static final int SWIRL_COUNT = 3;
    private static final int DATA_SIZE = 14;
    private static final Color SPARK_COLOR = new Color(10, 4, 6);
    private static final double RISE_SPEED = 3.5;
    private static final Color GLOW_COLOR = new Color(20, 8, 10);
    private static final long SEED_MASK = 151L;
    private static final int ARM_COUNT = 5;
    private static final float FADE_START = 0.65F;
    private static final float BURST_END = 0.55F;
    private static final Color EDGE_COLOR = new Color(8, 3, 5);
    private ParticleEffects() {
    }
    // White flash first, then blend from the base colour towards the dimmed one
    private static Color fadeColor(Color base, Color dimmed, float progress) {
        if (progress < 0.2F) {
            return ShapeRenderer.lerpColor(Color.WHITE, base, progress / 0.2F);
        } else {
            // Example: progress 0.45 gives (0.45 - 0.2) / 0.5 = 0.5, halfway from base to dimmed.
            return progress < 0.7F ? ShapeRenderer.lerpColor(base, dimmed, (progress - 0.2F) / 0.5F) : dimmed;
        }
    }
    /**
     * Alpha stays at 1 until FADE_START and then falls linearly to 0 at progress 1; progress 0.825
     * gives 1 - 0.175 / 0.35 = 0.5.
     */
    private static float fadeAlpha(float progress) {
        return progress < FADE_START ? 1.0F : 1.0F - (progress - FADE_START) / (1.0F - FADE_START);
    }
    public static void renderSwirl(class_4588 consumer, class_4587.class_4665 entry, class_243 center, ImpactData frame, Color color, float scale, float progress, boolean highlight) {
        Random random = new Random(frame.seed() ^ 151L);
        // Slots 0 to 3 hold radius, U offset, V offset and start delay, and slots 4 to 13 hold a
        // pair per arm: angle jitter, then length factor.
        double[] data = new double[14];
        class_243 normal = frame.normal();
        class_243 tangentU = frame.tangentU();
        class_243 tangentV = frame.tangentV();
        Color dimmed = ShapeRenderer.dimColor(color, 0.3F);

        for(int swirl = 0; swirl < 3; ++swirl) {
            // fillRandoms runs for every swirl before the skip checks because it advances the
            // shared Random; skipping it for a hidden swirl would shift the values of later ones.
            fillRandoms(random, swirl, scale, data);
            double delay = data[3];
            // Rescales progress so each swirl runs its own 0..1 after its delay; with delay 0.08
            // and progress 0.5, local is 0.42 / 0.92 ≈ 0.457. A negative value means the swirl has
            // not started.
            float local = (float)(((double)progress - delay) / (1.0 - delay));
            if (!(local < 0.0F)) {
                // The swirl reaches full size once local passes 0.07, easing out on the way.
                float grow = ShapeRenderer.easeOutCubic(Math.min(1.0F, local / 0.07F));
                float alpha = fadeAlpha(local);
                if (!(alpha <= 0.004F)) {
                    double radius = data[0] * (double)grow;
                    // The centre is shifted within the plane by data[1] and data[2] and lifted
                    // 0.014 along the normal; sparks use 0.01 and the burst glow 0.008, which
                    // stacks the layers along the normal.
                    double x = center.field_1352 + tangentU.field_1352 * data[1] + tangentV.field_1352 * data[2] + normal.field_1352 * 0.014;
                    double y = center.field_1351 + tangentU.field_1351 * data[1] + tangentV.field_1351 * data[2] + normal.field_1351 * 0.014;
                    double z = center.field_1350 + tangentU.field_1350 * data[1] + tangentV.field_1350 * data[2] + normal.field_1350 * 0.014;
                    int edgeColor = ShapeRenderer.colorWithAlpha(EDGE_COLOR, alpha * 0.85F);

                    for(int arm = 0; arm < 5; ++arm) {
                        // Arms are spaced evenly at 72 degrees and each is jittered by up to ±0.4
                        // radians. Each arm starts at 0.9 of the radius and is 0.6 to 1.5 times
                        // the radius long.
                        double angle = 6.283185307179586 * (double)arm / 5.0 + (data[4 + arm * 2] - 0.5) * 0.8;
                        double length = radius * (0.6 + data[5 + arm * 2] * 0.9);
                        double cos = Math.cos(angle);
                        double sin = Math.sin(angle);
                        double dirX = tangentU.field_1352 * cos + tangentV.field_1352 * sin;
                        double dirY = tangentU.field_1351 * cos + tangentV.field_1351 * sin;
                        double dirZ = tangentU.field_1350 * cos + tangentV.field_1350 * sin;
                        double inner = radius * 0.9;
                        double outer = inner + length;
                        // The three values before the width are the cross product normal ×
                        // direction, which lies in the surface plane at right angles to the arm;
                        // the arm is 0.12 of the radius wide.
                        ShapeRenderer.emitBeamQuads(consumer, entry, x + dirX * inner, y + dirY * inner, z + dirZ * inner, x + dirX * outer, y + dirY * outer, z + dirZ * outer, normal.field_1351 * dirZ - normal.field_1350 * dirY, normal.field_1350 * dirX - normal.field_1352 * dirZ, normal.field_1352 * dirY - normal.field_1351 * dirX, (float)(radius * 0.12), 0.0F, edgeColor, edgeColor);
                    }

                    // The ring colour flashes white and then dims through fadeColor, while its
                    // alpha follows the swirl's fade.
                    ShapeRenderer.drawRingBand(consumer, entry, x, y, z, tangentU, tangentV, (float)(radius * 1.05), (float)(radius * 0.4), fadeColor(color, dimmed, local), alpha * 0.95F);
                    // With highlight, an extra white ring fades linearly from full to zero over
                    // the first 0.12 of the swirl's local time.
                    if (highlight && local < 0.12F) {
                        ShapeRenderer.drawRingBand(consumer, entry, x, y, z, tangentU, tangentV, (float)radius, (float)(radius * 0.2), Color.WHITE, (1.0F - local / 0.12F) * alpha);
                    }
                }
            }
        }

    }
    public static void addSparks(ShapeRenderer.Sprites sprites, class_243 center, ImpactData frame, float scale, float progress) {
        Random random = new Random(frame.seed() ^ 151L);
        double[] data = new double[14];
        class_243 normal = frame.normal();
        class_243 tangentU = frame.tangentU();
        class_243 tangentV = frame.tangentV();

        for(int swirl = 0; swirl < 3; ++swirl) {
            fillRandoms(random, swirl, scale, data);
            double delay = data[3];
            float local = (float)(((double)progress - delay) / (1.0 - delay));
            if (!(local < 0.0F)) {
                float grow = ShapeRenderer.easeOutCubic(Math.min(1.0F, local / 0.07F));
                // Sparks share the swirls' timing at 0.96 of their alpha and 0.92 of their radius,
                // so each dark quad sits just beneath its ring.
                float alpha = fadeAlpha(local) * 0.96F;
                if (!(alpha <= 0.004F)) {
                    double size = data[0] * (double)grow * 0.92;
                    // The quad is centred on the swirl and spanned by the two tangents scaled by
                    // size.
                    sprites.emitQuadIfVisible(center.field_1352 + tangentU.field_1352 * data[1] + tangentV.field_1352 * data[2] + normal.field_1352 * 0.01, center.field_1351 + tangentU.field_1351 * data[1] + tangentV.field_1351 * data[2] + normal.field_1351 * 0.01, center.field_1350 + tangentU.field_1350 * data[1] + tangentV.field_1350 * data[2] + normal.field_1350 * 0.01, tangentU.field_1352 * size, tangentU.field_1351 * size, tangentU.field_1350 * size, tangentV.field_1352 * size, tangentV.field_1351 * size, tangentV.field_1350 * size, ShapeRenderer.colorWithAlpha(SPARK_COLOR, alpha));
                }
            }
        }

    }
    public static void renderBurst(ShapeRenderer.Sprites sprites, class_243 center, ImpactData frame, Color color, float scale, int amount, float progress, boolean highlight) {
        Random random = new Random(frame.seed() ^ 151L);
        double[] data = new double[14];
        class_243 normal = frame.normal();
        class_243 tangentU = frame.tangentU();
        class_243 tangentV = frame.tangentV();

        for(int swirl = 0; swirl < 3; ++swirl) {
            fillRandoms(random, swirl, scale, data);
            double delay = data[3];
            float local = (float)(((double)progress - delay) / (1.0 - delay));
            if (!(local < 0.0F)) {
                float grow = ShapeRenderer.easeOutCubic(Math.min(1.0F, local / 0.07F));
                // Multiplying by grow fades the glow in over the first 0.07 of local time instead
                // of showing it at full strength at once.
                float alpha = fadeAlpha(local) * grow * 0.45F;
                if (!(alpha <= 0.004F)) {
                    double size = data[0] * (double)grow * 1.7;
                    sprites.emitQuadIfVisible(center.field_1352 + tangentU.field_1352 * data[1] + tangentV.field_1352 * data[2] + normal.field_1352 * 0.008, center.field_1351 + tangentU.field_1351 * data[1] + tangentV.field_1351 * data[2] + normal.field_1351 * 0.008, center.field_1350 + tangentU.field_1350 * data[1] + tangentV.field_1350 * data[2] + normal.field_1350 * 0.008, tangentU.field_1352 * size, tangentU.field_1351 * size, tangentU.field_1350 * size, tangentV.field_1352 * size, tangentV.field_1351 * size, tangentV.field_1350 * size, ShapeRenderer.colorWithAlpha(GLOW_COLOR, alpha));
                }
            }
        }

        float phase;
        float fade;
        // During the first tenth of progress, a flash quad 0.05 above the surface grows from 0.12
        // to 0.32 times scale while fading out. highlight pulls its colour 70% of the way to white
        // instead of 30%.
        if (progress < 0.1F) {
            phase = progress / 0.1F;
            fade = 1.0F - phase;
            Color flashColor = ShapeRenderer.lerpColor(color, Color.WHITE, highlight ? 0.7F : 0.3F);
            sprites.drawQuadAt(center.field_1352 + normal.field_1352 * 0.05, center.field_1351 + normal.field_1351 * 0.05, center.field_1350 + normal.field_1350 * 0.05, (0.12F + 0.2F * ShapeRenderer.easeOutCubic(phase)) * scale, fade, ShapeRenderer.colorWithAlpha(flashColor, fade));
        }

        // Debris lasts until progress 0.55 with a quadratic fade; progress 0.275 gives phase 0.5
        // and fade 0.25.
        if (progress < 0.55F) {
            phase = progress / 0.55F;
            fade = (1.0F - phase) * (1.0F - phase);
            float spread = ShapeRenderer.easeOutCubic(phase);
            // drop grows with progress squared, pulling streaks down; the tail drops only 0.7 as
            // far, so streaks tilt as they fall.
            double drop = 3.5 * (double)progress * (double)progress * (double)scale;
            float size = 0.03F * scale;
            int tipColor = ShapeRenderer.colorWithAlpha(ShapeRenderer.lerpColor(color, Color.WHITE, 0.6F), fade);
            // One streak per four units of amount, kept between 3 and 12: amount 20 gives 5,
            // amount 4 gives 3 and amount 100 gives 12.
            int remaining = Math.clamp(Math.round((float)amount / 4.0F), 3, 12);

            // Debris thrown outwards along the normal, falling as the burst progresses
            while(remaining > 0) {
                --remaining;
                // These draws continue the Random after the three fillRandoms calls, so every
                // frame regenerates the same streak directions and speeds for a given seed.
                double offsetU = (random.nextDouble() - 0.5) * 1.2;
                double offsetV = (random.nextDouble() - 0.5) * 1.2;
                double speed = (0.7 + random.nextDouble() * 1.3) * (double)scale;
                double dirX = normal.field_1352 + tangentU.field_1352 * offsetU + tangentV.field_1352 * offsetV;
                // Directions lean up to ±0.6 off the normal within the plane and get an extra 0.2
                // of upward Y.
                double dirY = normal.field_1351 + tangentU.field_1351 * offsetU + tangentV.field_1351 * offsetV + 0.2;
                double dirZ = normal.field_1350 + tangentU.field_1350 * offsetU + tangentV.field_1350 * offsetV;
                double length = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
                // Dividing by length normalises the direction, so the head travels speed times the
                // eased phase. The tail follows the same curve 0.12 of phase behind and stays at
                // the centre until then.
                double headScale = (double)spread * speed / length;
                double tailScale = (double)ShapeRenderer.easeOutCubic(Math.max(0.0F, phase - 0.12F)) * speed / length;
                double headX = center.field_1352 + dirX * headScale;
                double headY = center.field_1351 + dirY * headScale - drop;
                double headZ = center.field_1350 + dirZ * headScale;
                sprites.drawBeamAt(center.field_1352 + dirX * tailScale, center.field_1351 + dirY * tailScale - drop * 0.7, center.field_1350 + dirZ * tailScale, headX, headY, headZ, size, color, fade);
                if (highlight) {
                    sprites.drawQuadAt(headX, headY, headZ, size * 1.5F, fade, tipColor);
                }
            }
        }

    }
    // Fills size, in-plane offset, start delay and per-arm random values for one swirl
    private static void fillRandoms(Random random, int index, float scale, double[] data) {
        // Every call draws exactly 13 doubles whatever the index, keeping the sequence aligned
        // between swirls and across the three render methods.
        double sizeRoll = random.nextDouble();
        double offsetU = random.nextDouble() - 0.5;
        double offsetV = random.nextDouble() - 0.5;

        for(int arm = 0; arm < 5; ++arm) {
            data[4 + arm * 2] = random.nextDouble();
            data[5 + arm * 2] = random.nextDouble();
        }

        // Swirl 0 is the main one, with a fixed radius of 0.11 × scale, no offset and no delay.
        // The others get a radius of 0.045 to 0.075 × scale, offsets within ±0.2 and a delay of
        // 0.04 per index (0.04 and 0.08).
        if (index == 0) {
            data[0] = 0.11 * (double)scale;
            data[1] = data[2] = data[3] = 0.0;
        } else {
            data[0] = (0.045 + sizeRoll * 0.03) * (double)scale;
            data[1] = offsetU * 0.4;
            data[2] = offsetV * 0.4;
            data[3] = 0.04 * (double)index;
        }

    }
}
