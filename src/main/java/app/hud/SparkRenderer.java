/*
 * Draws impact effects at a world point. renderSpark draws one quad that grows and fades over a
 * spark age of 0.15. renderArc draws branching arcs spreading out in the plane spanned by the
 * impact's two tangents. The arc shapes come from a Random seeded by the impact's seed XOR SEED,
 * so the same impact redraws the same shape every frame while the arcs grow in over an age of 0.2
 * and fade after FADE_START. renderArcSegment maps each 2D segment into world space just off the
 * surface and emits up to three layered beam quads: halo, edge and an optional white core.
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
public final class SparkRenderer {

    /**
     * Mixed into each impact's seed so the arc pattern depends on both.
     */
    private static final long  SEED          = 0xAD;

    /**
     * fadeFactor stays at 1 up to this age, then falls quadratically to 0 at age 1.
     */
    private static final float FADE_START = 0.45f;

    /**
     * Draws used per arc: index 0 jitters the start angle, 1/3/5/7 set main segment lengths, 4/6/8
     * bend segments 1 to 3, 9 picks the fork side, 10/12 set fork segment lengths, 11 sets the
     * fork's deflection and 13 bends its second segment.
     */
    private static final int TOTAL_RANDOM_SAMPLES = 14;

    private static final float FALLOFF_RANGE = 0.2f;

    public static void renderSpark(ShapeRenderer.Sprites sprites, class_243 point, ImpactData screen, Color color, float progress, float sparkAge, boolean doubleSpark) {
        float scale = ImpactData.scaleFactor(progress);
        // Nothing is drawn once the spark age reaches 0.15; lifeNormal then maps the age 0–0.15
        // onto 0–1.
        if (sparkAge >= 0.15f) return;
        float lifeNormal = sparkAge / 0.15f;

        float opaque = 1f - lifeNormal;
        // Alpha falls linearly from 0.9 to 0. Example: age 0.075 gives lifeNormal 0.5 and alpha
        // 0.45.
        float alpha = opaque * 0.9f;

        var normal = screen.normal();
        // The spark colour is blended 0.7 toward white for a double spark and 0.2 otherwise.
        Color emitter = ShapeRenderer.lerpColor(color, Color.WHITE, doubleSpark ? 0.7f : 0.2f);

        // The quad is offset 0.03 along the impact normal, off the struck surface.
        double px = point.field_1352 + normal.field_1352 * 0.03;
        double py = point.field_1351 + normal.field_1351 * 0.03;
        double pz = point.field_1350 + normal.field_1350 * 0.03;

        float baseSize = 0.10f + 0.25f * ShapeRenderer.easeOutCubic(lifeNormal);
        sprites.drawQuadAt(px, py, pz, baseSize * scale, alpha, ShapeRenderer.colorWithAlpha(emitter, alpha));
    }

    private static float fadeFactor(float sparkAge) {
        if (sparkAge < FADE_START) {
            return 1.0f;
        } else {
            // Example: age 0.725 gives t = 0.275 / 0.55 = 0.5, so the factor is 0.25.
            float t = (sparkAge - FADE_START) / (1f - FADE_START);
            float f = 1f - t;
            return f * f;
        }
    }

    public static void renderArc(class_4588 vc,
                                 class_4587.class_4665 pose,
                                 class_243 point, ImpactData screen,
                                 Color color, float progress,
                                 int sparks,
                                 float sparkAge,
                                 boolean doubleSpark) {
        float arcScale = ImpactData.scaleFactor(progress);
        float fade = fadeFactor(sparkAge);
        // Effects faded below 0.004 are skipped entirely.
        if (fade <= 0.004f) return;

        // Growth reaches 1 at age 0.2; until then the arcs are drawn only up to that fraction of
        // their full length.
        float growth = ShapeRenderer.easeOutCubic(Math.min(1.0f, sparkAge / 0.2f));

        Random rand = new Random(screen.seed() ^ SEED);

        // One arc per three sparks, rounded and held between 4 and 10. Example: 20 sparks give
        // round(6.67) = 7, and 3 sparks give 4.
        int numberOfArcs = Math.clamp(Math.round(sparks / 3f), 4, 10);
        var random = new double[TOTAL_RANDOM_SAMPLES];

        float baseHaloWidth = 0.016f * arcScale;

        // Halo at 0.28 and edge at 0.90 of the fade; the white core exists only for a double
        // spark, and its 0 otherwise tells renderArcSegment to skip that layer.
        Colors blendedColor = new Colors(
                ShapeRenderer.colorWithAlpha(color, fade * 0.28f),
                ShapeRenderer.colorWithAlpha(color, fade * 0.90f),
                doubleSpark ? ShapeRenderer.colorWithAlpha(Color.WHITE, fade * 0.95f) : 0
        );

        for (int i = 0; i < numberOfArcs; i++) {
            // Each arc takes 14 draws in sequence, so changing the sample count or the order of
            // use changes the shapes of every later arc.
            for (int j = 0; j < TOTAL_RANDOM_SAMPLES; j++) random[j] = rand.nextDouble();

            // Arcs are spread evenly around the circle, each jittered by up to ±0.25 radians.
            double angle = 2 * Math.PI * i / numberOfArcs + (random[0] - 0.5) * 0.5;

            double arcLength = 0d;

            for (int j = 0; j < ARC_SEGMENTS; j++) {
                // The full arc length is the sum of four segment lengths, each between 0.05 and
                // 0.12 times the scale; the loop below reads the same lengths again.
                double segLen = (0.050 + random[1 + j * 2] * 0.070) * arcScale;
                arcLength += segLen;
            }

            double arcMaxLength = growth * arcLength;

            double xStart = 0d, yStart = 0d;
            double traveled = 0d;

            int segment = 0;
            for (; segment < ARC_SEGMENTS; segment++) {

                // Stops once the grown length is used up, so young arcs draw fewer segments.
                if (traveled >= arcMaxLength) break;

                double range = (0.050 + random[1 + segment * 2] * 0.070) * arcScale;
                // From the second segment on, each segment bends by up to ±0.6 radians.
                if (segment > 0) angle += (random[2 + segment * 2] - 0.5) * (1.2);
                // Clips the last visible segment. Example: arcMaxLength 0.15, traveled 0.10 and
                // range 0.08 give a portion of 0.625.
                double portion = Math.min(1.0, (arcMaxLength - traveled) / range);

                double cos = Math.cos(angle), sin = Math.sin(angle);
                double xEnd = xStart + cos * range * portion;
                double yEnd = yStart + sin * range * portion;

                // The width tapers linearly from the base at the root to 30% of it at the full arc
                // length.
                renderArcSegment(vc, pose, point, screen, xStart, yStart, xEnd, yEnd, cos, sin, (float) (baseHaloWidth * (1 - 0.7 * traveled / arcLength)), (float) (baseHaloWidth * (1 - 0.7 * (traveled + range * portion) / arcLength)), blendedColor);

                // A fork can branch only from the end of segment 1, and only once that segment is
                // fully drawn; forkStartT is the distance along the arc at that end.
                if (segment == 1 && portion >= 1.0) {

                    double forkStartT = traveled + range;
                    double forkMaxLen = ((0.050 + random[10] * 0.070) * arcScale) * 0.6 + ((0.050 + random[12] * 0.070) * arcScale) * 0.6;
                    // The fork grows at 1.3 times the main arc's remaining visible length, between
                    // 0 and its two-segment maximum.
                    double forkTargetLen = Math.clamp((arcMaxLength - forkStartT) * 1.3, 0d, forkMaxLen);

                    if (forkTargetLen > 0) {

                        // random[9] picks the side, and the fork turns 0.75 to 1.25 radians away
                        // from the main arc.
                        double ang2 = angle + (random[9] < 0.5 ? -1 : 1) * (0.75 + random[11] * 0.5);

                        double x2 = xEnd, y2 = yEnd;
                        double traveled2 = 0d;

                        int forkSegment = 0;
                        for (; forkSegment < 2; forkSegment++) {

                            if (traveled2 >= forkTargetLen) break;

                            // Fork segments are 0.6 times as long as main ones and are drawn at
                            // 0.55 of the base width.
                            double sLen2 = (0.050 + random[10 + forkSegment * 2] * 0.070) * arcScale * 0.6;
                            if (forkSegment > 0) ang2 += (random[13] - 0.5) * (1.2);

                            double p2 = Math.min(1.0, (forkTargetLen - traveled2) / sLen2);
                            double c2 = Math.cos(ang2), s2 = Math.sin(ang2);
                            double x2e = x2 + c2 * sLen2 * p2, y2e = y2 + s2 * sLen2 * p2;

                            renderArcSegment(vc, pose, point, screen, x2, y2, x2e, y2e, c2, s2, (float) (baseHaloWidth * 0.55 * (1 - 0.7 * traveled2 / forkMaxLen)), (float) (baseHaloWidth * 0.55 * (1 - 0.7 * (traveled2 + sLen2 * p2) / forkMaxLen)), blendedColor);

                            x2 = x2e;
                            y2 = y2e;
                            // The full segment length is added even when the segment was clipped,
                            // so the next check ends the fork loop.
                            traveled2 += sLen2;
                        }
                    }
                }

                xStart = xEnd;
                yStart = yEnd;
                // As in the fork, a clipped segment adds its full range, which ends the main loop
                // at the next check.
                traveled += range;
            }
        }
    }

    /**
     * Takes plane coordinates, with x along tangentU and y along tangentV, turns them into world
     * points offset by OFFSET along the normal, and draws the segment with its width spread along
     * the side vector.
     */
    private static void renderArcSegment(class_4588 vc, class_4587.class_4665 pose, class_243 point, ImpactData screen, double xStart, double yStart, double xEnd, double yEnd, double cos, double sin, float widthStart, float widthEnd, Colors colors) {
        double eps = OFFSET;

        var normal = screen.normal();
        var dir1 = screen.tangentU();
        var dir2 = screen.tangentV();

        double p0x = point.field_1352 + normal.field_1352 * eps + dir1.field_1352 * xStart + dir2.field_1352 * yStart;
        double p0y = point.field_1351 + normal.field_1351 * eps + dir1.field_1351 * xStart + dir2.field_1351 * yStart;
        double p0z = point.field_1350 + normal.field_1350 * eps + dir1.field_1350 * xStart + dir2.field_1350 * yStart;

        double p1x = point.field_1352 + normal.field_1352 * eps + dir1.field_1352 * xEnd + dir2.field_1352 * yEnd;
        double p1y = point.field_1351 + normal.field_1351 * eps + dir1.field_1351 * xEnd + dir2.field_1351 * yEnd;
        double p1z = point.field_1350 + normal.field_1350 * eps + dir1.field_1350 * xEnd + dir2.field_1350 * yEnd;

        // The segment's heading turned into a world direction inside the impact plane.
        double dirX = dir1.field_1352 * cos + dir2.field_1352 * sin;
        double dirY = dir1.field_1351 * cos + dir2.field_1351 * sin;
        double dirZ = dir1.field_1350 * cos + dir2.field_1350 * sin;

        // side vector = normal x direction
        double sideX = normal.field_1351 * dirZ - normal.field_1350 * dirY;
        double sideY = normal.field_1350 * dirX - normal.field_1352 * dirZ;
        double sideZ = normal.field_1352 * dirY - normal.field_1351 * dirX;

        // The halo is 3.2 times the edge width and is drawn first, so the narrower layers are
        // drawn over it.
        ShapeRenderer.emitBeamQuads(
                vc, pose,
                p0x, p0y, p0z, p1x, p1y, p1z,
                sideX, sideY, sideZ,
                widthStart * 3.2f, widthEnd * 3.2f,
                colors.halo(), colors.halo()
        );

        ShapeRenderer.emitBeamQuads(
                vc, pose,
                p0x, p0y, p0z, p1x, p1y, p1z,
                sideX, sideY, sideZ,
                widthStart, widthEnd,
                colors.edge(), colors.edge()
        );

        // The core is drawn only for double sparks, at 0.4 of the edge width.
        if (colors.core() != 0) {

            ShapeRenderer.emitBeamQuads(
                    vc, pose,
                    p0x, p0y, p0z, p1x, p1y, p1z,
                    sideX, sideY, sideZ,
                    widthStart * 0.4f, widthEnd * 0.4f,
                    colors.core(), colors.core()
            );
        }
    }

    /**
     * The sample indices depend on this count: at 7 or more, the bend index 2 + segment * 2
     * reaches 14, past the 14-slot array.
     */
    private static final int ARC_SEGMENTS = 4;
    private static final double OFFSET = 0.012;
    private static final int SUB_ARC_SEGMENTS = 2;

    /**
     * Packed colours for the three beam layers; a core of 0 means no core layer.
     */
    private record Colors(int halo, int edge, int core) { }

    private SparkRenderer() {}
}
