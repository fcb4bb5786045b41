/*
 * Draws a camera-facing marker above a world point from one static render call. The call blends a
 * color toward white by animFactor and derives pulsing sizes from the scales and wall-clock time.
 * It also pulls the position toward the camera. It then pushes a pose, turns it to face the camera
 * and emits four corner ticks, a segmented ring with a travelling bright spot and four crosshair
 * arms as triangles. When bloom is set, it adds soft glow squares with a textured render type. The
 * ring's circle table is static state shared between calls and rebuilt only when the segment count
 * changes.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Повёрнутый к камере маркер в мире: уголки, сегментированное кольцо с бегущим лучом,
 * лучи-перекрестие и, по желанию, мягкое свечение поверх.
 */
@Environment(EnvType.CLIENT)
public final class OrbRenderer {

    private OrbRenderer() {
    }

    /** Число периодов разрывов кольца на полный оборот. */
    private static final int PULSE_SEGMENTS = 18;
    /**
     * Holds cos/sin pairs for the last segment count requested; it starts empty with
     * cachedSegments 0, so the first ring drawn always builds it.
     */
    private static double[] circleTable = new double[0];
    private static int cachedSegments;

    private static final float SIZE_BASE = 0.14F;
    private static final float PULSE_BASE = 0.14F;

    private static final float STROKE_WIDTH = 0.02F;
    private static final float BEAM_HALF_WIDTH = 0.016F;
    private static final float GLOW_WIDTH = 0.028F;

    private static final int WHITE = 0xFFFFFFFF;
    private static final float BRIGHTNESS_SCALE = 0.85F;
    private static final float SPIN_SPEED = -0.55F;

    private static final float TICK_OFFSET = 0.024F;
    /** Доля каждого периода, в которой сегмент кольца рисуется. */
    private static final float DUTY_CYCLE = 0.6F;
    private static final float HALF = 0.5F;

    /** Рисует маркер над точкой {@code worldPos}; {@code alpha} — общая непрозрачность. */
    public static void render(class_4587 poseStack, class_4184 camera,
                              class_243 worldPos, float frontScale, float overallScale, int colorRgb, float alpha, float animFactor,
                              float sizeCoefficient, float spinSpeedBase, boolean bloom) {
        // Nearly transparent or zero-size markers emit no geometry and leave the pose stack
        // untouched.
        if (alpha <= 0.004F || overallScale <= 0f) {
            return;
        }

        // Wall-clock seconds drive every animation, so the motion does not depend on frame rate or
        // ticks.
        double worldT = System.currentTimeMillis() / 1000.0;
        // Spin speed is floored at 0.05, so 0 or negative input still animates slowly instead of
        // freezing or reversing.
        double spinBase = Math.max(0.05f, spinSpeedBase);

        // t maps animFactor 0.5..1 onto 0..1 and is 0 below 0.5; for example, 0.75 gives 0.5.
        float t = Math.clamp((animFactor - HALF) / HALF, 0f, 1f);
        // The input RGB is made opaque and blended up to 85% toward white; with t = 1, pure red
        // becomes 0xFFFFD8D8.
        int coreRgb = blendColor(0xFF000000 | colorRgb & 0xFFFFFF, WHITE, t * BRIGHTNESS_SCALE);

        // A sine throb of ±1.2% scales both half-extents.
        float throb = 1f + 0.012f * (float) Math.sin(worldT * 3.1 * spinBase);
        // Example with frontScale 1, overallScale 1 and no throb: pulseX0 = 0.14 + 0.85 = 0.99 and
        // pulseY0 = 0.14 + 0.5 = 0.64. Any frontScale below about 0.59 hits the 0.5 floor.
        float pulseX0 = (SIZE_BASE + Math.max(HALF, frontScale * BRIGHTNESS_SCALE)) * throb;
        float pulseY0 = (SIZE_BASE + overallScale * HALF) * throb;
        // At alpha 1 the factor is 1; at lower alpha the corners sit farther out, up to 1.85 times
        // at alpha 0, so they close in as the marker fades in.
        float appear = 1f + (1f - alpha) * BRIGHTNESS_SCALE;
        float t16 = t * 0.16f;
        float centerLift = t16;
        float pulseX = pulseX0 * appear + centerLift;
        float pulseY = pulseY0 * appear + centerLift;

        float maxDim = Math.min(pulseX0, pulseY0);
        // With the example sizes, 0.3 * 0.64 = 0.192, so the 0.2 minimum applies.
        float spikeLen = Math.max(0.2f, 0.3f * maxDim);

        // With the example sizes the ring radius is 0.8 * 0.64 = 0.512.
        float spinRadius = Math.min(pulseX0, pulseY0) * 0.8f;

        // The ring's segment count scales with sizeCoefficient, with at least 4; for example, 0.5
        // gives 48.
        int subdivisionSteps = Math.max(4, Math.round(96f * sizeCoefficient));

        class_243 cameraPos = camera.method_71156();
        double shellCenterX = worldPos.field_1352;
        // The marker center sits half of overallScale above worldPos.
        double shellCenterY = worldPos.field_1351 + overallScale * HALF;
        double shellCenterZ = worldPos.field_1350;
        double offCamX = cameraPos.field_1352 - shellCenterX;
        double offCamY = cameraPos.field_1351 - shellCenterY;
        double offCamZ = cameraPos.field_1350 - shellCenterZ;

        double originRayMagnitude = Math.sqrt(offCamX * offCamX + offCamY * offCamY + offCamZ * offCamZ);
        double frac = 0.0;
        // The marker moves toward the camera by min(frontScale * 0.6 + 0.08, half the distance),
        // so it never passes the midpoint. If the camera is closer than 1e-4, it stays put.
        // Example: distance 10 and frontScale 1 give frac = 0.68 / 10 = 0.068.
        if (originRayMagnitude > 1.0E-4) {

            double hUseDot = Math.min(frontScale * 0.6 + 0.08, originRayMagnitude * 0.5);
            frac = hUseDot / originRayMagnitude;
        }

        // Every path after this push, including the return taken without bloom, reaches the outer
        // finally that pops it.
        poseStack.method_22903();
        try {
            // Coordinates are given relative to the camera position.
            poseStack.method_22904(shellCenterX + offCamX * frac - cameraPos.field_1352, shellCenterY + offCamY * frac - cameraPos.field_1351, shellCenterZ + offCamZ * frac - cameraPos.field_1350);
            // These two rotations by the camera's angles turn the local XY plane toward the
            // camera; every shape below is flat at z = 0 in that plane.
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(-camera.method_19330()));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));

            Matrix4f inner = poseStack.method_23760().method_23761();

            class_1921 tri = RenderTypes.getTrianglesType(false);
            class_4588 main = VertexBuffers.getBuffer(tri);
            // The buffer is released in finally even if emitting vertices throws.
            try {
                int colBrt = ColorUtils.scaleAlpha(coreRgb, alpha);
                int colTip = ColorUtils.scaleAlpha(coreRgb, alpha * 0.22f);
                for (int i = 0; i < 4; i++) {
                    // The bits of i pick the corner signs: i = 0 gives (+,+), 1 gives (-,+), 2
                    // gives (+,-) and 3 gives (-,-).
                    float px = (i & 1) == 0 ? 1f : -1f;
                    float py = (i & 2) == 0 ? 1f : -1f;

                    float bx = px * pulseX;
                    float by = py * pulseY;
                    // Each corner gets one tick toward the center along x and one along y. Each
                    // tick fades from colBrt to colTip, whose alpha factor is 0.22 times as large.
                    drawBeam(main, inner, bx, by, bx - px * spikeLen, by,
                            TICK_OFFSET, STROKE_WIDTH, colBrt, colTip);
                    drawBeam(main, inner, bx, by, bx, by - py * spikeLen, TICK_OFFSET,
                            STROKE_WIDTH, colBrt, colTip);
                }
                // coreStart shifts the ring's gap pattern at 0.14 turns per second. coreMid moves
                // the bright spot at 0.55 turns per second in the opposite direction. Both are
                // multiplied by spinBase, and drawRing receives them as maxPsi and travelAngle.
                double coreStart = worldT * 0.14f * spinBase * Math.TAU;
                double coreMid = worldT * SPIN_SPEED * spinBase * Math.TAU;
                drawRing(main, inner, spinRadius, coreRgb,
                        alpha * (0.85f + t * 0.15f), subdivisionSteps, coreStart, coreMid);
                // Arms start 0.07 outside the ring and are 0.12 long at t = 0, growing to 0.24 at
                // t = 1.
                float armStart = spinRadius + 0.07f;
                float armEnd = 0.12f + t * 0.12f;
                int colPl = ColorUtils.scaleAlpha(coreRgb, alpha * 0.9f);
                // Keeps the same RGB with zero alpha, so each arm fades out toward its far end.
                int overTip = colPl & 0x00FFFFFF;
                drawBeam(main, inner, armStart, 0f, armStart + armEnd, 0f, 0.0192F, STROKE_WIDTH,
                        colPl, overTip);
                drawBeam(main, inner, -armStart, 0f, -armStart - armEnd, 0f, 0.0192F, STROKE_WIDTH,
                        colPl, overTip);
                drawBeam(main, inner, 0f, armStart, 0f, armStart + armEnd, 0.0192F, STROKE_WIDTH,
                        colPl, overTip);
                drawBeam(main, inner, 0f, -armStart, 0f, -armStart - armEnd, 0.0192F, STROKE_WIDTH,
                        colPl, overTip);
            } finally {
                VertexBuffers.release(tri);
            }

            // Returning here still pops the pose through the outer finally.
            if (!bloom) {
                return;
            }

            class_1921 soft = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            class_4588 light = VertexBuffers.getBuffer(soft);
            try {
                // The center glow's half-size grows from 0.07 to 0.12 with t.
                float flash = 0.07f + t * 0.05f;
                drawSquare(light, inner, 0f, 0f, flash, ColorUtils.scaleAlpha(coreRgb, alpha * 0.85f));
                // A second, wider glow appears only once t > 0; as t rises its half-size shrinks
                // from 0.6 toward 0.2 and its alpha factor grows.
                if (t > 0f) {
                    drawSquare(light, inner, 0f, 0f, 0.2f + (1f - t) * 0.4f,
                            ColorUtils.scaleAlpha(coreRgb, alpha * t * 0.5f));
                }
                int colCorner = ColorUtils.scaleAlpha(coreRgb, alpha * (0.35f + t * 0.3f));
                // These glows sit on the four corner points (±pulseX, ±pulseY) where the ticks
                // start.
                float cK = 0.11f + t * 0.05f;
                drawSquare(light, inner, pulseX, pulseY, cK, colCorner);
                drawSquare(light, inner, -pulseX, pulseY, cK, colCorner);
                drawSquare(light, inner, pulseX, -pulseY, cK, colCorner);
                drawSquare(light, inner, -pulseX, -pulseY, cK, colCorner);
            } finally {
                VertexBuffers.release(soft);
            }
        } finally {
            poseStack.method_22909();
        }
    }

    /**
     * Recomputes only when the segment count changes, reusing the array if it is long enough and
     * replacing it otherwise. Slots 0 and 1 stay unfilled because drawRing starts from angle 0
     * (cos 1, sin 0) on its own. Example: 4 segments fill slots 2..9 with the points at 90°, 180°,
     * 270° and 360°.
     */
    private static double[] getCircleTable(int segments) {
        if (segments == cachedSegments) {
            return circleTable;
        }
        // Пары {cos, sin} для границ сегментов 1..segments
        double[] out = circleTable.length >= 2 * (segments + 1) ? circleTable : new double[2 * (segments + 1)];
        double step = Math.TAU / segments;
        for (int i = 1; i <= segments; i++) {
            double pt = step * i;
            out[2 * i] = Math.cos(pt);
            out[2 * i + 1] = Math.sin(pt);
        }
        circleTable = out;
        cachedSegments = segments;
        return circleTable;
    }

    /**
     * Emits the quad a-b-c-d as the two triangles (a, b, c) and (a, c, d), each vertex with its
     * own color and all at z = 0.
     */
    private static void addTri(class_4588 vc, Matrix4f inner,
                               float xa, float ya, int colorA,
                               float xb, float yb, int colorB,
                               float xc, float yc, int colorC,
                               float xd, float yd, int colorD) {
        vc.method_22918(inner, xa, ya, 0f).method_39415(colorA);
        vc.method_22918(inner, xb, yb, 0f).method_39415(colorB);
        vc.method_22918(inner, xc, yc, 0f).method_39415(colorC);

        vc.method_22918(inner, xa, ya, 0f).method_39415(colorA);
        vc.method_22918(inner, xc, yc, 0f).method_39415(colorC);
        vc.method_22918(inner, xd, yd, 0f).method_39415(colorD);
    }

    /**
     * Draws a strip from a to b: a solid core of half-width halfWidth shading from colA to colB.
     * On each side a fringe reaches out to halfWidth + ringScale, and its outer edge keeps the RGB
     * at zero alpha for a soft edge. The normal (-dy, dx) / len is perpendicular to the strip, and
     * strips shorter than 1e-5 are skipped to avoid dividing by zero. For a corner tick, 0.024 +
     * 0.02 puts the fringe edge 0.044 from the center line.
     */
    private static void drawBeam(class_4588 vc, Matrix4f pose,
                                 float ax, float ay, float bx, float by,
                                 float halfWidth, float ringScale, int colA, int colB) {
        float dx = bx - ax, dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.00001f) return;
        float nx = -dy / len, ny = dx / len;
        int rgbA = colA & 0x00FFFFFF;
        int rgbB = colB & 0x00FFFFFF;

        float aiNx = nx * halfWidth, aiNy = ny * halfWidth;
        float aoNx = nx * (halfWidth + ringScale), aoNy = ny * (halfWidth + ringScale);

        addTri(vc, pose, ax + aiNx, ay + aiNy, colA, bx + aiNx, by + aiNy, colB, bx - aiNx, by - aiNy, colB, ax - aiNx, ay - aiNy, colA);

        addTri(vc, pose, ax + aiNx, ay + aiNy, colA, bx + aiNx, by + aiNy, colB, bx + aoNx, by + aoNy, rgbB, ax + aoNx, ay + aoNy, rgbA);

        addTri(vc, pose, ax - aiNx, ay - aiNy, colA, bx - aiNx, by - aiNy, colB, bx - aoNx, by - aoNy, rgbB, ax - aoNx, ay - aoNy, rgbA);
    }

    /**
     * Кольцо из сегментов с разрывами и мягкими краями; яркость сегмента растёт у бегущего луча.
     *
     * @param radius радиус кольца
     */
    private static void drawRing(class_4588 buffer, Matrix4f pose,
                                 float radius, int fillRgb, float fillAlpha, int quadSegments, double maxPsi, double travelAngle) {
        // The solid band spans radius ± 0.016, with fades reaching a further 0.028 inward and
        // outward; the inner fade radius is clamped at 0 for tiny rings.
        float innerR = radius - BEAM_HALF_WIDTH;
        float outerR = radius + BEAM_HALF_WIDTH;
        float fadeRadius = Math.max(0f, innerR - GLOW_WIDTH);
        float outerFadeRadius = outerR + GLOW_WIDTH;

        int rgb = fillRgb & 0x00FFFFFF;
        double stepAngle = Math.TAU / quadSegments;
        double[] ct = getCircleTable(quadSegments);

        // Starting from angle 0 makes segment 1 span 0 to stepAngle; segment i spans steps i - 1
        // to i.
        double cosPrev = 1.0;
        double sinPrev = 0.0;
        for (int i = 1; i <= quadSegments; i++) {
            double theta = stepAngle * i;
            double cosTheta = ct[2 * i];
            double sinTheta = ct[2 * i + 1];
            double wedgeMid = theta - stepAngle * HALF;

            // pD counts pulse periods, 18 per turn, at the wedge middle shifted by maxPsi. A wedge
            // is drawn only when its fractional part is below 0.6, so about 60% of each period is
            // lit and 40% is a gap.
            double pD = (wedgeMid + maxPsi) / Math.TAU * PULSE_SEGMENTS;

            if ((pD - Math.floor(pD)) < DUTY_CYCLE) {

                // fu is the wrapped fraction of a turn from the wedge middle forward to
                // travelAngle. (1 - fu)^12 is 1 at the bright spot and falls quickly; fu = 0.1
                // gives about 0.28. The wedge's alpha factor therefore runs from 0.38 to 1 times
                // fillAlpha.
                double dLoop = (travelAngle - wedgeMid) / Math.TAU;
                double fu = dLoop - Math.floor(dLoop);
                double futurePathFactor = Math.pow(1.0 - fu, 12.0);
                int wb = ColorUtils.scaleAlpha(fillRgb,
                        fillAlpha * (0.38 + 0.62 * futurePathFactor));

                // Each wedge has three quads: an inner fade from transparent to lit, the solid
                // band, and an outer fade from lit back to transparent.
                addTri(buffer, pose, (float) (cosPrev * fadeRadius), (float) (sinPrev * fadeRadius), rgb,
                        (float) (cosPrev * innerR), (float) (sinPrev * innerR), wb,
                        (float) (cosTheta * innerR), (float) (sinTheta * innerR), wb,
                        (float) (cosTheta * fadeRadius), (float) (sinTheta * fadeRadius), rgb);
                addTri(buffer, pose, (float) (cosPrev * innerR), (float) (sinPrev * innerR), wb,
                        (float) (cosPrev * outerR), (float) (sinPrev * outerR), wb,
                        (float) (cosTheta * outerR), (float) (sinTheta * outerR), wb,
                        (float) (cosTheta * innerR), (float) (sinTheta * innerR), wb);
                addTri(buffer, pose, (float) (cosPrev * outerR), (float) (sinPrev * outerR), wb,
                        (float) (cosPrev * outerFadeRadius), (float) (sinPrev * outerFadeRadius), rgb,
                        (float) (cosTheta * outerFadeRadius), (float) (sinTheta * outerFadeRadius), rgb,
                        (float) (cosTheta * outerR), (float) (sinTheta * outerR), wb);
            }
            // Updated for skipped wedges too, so the next drawn wedge starts at its own edge.
            cosPrev = cosTheta;
            sinPrev = sinTheta;
        }
    }

    private static void drawSquare(class_4588 vc, Matrix4f pose, float cx, float cy,
                                   float size, int argb) {
        // Zero-size or fully transparent squares are skipped. Otherwise four vertices span the
        // glow texture from UV (0,0) to (1,1), with size being half the side.
        if (size <= 0f || (argb >>> 24) == 0) return;
        vc.method_22918(pose, cx - size, cy - size, 0f).method_22913(0f, 0f).method_39415(argb);
        vc.method_22918(pose, cx - size, cy + size, 0f).method_22913(0f, 1f).method_39415(argb);
        vc.method_22918(pose, cx + size, cy + size, 0f).method_22913(1f, 1f).method_39415(argb);
        vc.method_22918(pose, cx + size, cy - size, 0f).method_22913(1f, 0f).method_39415(argb);
    }

    /**
     * Mixes each RGB channel linearly from `from` toward `to` and keeps the alpha of `from`. The
     * amount is clamped to 0..1, and each channel's step is truncated. Addition binds tighter than
     * the shift, so each channel is summed before it is shifted.
     */
    private static int blendColor(int from, int to, float amount) {
        float clamped = Math.clamp(amount, 0f, 1f);
        int r0 = from >> 16 & 0xFF, g0 = from >> 8 & 0xFF, b0 = from & 0xFF;
        int r1 = to >> 16 & 0xFF, g1 = to >> 8 & 0xFF, b1 = to & 0xFF;
        return from & 0xFF000000
                | r0 + (int) ((r1 - r0) * clamped) << 16
                | g0 + (int) ((g1 - g0) * clamped) << 8
                | b0 + (int) ((b1 - b0) * clamped);
    }
}
