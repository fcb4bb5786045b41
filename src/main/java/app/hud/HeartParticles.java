/*
 * Static helpers that draw a two-phase effect around a point above pos, as streak segments,
 * sprites and rings. Both public methods raise the centre by half the height, capped at 1.2, and
 * split progress at 0.55. Below that split, streaks spiral inward and rings shrink; above it come
 * a flash, sparks thrown on falling arcs, and rings that grow outward. Each phase is remapped to
 * 0..1. The random generators are seeded from the caller's seed plus a fixed offset, so a given
 * seed yields the same streak and spark layout on every call as progress advances.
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
public final class HeartParticles {
    /**
     * Equals the 0.32 floor used in orbitPoint's spin divisor.
     */
    private static final double MIN_SCALE = 0.32D;
    private static final float SPREAD = 3.5F;
    /**
     * Equals the 0.14 burst-phase span over which the flash fades.
     */
    private static final float FADE_TIME = 0.14F;
    /**
     * Equals the 0.07 phase lag between a gathering streak's tail and its head.
     */
    private static final float FADE_OFFSET = 0.07F;
    private static final float LIFT = 3.0F;
    private static final int PARTICLE_COUNT = 4;
    public static final float PHASE_SPLIT = 0.55F;

    /**
     * Distance and height shrink linearly as eased goes from 0 to 1. Rotation grows by
     * spin*(1/(1-eased)-1), so streaks whirl faster near the centre; the 0.32 floor caps that
     * factor at 2.125. At eased 0.5, for example, rotation is angle + spin.
     */
    private static class_243 orbitPoint(class_243 center, double angle, double spin, double radius, double height, float progress) {
        // Clamping lets callers pass a negative progress, as the tail does with phase-0.07.
        float eased = 1.0F - ShapeRenderer.easeOutCubic(1.0F - Math.clamp(progress, 0.0F, 1.0F));
        double distance = radius * (1.0D - (double)eased);
        double rotation = angle + spin * (1.0D / Math.max(0.32D, 1.0D - (double)eased) - 1.0D);
        return center.method_1031(Math.cos(rotation) * distance, height * (1.0D - (double)eased), Math.sin(rotation) * distance);
    }

    private static class_243 arcPoint(class_243 center, class_243 direction, double distance, float progress, float scale) {
        class_243 point = center.method_1019(direction.method_1021(ShapeRenderer.easeOutCubic(progress) * distance));
        // The drop grows with progress squared: at progress 1 and scale 1 the point sits 2.2 units
        // below its straight-line position.
        double drop = 2.2D * (double)progress * (double)progress * (double)scale;
        return point.method_1031(0.0D, -drop, 0.0D);
    }

    public static void drawParticles(ShapeRenderer.Sprites sprites, class_243 pos, float height, Color color, float scale, int count, long seed, float progress, boolean highlight) {
        class_243 center = pos.method_1031(0.0D, Math.min(1.2D, (double)height * 0.5D), 0.0D);
        Color coreColor = highlight ? Color.WHITE : color;
        float phase;
        if (progress < 0.55F) {
            // Gathering phase: particles spiral inward towards the center.
            phase = progress / 0.55F;
            // Streak opacity fades in over the first 15% of the gathering phase.
            float alpha = ShapeRenderer.easeOutCubic(Math.min(1.0F, phase / 0.15F));
            // The offsets 71 and 83 give the two phases different random streams from the same
            // seed.
            Random random = new Random(seed + 71L);

            for(int index = 0; index < count; ++index) {
                double angle = random.nextDouble() * 3.141592653589793D * 2.0D;
                double spin = 1.2D + random.nextDouble() * 0.9D;
                double radius = (double)(3.5F * scale) * (0.72D + random.nextDouble() * 0.45D);
                // Vertical start offset ranges from -0.7 to 1.5 times scale.
                double offsetY = (random.nextDouble() * 2.2D - 0.7D) * (double)scale;
                class_243 head = orbitPoint(center, angle, spin, radius, offsetY, phase);
                class_243 tail = orbitPoint(center, angle, spin, radius, offsetY, phase - 0.07F);
                float width = 0.055F * scale;
                sprites.drawSegment(tail, head, width, color, alpha);
                if (highlight) {
                    sprites.drawSpriteAt(head, width * 0.9F, Color.WHITE, alpha * 0.55F);
                }
            }

            float coreAlpha = ShapeRenderer.easeOutCubic(phase);
            sprites.drawSpriteAt(center, (0.1F + coreAlpha * 0.28F) * scale, coreColor, coreAlpha * 0.5F);
        } else {
            // Burst phase: a flash followed by sparks thrown outward.
            phase = (progress - 0.55F) / 0.45F;
            float falloff = ShapeRenderer.flashFalloff(phase);
            // Flash starts at 1 and reaches 0 by phase 0.14; squaring makes it drop faster, so
            // phase 0.07 gives 0.25.
            float flash = 1.0F - Math.clamp(phase / 0.14F, 0.0F, 1.0F);
            flash *= flash;
            if (flash > 0.0F) {
                sprites.drawSpriteAt(center, (0.9F + flash * 0.8F) * scale, coreColor, flash);
                sprites.drawSpriteAt(center, (1.6F + flash * 1.4F) * scale, color, flash * 0.4F);
            }

            sprites.drawSpriteAt(center, (0.45F - phase * 0.25F) * scale, color, falloff * 0.8F);
            if (highlight) {
                sprites.drawSpriteAt(center, (0.18F - phase * 0.1F) * scale, Color.WHITE, falloff * 0.7F);
            }

            Random random = new Random(seed + 83L);

            // The burst always throws four sparks, whatever count is passed.
            for(int index = 0; index < 4; ++index) {
                double yaw = random.nextDouble() * 3.141592653589793D * 2.0D;
                // Pitch between 0.35 and 1.15 radians gives every spark an upward component before
                // the drop pulls it down.
                double pitch = 0.35D + random.nextDouble() * 0.8D;
                double distance = (1.4D + random.nextDouble() * 1.6D) * (double)scale;
                class_243 direction = new class_243(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
                class_243 head = arcPoint(center, direction, distance, phase, scale);
                // Tail trails the head by 0.12 of the phase and is held at 0 at the start.
                class_243 tail = arcPoint(center, direction, distance, Math.max(0.0F, phase - 0.12F), scale);
                float width = 0.05F * scale;
                sprites.drawSegment(tail, head, width, color, falloff);
                if (highlight) {
                    sprites.drawSpriteAt(head, 0.035F * scale, Color.WHITE, falloff * 0.8F);
                }
            }

        }
    }

    private HeartParticles() {
    }

    public static void drawHalo(class_4588 consumer, class_4587.class_4665 entry, class_243 pos, float height, Color color, float scale, float progress, boolean highlight) {
        class_243 center = pos.method_1031(0.0D, Math.min(1.2D, (double)height * 0.5D), 0.0D);
        float phase;
        float eased;
        if (progress < 0.55F) {
            // Rings shrink towards the center while gathering.
            phase = progress / 0.55F;
            // Same easing as orbitPoint, so the outer ring shrinks in step with the streaks.
            eased = 1.0F - ShapeRenderer.easeOutCubic(1.0F - Math.clamp(phase, 0.0F, 1.0F));
            // Fades in over the first 12% of the phase, then rises from 35% toward full strength
            // as the ring closes.
            float alpha = ShapeRenderer.easeOutCubic(Math.min(1.0F, phase / 0.12F)) * (0.35F + 0.65F * eased);
            ShapeRenderer.drawRing(consumer, entry, center, 3.5F * scale * (1.0F - eased), 0.11F * scale, color, alpha * 0.85F);
            // Inner ring lags the outer one by 0.12 of the phase and uses 0.82 of its radius.
            float innerEased = 1.0F - ShapeRenderer.easeOutCubic(1.0F - Math.clamp(Math.max(0.0F, phase - 0.12F), 0.0F, 1.0F));
            ShapeRenderer.drawRing(consumer, entry, center, 3.5F * scale * (1.0F - innerEased) * 0.82F, 0.07F * scale, highlight ? Color.WHITE : color, alpha * 0.45F);
        } else {
            // Rings expand outward after the burst.
            phase = (progress - 0.55F) / 0.45F;
            float falloff = ShapeRenderer.flashFalloff(phase);
            eased = ShapeRenderer.easeOutCubic(phase);
            float outerRadius = (0.15F + eased * 3.0F) * scale;
            // A second ring sits 0.02 above pos, grows to 85% of the outer ring's growth, and is
            // drawn at 55% of its alpha; the outer ring thins to 40% of its width by phase 1.
            float groundRadius = (0.15F + eased * 3.0F * 0.85F) * scale;
            ShapeRenderer.drawRing(consumer, entry, center, outerRadius, 0.13F * scale * (1.0F - phase * 0.6F), color, falloff);
            ShapeRenderer.drawRing(consumer, entry, pos.method_1031(0.0D, 0.02D, 0.0D), groundRadius, 0.16F * scale, color, falloff * 0.55F);
        }

    }
}
