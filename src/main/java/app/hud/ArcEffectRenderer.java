/*
 * Draws a flickering electric-arc effect as camera-facing ribbons around a point in the world.
 * renderArc first fills the shared static point arrays with each arc's ring path and optional
 * tendril branch. It then reads those arrays back in up to three batched passes: an optional wide
 * halo pass, a narrow core pass and an optional pass of textured glow quads at the arc endpoints.
 * hashFloat drives every random choice from the arc seed and the time, so all arcs stay the same
 * for one time value. drawStrip, drawRibbon and addQuad turn each pair of adjacent points into
 * triangles. The arrays are reused across calls without locking.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

@Environment(EnvType.CLIENT)
public final class ArcEffectRenderer {
    /**
     * Core ribbon half-width and the extra distance its fringe fades out over; with these values
     * the opaque core spans 0.026 and fades to zero 0.025 beyond it on each side.
     */
    private static final float CORE_WIDTH = 0.013f;
    private static final float CORE_FALLOFF = 0.012f;
    private static final float HALO_WIDTH = 0.03f;
    private static final float HALO_FALLOFF = 0.05f;

    private static final int RING_SEGMENTS = 8;
    private static final int TENDRIL_SEGMENTS = 3;

    /**
     * A ring path of 8 segments needs 9 points, and a tendril of 3 segments needs 4, because
     * segment i joins points i and i + 1.
     */
    private static final int POINTS_PER_ARC = RING_SEGMENTS + 1;
    private static final int TENDRIL_POINTS = TENDRIL_SEGMENTS + 1;
    private static final int BASE_ARC_COUNT = 4;
    /**
     * Sizes the scratch arrays; renderArc never uses more than 4 + round(4 * 1) = 8 arcs because
     * intensityBoost is clamped to [0, 1].
     */
    private static final int MAX_ARCS = 8;

    private static final int WHITE = 0xFFFFFFFF;
    private static final float HALF = 0.5f;

    private static final double TIME_SCALE = 0.75;
    private static final double PHASE_STEP = 0.07;

    /**
     * Flat scratch storage for arc i, starting at i * POINTS_PER_ARC for rings and i *
     * TENDRIL_POINTS for tendrils; it is written in the build loop and read in the draw passes of
     * the same call.
     */
    private static final float[] ringCosX = new float[POINTS_PER_ARC * MAX_ARCS];
    private static final float[] ringY = new float[POINTS_PER_ARC * MAX_ARCS];
    private static final float[] ringSinZ = new float[POINTS_PER_ARC * MAX_ARCS];
    private static final float[] ringAngle = new float[POINTS_PER_ARC * MAX_ARCS];
    private static final float[] tendrilCosX = new float[TENDRIL_POINTS * MAX_ARCS];
    private static final float[] tendrilY = new float[TENDRIL_POINTS * MAX_ARCS];
    private static final float[] tendrilSinZ = new float[TENDRIL_POINTS * MAX_ARCS];
    private static final float[] arcIntensity = new float[MAX_ARCS];
    private static final boolean[] hasTendril = new boolean[MAX_ARCS];

    private ArcEffectRenderer() {}

    public static void renderArc(
            class_4587 matrices,
            class_4184 camera,
            class_243 basePos,
            float topRadius,
            float effectHeight,
            int arcColor,
            float alpha,
            float intensity,
            float intensityStrength,
            float arcSpeed,
            int stableSeed,
            boolean forceMirror
    ) {
        // Skips nearly invisible effects and zero or negative heights before any point is
        // generated.
        if (alpha <= 0.004f || effectHeight <= 0.0f) {
            return;
        }

        // Scaled seconds; arcSpeed is floored at 0.05 so a zero or negative speed still animates
        // slowly and never runs time backwards.
        double lightningTime = (double) System.currentTimeMillis() / 1000.0 * Math.max(0.05f, arcSpeed);
        // Maps intensity 0.5..1.0 onto 0..1, so 0.75 gives 0.5, and anything at or below 0.5 gives
        // no boost.
        float intensityBoost = Math.clamp((intensity - HALF) / HALF, 0.0f, 1.0f);

        int opaqueColor = 0xFF000000 | (arcColor & 0x00FFFFFF);
        // Moves the opaque arc color 75% to 100% of the way toward white; for pure black at zero
        // boost each channel becomes (int)(255 * 0.75) = 191.
        int coreColor = blendColor(opaqueColor, WHITE, 0.75f + intensityBoost * 0.25f);

        float bottomRadius = Math.max(0.42f, topRadius * 0.8f);
        float nearInset = 0.15f;
        // Keeps the usable height band at least 0.2 tall, even for short effects where
        // effectHeight - 0.05 would fall below 0.35.
        float farInset = Math.max(nearInset + 0.2f, effectHeight - 0.05f);
        // Extra arcs appear as intensity rises, for example boost 0.5 gives 4 + 2 = 6 arcs.
        int arcCount = BASE_ARC_COUNT + Math.round(4.0f * intensityBoost);
        // Changes every 0.07 scaled seconds; mixing it into pathSeed re-rolls the jitter so the
        // arc shape flickers while its overall route stays fixed.
        long updateStep = (long) Math.floor(lightningTime / PHASE_STEP);
        boolean fullEffect = intensityStrength >= 0.5f;
        float offsetSpread = 1.0f + intensityBoost * 0.5f;

        for (int i = 0; i < arcCount; ++i) {
            // Each arc lives for 0.75 scaled seconds, and arcs are staggered by a quarter life;
            // when the integer part rolls over, arcIndex changes and the arc gets a new route.
            double phase = lightningTime / TIME_SCALE + (double) i / BASE_ARC_COUNT;
            long arcIndex = (long) Math.floor(phase);
            double localPhase = phase - arcIndex;

            // Mixes the life cycle, slot and caller seed so different slots and different effects
            // with distinct stableSeeds get different routes.
            long arcSeed = arcIndex * 7919L + (long) i * 104729L + (long) stableSeed * 15485863L;
            long pathSeed = arcSeed ^ (updateStep * 25214903917L);

            double startAngle = hashFloat(arcSeed, 0, 1) * (Math.PI * 2.0);
            float startHeight = nearInset + hashFloat(arcSeed, 0, 2) * (farInset - nearInset);
            // Sweeps 0.7 to 1.7 radians around the ring, in a direction chosen by a coin flip.
            double sweep = (0.7 + hashFloat(arcSeed, 0, 3)) * (hashFloat(arcSeed, 0, 4) < 0.5f ? -1.0 : 1.0);
            float endHeight = Math.clamp(startHeight + (hashFloat(arcSeed, 0, 5) - 0.5f) * 1.3f,
                    nearInset, farInset);

            // Fades the arc in and out over its life: 0 at localPhase 0 and 1, peaking at 1 when
            // localPhase is 0.5.
            float lifeProgress = (float) Math.pow(Math.sin(localPhase * Math.PI), 0.7);
            arcIntensity[i] = lifeProgress * (0.55f + 0.45f * hashFloat(pathSeed, i, 9));

            int pointBase = i * POINTS_PER_ARC;
            for (int j = 0; j < POINTS_PER_ARC; ++j) {
                float progress = (float) j / RING_SEGMENTS;
                // Sine envelope is zero at both ends, so the arc's endpoints sit on the unjittered
                // path at bottomRadius and only the middle points wander.
                float envelope = (float) Math.sin(progress * Math.PI) * offsetSpread;
                double angle = startAngle + sweep * progress
                        + (hashFloat(pathSeed, j, 11) - 0.5f) * 0.55 * envelope;
                float height = startHeight + (endHeight - startHeight) * progress
                        + (hashFloat(pathSeed, j, 12) - 0.5f) * 0.45f * envelope;
                float radius = bottomRadius + hashFloat(pathSeed, j, 13) * 0.12f * envelope;
                int index = pointBase + j;
                ringAngle[index] = (float) angle;
                ringCosX[index] = (float) (Math.cos(angle) * radius);
                ringY[index] = height;
                ringSinZ[index] = (float) (Math.sin(angle) * radius);
            }

            // Tendrils only exist when intensityStrength is at least 0.5, and then for about 60%
            // of arcs.
            hasTendril[i] = fullEffect && hashFloat(arcSeed, 0, 6) < 0.6f;
            if (hasTendril[i]) {
                // Tendrils branch off one of the middle points of the arc
                int anchorRange = 4;
                // Picks ring point 2, 3, 4 or 5 of 0..8, so a tendril never starts at an arc end;
                // the clamp guards the cast against rounding up to anchorRange.
                int anchorOffset = 2 + Math.clamp(
                        (int) (hashFloat(arcSeed, 0, 7) * anchorRange), 0, anchorRange - 1);

                int anchorIndex = pointBase + anchorOffset;
                double anchorAngle = ringAngle[anchorIndex];
                float anchorHeight = ringY[anchorIndex];

                double tipAngle = anchorAngle + (hashFloat(arcSeed, 0, 8) - 0.5f) * 1.2;
                float tipHeight = Math.clamp(anchorHeight + (hashFloat(arcSeed, 0, 14) - 0.5f) * 0.9f,
                        nearInset, farInset);

                int tipBase = i * TENDRIL_POINTS;
                for (int j = 0; j <= TENDRIL_SEGMENTS; ++j) {
                    float progress = (float) j / TENDRIL_SEGMENTS;
                    float envelope = (float) Math.sin(progress * Math.PI) * offsetSpread;
                    double angle = anchorAngle + (tipAngle - anchorAngle) * progress
                            + (hashFloat(pathSeed, 20 + j, 15) - 0.5f) * 0.4 * envelope;
                    float height = anchorHeight + (tipHeight - anchorHeight) * progress
                            + (hashFloat(pathSeed, 20 + j, 16) - 0.5f) * 0.3f * envelope;
                    float radius = bottomRadius + hashFloat(pathSeed, 20 + j, 17) * 0.1f * envelope;

                    // The first tendril point copies the anchor's stored coordinates exactly, so
                    // the branch joins the ring without a gap even though the jittered values
                    // computed for j == 0 differ.
                    if (j == 0) {
                        tendrilCosX[tipBase] = ringCosX[anchorIndex];
                        tendrilY[tipBase] = ringY[anchorIndex];
                        tendrilSinZ[tipBase] = ringSinZ[anchorIndex];
                    } else {
                        int index = tipBase + j;
                        tendrilCosX[index] = (float) (Math.cos(angle) * radius);
                        tendrilY[index] = height;
                        tendrilSinZ[index] = (float) (Math.sin(angle) * radius);
                    }
                }
            }
        }

        class_243 cameraPos = camera.method_71156();
        double dx = basePos.field_1352 - cameraPos.field_1352;
        // Aims at the vertical middle of the effect rather than its base, so ribbons face the
        // camera along the line to the effect's center.
        double dy = basePos.field_1351 + effectHeight * 0.5 - cameraPos.field_1351;
        double dz = basePos.field_1350 - cameraPos.field_1350;
        double toCenterLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double lineX;
        double lineY;
        double lineZ;
        // When the camera sits at that center the direction is undefined, so a fixed +Z axis is
        // used instead.
        if (toCenterLen > 1.0e-6) {
            lineX = dx / toCenterLen;
            lineY = dy / toCenterLen;
            lineZ = dz / toCenterLen;
        } else {
            lineX = 0.0D;
            lineY = 0.0D;
            lineZ = 1.0D;
        }

        // The state opened by method_22903 is closed by method_22909 in the outer finally, which
        // also runs on the early return below.
        matrices.method_22903();
        try {
            // Translates by the base position relative to the camera, so the stored points are
            // offsets from basePos.
            matrices.method_22904(basePos.field_1352 - cameraPos.field_1352,
                    basePos.field_1351 - cameraPos.field_1351,
                    basePos.field_1350 - cameraPos.field_1350);

            Matrix4f matrix = matrices.method_23760().method_23761();

            class_1921 beamType = RenderTypes.getTrianglesType(false);
            // All halo and core ribbons share this one buffer, which the finally block draws even
            // if building throws.
            class_4588 beam = VertexBuffers.begin(beamType);
            try {
                // Halo pass is drawn before the core pass so the bright cores land on top of the
                // wider, fainter halos.
                if (forceMirror) {
                    for (int i = 0; i < arcCount; ++i) {
                        int glassColor = ColorUtils.scaleAlpha(
                                opaqueColor, alpha * arcIntensity[i] * 0.42f);
                        drawStrip(beam, matrix, ringCosX, ringY, ringSinZ, i * POINTS_PER_ARC,
                                RING_SEGMENTS, HALO_WIDTH, HALO_FALLOFF, glassColor,
                                lineX, lineY, lineZ);
                        if (hasTendril[i]) {
                            int glassTipColor = ColorUtils.scaleAlpha(
                                    opaqueColor, alpha * arcIntensity[i] * 0.28f);
                            drawStrip(beam, matrix, tendrilCosX, tendrilY, tendrilSinZ,
                                    i * TENDRIL_POINTS, TENDRIL_SEGMENTS,
                                    0.021f, 0.035f, glassTipColor,
                                    lineX, lineY, lineZ);
                        }
                    }
                }

                for (int i = 0; i < arcCount; ++i) {
                    // Core alpha is 0.95 of the arc's lifetime-scaled intensity, while the thinner
                    // tendril core uses 0.70.
                    int coreArgb = ColorUtils.scaleAlpha(coreColor, alpha * arcIntensity[i] * 0.95f);
                    drawStrip(beam, matrix, ringCosX, ringY, ringSinZ, i * POINTS_PER_ARC,
                            RING_SEGMENTS, CORE_WIDTH, CORE_FALLOFF, coreArgb, lineX, lineY, lineZ);
                    if (hasTendril[i]) {
                        int tipAlpha = ColorUtils.scaleAlpha(
                                coreColor, alpha * arcIntensity[i] * 0.70f);
                        drawStrip(beam, matrix, tendrilCosX, tendrilY, tendrilSinZ,
                                i * TENDRIL_POINTS, TENDRIL_SEGMENTS, 0.0091f,
                                CORE_FALLOFF, tipAlpha, lineX, lineY, lineZ);
                    }
                }
            } finally {
                VertexBuffers.draw(beamType);
            }

            // Endpoint glow quads are only added in forceMirror mode.
            if (!forceMirror) {
                return;
            }

            Vector3fc rightRaw = camera.method_35689();
            Vector3fc upRaw = camera.method_19336();
            double rx = rightRaw.x();
            double ry = rightRaw.y();
            double rz = rightRaw.z();

            // Camera right and up vectors are normalized when nonzero so glow quads keep the
            // intended size.
            double rightLen = Math.sqrt(rx * rx + ry * ry + rz * rz);
            if (rightLen > 1.0e-6) {
                rx /= rightLen;
                ry /= rightLen;
                rz /= rightLen;
            }

            double ux = upRaw.x();
            double uy = upRaw.y();
            double uz = upRaw.z();
            double upLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
            if (upLen > 1.0e-6) {
                ux /= upLen;
                uy /= upLen;
                uz /= upLen;
            }

            class_1921 glowType = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            class_4588 glow = VertexBuffers.begin(glowType);
            try {
                // Glow half-size grows from 0.09 at no boost to 0.13 at full boost.
                float side = 0.09f + intensityBoost * 0.040f;
                for (int i = 0; i < arcCount; ++i) {
                    int glowArgb = ColorUtils.scaleAlpha(coreColor, alpha * arcIntensity[i] * 0.75f);
                    int baseIndex = i * POINTS_PER_ARC;
                    drawGlowQuad(glow, matrix, ringCosX[baseIndex], ringY[baseIndex],
                            ringSinZ[baseIndex], side, glowArgb, rx, ry, rz, ux, uy, uz);
                    // The last ring point, index RING_SEGMENTS, marks the arc's other end.
                    int capIndex = baseIndex + RING_SEGMENTS;
                    drawGlowQuad(glow, matrix, ringCosX[capIndex], ringY[capIndex],
                            ringSinZ[capIndex], side, glowArgb, rx, ry, rz, ux, uy, uz);
                }
            } finally {
                VertexBuffers.draw(glowType);
            }
        } finally {
            matrices.method_22909();
        }
    }

    // Deterministic hash of (seed, idx, salt) mapped to [0, 1)
    private static float hashFloat(long seed, int idx, int salt) {
        long z = seed * -7046029254386353131L
                + (long) idx * -4658895280553007687L
                + (long) salt * -7723592293110705685L;
        z ^= z >>> 30;
        z *= -4658895280553007687L;
        z ^= z >>> 27;
        z *= -7723592293110705685L;
        z ^= z >>> 31;
        return (int) (z >>> 40) / 16777216.0f;
    }

    /**
     * Draws segmentCount ribbons between consecutive points starting at offset, so the arrays must
     * hold segmentCount + 1 points from there.
     */
    private static void drawStrip(
            class_4588 builder,
            Matrix4f matrix,
            float[] cosX,
            float[] ys,
            float[] sinZ,
            int offset,
            int segmentCount,
            float width,
            float falloff,
            int argb,
            double nx,
            double ny,
            double nz
    ) {
        // End segments fade towards half alpha
        int reduced = ColorUtils.scaleAlpha(argb, 0.5);
        for (int i = 0; i < segmentCount; ++i) {
            int start = offset + i;
            int end = start + 1;
            // Only the outer ends of the first and last segments use the reduced color; with one
            // segment both ends do.
            int c0 = i == 0 ? reduced : argb;
            int c1 = i == segmentCount - 1 ? reduced : argb;
            drawRibbon(builder, matrix,
                    cosX[start], ys[start], sinZ[start], cosX[end], ys[end], sinZ[end],
                    width, falloff, c0, c1, nx, ny, nz);
        }
    }

    /**
     * Emits one camera-aligned square of half-size side, with texture corners 0..1; it is skipped
     * when the alpha byte is zero.
     */
    private static void drawGlowQuad(
            class_4588 builder,
            Matrix4f matrix,
            double x,
            double y,
            double z,
            float side,
            int color,
            double rx,
            double ry,
            double rz,
            double ux,
            double uy,
            double uz
    ) {
        if (side <= 0.0f || (color >>> 24) == 0) {
            return;
        }

        double rsx = rx * (double) side;
        double rsy = ry * (double) side;
        double rsz = rz * (double) side;
        double usx = ux * (double) side;
        double usy = uy * (double) side;
        double usz = uz * (double) side;

        builder.method_22918(matrix, (float) (x - rsx - usx), (float) (y - rsy - usy), (float) (z - rsz - usz))
                .method_22913(0.0f, 0.0f).method_39415(color);
        builder.method_22918(matrix, (float) (x - rsx + usx), (float) (y - rsy + usy), (float) (z - rsz + usz))
                .method_22913(0.0f, 1.0f).method_39415(color);
        builder.method_22918(matrix, (float) (x + rsx + usx), (float) (y + rsy + usy), (float) (z + rsz + usz))
                .method_22913(1.0f, 1.0f).method_39415(color);
        builder.method_22918(matrix, (float) (x + rsx - usx), (float) (y + rsy - usy), (float) (z + rsz - usz))
                .method_22913(1.0f, 0.0f).method_39415(color);
    }

    /**
     * Draws a bright band of half-width width around segment a-b plus two fringe bands that fade
     * to zero alpha over outerR on each side.
     */
    private static void drawRibbon(
            class_4588 builder,
            Matrix4f matrix,
            double ax,
            double ay,
            double az,
            double bx,
            double by,
            double bz,
            float width,
            float outerR,
            int colorA,
            int colorB,
            double nx,
            double ny,
            double nz
    ) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;

        // The cross product of the segment and the view direction gives a sideways vector in the
        // screen plane, which makes the ribbon face the camera.
        double perpX = dy * nz - dz * ny;
        double perpY = dz * nx - dx * nz;
        double perpZ = dx * ny - dy * nx;

        double len = Math.sqrt(perpX * perpX + perpY * perpY + perpZ * perpZ);
        // A zero-length segment, or one pointing straight along the view direction, has no usable
        // sideways vector and is skipped.
        if (len < 1.0e-6) {
            return;
        }

        perpX /= len;
        perpY /= len;
        perpZ /= len;

        // Clearing the alpha byte keeps the RGB but makes the fringe's outer edge fully
        // transparent, producing the soft falloff.
        int outerA = colorA & 0x00FFFFFF;
        int outerB = colorB & 0x00FFFFFF;

        double wx = perpX * (double) width;
        double wy = perpY * (double) width;
        double wz = perpZ * (double) width;

        double ox = perpX * (width + outerR);
        double oy = perpY * (width + outerR);
        double oz = perpZ * (width + outerR);

        addQuad(builder, matrix,
                ax + wx, ay + wy, az + wz, colorA,
                bx + wx, by + wy, bz + wz, colorB,
                bx - wx, by - wy, bz - wz, colorB,
                ax - wx, ay - wy, az - wz, colorA);

        addQuad(builder, matrix,
                ax + wx, ay + wy, az + wz, colorA,
                bx + wx, by + wy, bz + wz, colorB,
                bx + ox, by + oy, bz + oz, outerB,
                ax + ox, ay + oy, az + oz, outerA);

        addQuad(builder, matrix,
                ax - wx, ay - wy, az - wz, colorA,
                bx - wx, by - wy, bz - wz, colorB,
                bx - ox, by - oy, bz - oz, outerB,
                ax - ox, ay - oy, az - oz, outerA);
    }

    /**
     * Keeps fromArgb's alpha and linearly blends each RGB channel by mt clamped to [0, 1],
     * truncating toward zero.
     */
    private static int blendColor(int fromArgb, int toArgb, float mt) {
        float c = Math.clamp(mt, 0.0f, 1.0f);
        int fa = (fromArgb >> 16) & 0xFF;
        int fg = (fromArgb >> 8) & 0xFF;
        int fb = fromArgb & 0xFF;
        int ta = (toArgb >> 16) & 0xFF;
        int tg = (toArgb >> 8) & 0xFF;
        int tb = toArgb & 0xFF;
        int fa0 = fromArgb & 0xFF000000;
        return fa0
                | ((fa + (int) ((ta - fa) * c)) << 16)
                | ((fg + (int) ((tg - fg) * c)) << 8)
                | (fb + (int) ((tb - fb) * c));
    }

    /**
     * Emits the quad as triangles a-b-c and a-c-d, which suits the triangle render type used for
     * ribbons.
     */
    private static void addQuad(
            class_4588 builder,
            Matrix4f matrix,
            double ax,
            double ay,
            double az,
            int colorA,
            double bx,
            double by,
            double bz,
            int colorB,
            double cx,
            double cy,
            double cz,
            int colorC,
            double dx,
            double dy,
            double dz,
            int colorD
    ) {
        builder.method_22918(matrix, (float) ax, (float) ay, (float) az).method_39415(colorA);
        builder.method_22918(matrix, (float) bx, (float) by, (float) bz).method_39415(colorB);
        builder.method_22918(matrix, (float) cx, (float) cy, (float) cz).method_39415(colorC);
        builder.method_22918(matrix, (float) ax, (float) ay, (float) az).method_39415(colorA);
        builder.method_22918(matrix, (float) cx, (float) cy, (float) cz).method_39415(colorC);
        builder.method_22918(matrix, (float) dx, (float) dy, (float) dz).method_39415(colorD);
    }
}
