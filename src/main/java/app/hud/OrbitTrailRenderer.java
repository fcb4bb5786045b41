/*
 * Draws three tilted, turning rings around a point, plus an optional glow square on each ring,
 * into vertex buffers in camera-relative space. renderTrail derives the colours, radius and
 * segment count from its inputs and pushes a matrix moved to the centre's mid-height. It then
 * calls emitRing once per ring and, when glow is on, emitQuad once per ring. The ring angles come
 * from wall-clock time, so the animation needs no stored state; per-ring shape values live in
 * parallel static arrays indexed by ring. emitRing builds each ring segment from six quads whose
 * alpha follows computeFade.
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
public final class OrbitTrailRenderer {
    private OrbitTrailRenderer() {
    }

    public static void renderTrail(class_4587 matrices, class_4184 camera, class_243 center,
                                  float width, float height, int color, float trailProgress,
                                  float accelerationNorm, float segmentMult, float speedMult,
                                  boolean enableGlow) {
        // Draws nothing once the trail has faded to about zero or the height is not positive.
        if (trailProgress <= 0.004f || height <= 0.0f) return;

        // Wall-clock seconds drive the motion, so the rings turn at the same rate at any frame
        // rate.
        double time = System.currentTimeMillis() / 1000.0;
        // Floored at 0.05 so the rings never stop; negative input is floored as well, so the
        // direction never reverses.
        double signedSpeed = Math.max(0.05f, speedMult);
        // Maps accelerationNorm 0.5 to 1 onto energy 0 to 1, and anything below 0.5 gives 0; for
        // example 0.75 gives 0.5.
        float energy = Math.clamp((accelerationNorm - 0.5f) / 0.5f, 0.0f, 1.0f);
        // Alpha is forced opaque before blending. Core whitens by up to 80% with energy, and edge
        // starts at 55% white and reaches full white at energy 1. At energy 0.5, core is 40% white
        // and edge is 77.5%.
        int core = blendColor(0xFF000000 | (color & 0x00FFFFFF), 0xFFFFFFFF, 0.80f * energy);
        int edge = blendColor(0xFF000000 | (color & 0x00FFFFFF), 0xFFFFFFFF, 0.55f + 0.45f * energy);
        // Half the diagonal of a width by width by height box, plus 0.14, floored at 0.8 and grown
        // by up to 22% with energy. For example, width 0.6 and height 1.8 give sqrt(0.72 + 3.24) =
        // 1.99, half of that is 0.995, and adding 0.14 gives 1.135 at energy 0.
        float baseRadius = Math.max(0.8f, 0.5f * (float) Math.sqrt(2.0 * width * width + height * height) + 0.14f) * (1.0f + 0.22f * energy);
        // 72 segments at a multiplier of 1, never fewer than 8; a multiplier of 0.5 gives 36.
        int segmentCount = Math.max(8, Math.round(72 * segmentMult));
        class_243 camPos = camera.method_71156();
        Vector3fc camForwardLocal = camera.method_35689();
        Vector3fc camUpLocal = camera.method_19336();

        // Both camera vectors are normalized only when their length is not near zero; these axes
        // later span the glow squares.
        double fwdX = camForwardLocal.x();
        double fwdY = camForwardLocal.y();
        double fwdZ = camForwardLocal.z();
        double fwdLen = Math.sqrt(fwdX * fwdX + fwdY * fwdY + fwdZ * fwdZ);
        if (fwdLen > 1.0e-6) {
            fwdX /= fwdLen;
            fwdY /= fwdLen;
            fwdZ /= fwdLen;
        }

        double upX = camUpLocal.x();
        double upY = camUpLocal.y();
        double upZ = camUpLocal.z();
        double upLen = Math.sqrt(upX * upX + upY * upY + upZ * upZ);
        if (upLen > 1.0e-6) {
            upX /= upLen;
            upY /= upLen;
            upZ /= upLen;
        }

        // This push pairs with the pop in the outer finally, so the stack is restored even when
        // emission throws or the glow branch returns early.
        matrices.method_22903();
        try {
            // Subtracting the camera position makes all later vertices relative to the camera,
            // centred at half the height above center.
            matrices.method_22904(
                    center.field_1352 - camPos.field_1352,
                    center.field_1351 + height * 0.5 - camPos.field_1351,
                    center.field_1350 - camPos.field_1350
            );

            Matrix4f matrix = matrices.method_23760().method_23761();

            class_1921 triangles = RenderTypes.getTrianglesType(false);
            class_4588 mesh = VertexBuffers.getBuffer(triangles);
            // Each buffer is released in its own finally, so it is returned even if emission
            // fails.
            try {
                for (int ring = 0; ring < ringCount; ring++) {
                    // Each ring tilts around its base angle with a 0.11 rad sine wobble, offset in
                    // phase by 2.10 per ring so the rings do not wobble in step. Rotation and spin
                    // are turns per second turned into radians; ring 0 at speed 1 turns 0.24 times
                    // a second.
                    double ringTilt = arcAngles[ring] + wobbleAmplitude * Math.sin(time * 0.70 * signedSpeed + ring * 2.10);
                    double ringRotation = time * arcSpeeds[ring] * signedSpeed * Math.PI * 2.0;
                    // Spin runs at the arcTilts rate, and that rate's sign picks the fade
                    // direction passed to emitRing.
                    double ringSpin = time * arcTilts[ring] * signedSpeed * Math.PI * 2.0;
                    float ringRadius = baseRadius * arcRadiusScales[ring];
                    emitRing(mesh, matrix, ringRadius, ringTilt, ringRotation, ringSpin, arcTilts[ring] > 0, core, trailProgress, segmentCount);
                }
            } finally {
                VertexBuffers.release(triangles);
            }

            // Returning here still runs the outer finally that pops the matrix.
            if (!enableGlow) return;

            class_1921 glowLayer = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            class_4588 glowMesh = VertexBuffers.getBuffer(glowLayer);
            try {
                // Glow alpha follows the trail progress, scaled from 70% to 100% by energy, and
                // the glow size grows from 0.13 to 0.19.
                float glowBrightness = trailProgress * (0.70f + 0.30f * energy);
                int glowColor = ColorUtils.scaleAlpha(edge, glowBrightness);
                float glowSize = 0.13f + 0.06f * energy;
                for (int ring = 0; ring < ringCount; ring++) {
                    // Repeats the first loop's per-ring angles so each glow lands on its own ring.
                    double ringTilt = arcAngles[ring] + wobbleAmplitude * Math.sin(time * 0.70 * signedSpeed + ring * 2.10);
                    double ringRotation = time * arcSpeeds[ring] * signedSpeed * Math.PI * 2.0;
                    double ringSpin = time * arcTilts[ring] * signedSpeed * Math.PI * 2.0;
                    double sa = Math.sin(ringTilt);
                    double ca = Math.cos(ringTilt);
                    double sb = Math.sin(ringRotation);
                    double cb = Math.cos(ringRotation);
                    double sc = Math.sin(ringSpin);
                    double cc = Math.cos(ringSpin);
                    float ringRadius = baseRadius * arcRadiusScales[ring];
                    // Places the glow where computeFade peaks, at angle equal to spin. In
                    // emitRing's basis that direction is u·cos(spin) + v·sin(spin), with u = (cb,
                    // 0, -sb) and v = (ca·sb, -sa, ca·cb), which expands to these three lines.
                    double localX = ringRadius * (cb * cc + ca * sb * sc);
                    double localY = ringRadius * (-sa * sc);
                    double localZ = ringRadius * (-sb * cc + ca * cb * sc);
                    emitQuad(glowMesh, matrix, localX, localY, localZ, glowSize, glowColor, fwdX, fwdY, fwdZ, upX, upY, upZ);
                }
            } finally {
                VertexBuffers.release(glowLayer);
            }
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * The arrays below are parallel, three entries each, indexed by ring. They hold the base tilt
     * in radians, the radius scale, and the rotation and spin rates in turns per second; a
     * negative rate turns that part backwards.
     */
    private static final int ringCount = 3;
    private static final float wobbleAmplitude = 0.11f;
    private static final float[] arcAngles = new float[] {0.34f, 1.05f, 1.5708f};
    private static final float[] arcRadiusScales = new float[] {1.0f, 0.87f, 0.74f};
    private static final float[] arcSpeeds = new float[] {0.24f, -0.36f, 0.19f};
    private static final float[] arcTilts = new float[] {0.85f, -1.05f, 1.25f};

    private static final int fullBrightness = -1;

    /**
     * Lowest value computeFade returns, so the tail of each ring keeps 30% of its alpha.
     */
    private static final float fadeStart = 0.30f;

    private static final float activeThreshold = 0.5f;
    /**
     * glowStep is the width of the fringe past each edge of the in-plane band, and outlineOffset
     * is the half-width of the solid band around ringRadius.
     */
    private static final float glowStep = 0.040f;
    private static final float outlineOffset = 0.020f;

    /**
     * Emits a quad as two triangles, (1,2,3) and (1,3,4), which share the 1–3 diagonal, so corners
     * must come in order around the quad. Each vertex carries only a position and a colour.
     */
    private static void emitTriangles(
            class_4588 consumer, Matrix4f matrix,
            double x1, double y1, double z1, int col1,
            double x2, double y2, double z2, int col2,
            double x3, double y3, double z3, int col3,
            double x4, double y4, double z4, int col4
    ) {
        consumer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_39415(col1);
        consumer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_39415(col2);
        consumer.method_22918(matrix, (float) x3, (float) y3, (float) z3).method_39415(col3);

        consumer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_39415(col1);
        consumer.method_22918(matrix, (float) x3, (float) y3, (float) z3).method_39415(col3);
        consumer.method_22918(matrix, (float) x4, (float) y4, (float) z4).method_39415(col4);
    }

    // u and v span the ring plane, w is the ring's normal.
    private static void emitRing(
            class_4588 consumer, Matrix4f matrix,
            float ringRadius, double tilt, double rotation, double spin,
            boolean forwardGradient, int baseColor, float takeoffFade, int segmentCount
    ) {
        double st = Math.sin(tilt), ct = Math.cos(tilt);
        double sr = Math.sin(rotation), cr = Math.cos(rotation);

        // u is the horizontal direction at angle 0, and v is u turned a quarter turn in the plane
        // and tilted by tilt. w equals u×v, so the three form an orthonormal frame.
        double ux = cr;
        double uz = -sr;
        double vx = ct * sr;
        double vy = -st;
        double vz = ct * cr;
        double wx = -sr * st;
        double wy = -ct;
        double wz = -cr * st;

        // Four radii: a solid band of ±0.02, then a 0.04 fringe past each edge. Radius 1.0 gives
        // 0.94, 0.98, 1.02 and 1.06.
        float radiusInner = ringRadius - outlineOffset;
        float radiusOuter = ringRadius + outlineOffset;
        float radiusFarInner = radiusInner - glowStep;
        float radiusFarOuter = radiusOuter + glowStep;
        // The same bands across the ring plane along w: solid to ±0.02, fading out at 0.06, so the
        // ring stays visible edge-on.
        double centerThick = outlineOffset;
        double glowThick = 0.06f;
        // Fringe vertices keep the base RGB with zero alpha, so colour interpolation fades each
        // fringe to transparent.
        int glowBase = baseColor & 0x00FFFFFF;

        double step = Math.PI * 2.0 / segmentCount;
        // At angle 0 the direction is just u, whose y is 0.
        double previousDx = ux;
        double previousDy = 0.0;
        double previousDz = uz;
        int previousColor = ColorUtils.scaleAlpha(baseColor, takeoffFade * computeFade(0.0, spin, forwardGradient));

        // Runs joints 1 through segmentCount inclusive. The last joint sits at 2π, which gives the
        // start direction and the same fade, so the ring closes without a seam.
        for (int joint = 1; joint <= segmentCount; joint++) {
            double angle = step * joint;
            double cos = Math.cos(angle), sin = Math.sin(angle);
            double dx = ux * cos + vx * sin;
            double dy = vy * sin;
            double dz = uz * cos + vz * sin;

            int color;
            // Alpha at each joint is the trail fade times the angular fade, and it is interpolated
            // along each segment.
            color = ColorUtils.scaleAlpha(baseColor, takeoffFade * computeFade(angle, spin, forwardGradient));

            // Per segment: inner fringe, solid band and outer fringe in the plane, then the same
            // three across it along w. Each quad links the previous joint to this one.
            emitTriangles(consumer, matrix,
                    previousDx * radiusFarInner, previousDy * radiusFarInner, previousDz * radiusFarInner, glowBase,
                    previousDx * radiusInner, previousDy * radiusInner, previousDz * radiusInner, previousColor,
                    dx * radiusInner, dy * radiusInner, dz * radiusInner, color,
                    dx * radiusFarInner, dy * radiusFarInner, dz * radiusFarInner, glowBase);

            emitTriangles(consumer, matrix,
                    previousDx * radiusInner, previousDy * radiusInner, previousDz * radiusInner, previousColor,
                    previousDx * radiusOuter, previousDy * radiusOuter, previousDz * radiusOuter, previousColor,
                    dx * radiusOuter, dy * radiusOuter, dz * radiusOuter, color,
                    dx * radiusInner, dy * radiusInner, dz * radiusInner, color);

            emitTriangles(consumer, matrix,
                    previousDx * radiusOuter, previousDy * radiusOuter, previousDz * radiusOuter, previousColor,
                    previousDx * radiusFarOuter, previousDy * radiusFarOuter, previousDz * radiusFarOuter, glowBase,
                    dx * radiusFarOuter, dy * radiusFarOuter, dz * radiusFarOuter, glowBase,
                    dx * radiusOuter, dy * radiusOuter, dz * radiusOuter, color);

            // Segment endpoints on the centerline, offset along w for the bands across the plane.
            double ax = previousDx * ringRadius, ay = previousDy * ringRadius, az = previousDz * ringRadius;
            double bx = dx * ringRadius, by = dy * ringRadius, bz = dz * ringRadius;

            emitTriangles(consumer, matrix,
                    ax - wx * glowThick, ay - wy * glowThick, az - wz * glowThick, glowBase,
                    ax - wx * centerThick, ay - wy * centerThick, az - wz * centerThick, previousColor,
                    bx - wx * centerThick, by - wy * centerThick, bz - wz * centerThick, color,
                    bx - wx * glowThick, by - wy * glowThick, bz - wz * glowThick, glowBase);

            emitTriangles(consumer, matrix,
                    ax - wx * centerThick, ay - wy * centerThick, az - wz * centerThick, previousColor,
                    ax + wx * centerThick, ay + wy * centerThick, az + wz * centerThick, previousColor,
                    bx + wx * centerThick, by + wy * centerThick, bz + wz * centerThick, color,
                    bx - wx * centerThick, by - wy * centerThick, bz - wz * centerThick, color);

            emitTriangles(consumer, matrix,
                    ax + wx * centerThick, ay + wy * centerThick, az + wz * centerThick, previousColor,
                    ax + wx * glowThick, ay + wy * glowThick, az + wz * glowThick, glowBase,
                    bx + wx * glowThick, by + wy * glowThick, bz + wz * glowThick, glowBase,
                    bx + wx * centerThick, by + wy * centerThick, bz + wz * centerThick, color);

            // Carrying the joint forward makes neighbouring segments share edges and colours.
            previousDx = dx;
            previousDy = dy;
            previousDz = dz;
            previousColor = color;
        }
    }

    private static void emitQuad(
            class_4588 consumer, Matrix4f matrix,
            double center_x, double center_y, double center_z,
            float halfSize, int color,
            double fwdX, double fwdY, double fwdZ,
            double upX, double upY, double upZ
    ) {
        // Skips a zero size or a colour whose top alpha byte is 0.
        if (halfSize <= 0.0f || (color >>> 24) == 0) return;

        // The corners are centre ∓ half fwd ∓ half up, in the order (−,−), (−,+), (+,+), (+,−),
        // with texture coordinates (0,0), (0,1), (1,1), (1,0).
        double halfRight_x = fwdX * halfSize;
        double halfRight_y = fwdY * halfSize;
        double halfRight_z = fwdZ * halfSize;
        double halfUp_x = upX * halfSize;
        double halfUp_y = upY * halfSize;
        double halfUp_z = upZ * halfSize;

        float v1x = (float) (center_x - halfRight_x - halfUp_x);
        float v1y = (float) (center_y - halfRight_y - halfUp_y);
        float v1z = (float) (center_z - halfRight_z - halfUp_z);

        float v2x = (float) (center_x - halfRight_x + halfUp_x);
        float v2y = (float) (center_y - halfRight_y + halfUp_y);
        float v2z = (float) (center_z - halfRight_z + halfUp_z);

        float v3x = (float) (center_x + halfRight_x + halfUp_x);
        float v3y = (float) (center_y + halfRight_y + halfUp_y);
        float v3z = (float) (center_z + halfRight_z + halfUp_z);

        float v4x = (float) (center_x + halfRight_x - halfUp_x);
        float v4y = (float) (center_y + halfRight_y - halfUp_y);
        float v4z = (float) (center_z + halfRight_z - halfUp_z);

        consumer.method_22918(matrix, v1x, v1y, v1z).method_22913(0f, 0f).method_39415(color);
        consumer.method_22918(matrix, v2x, v2y, v2z).method_22913(0f, 1f).method_39415(color);
        consumer.method_22918(matrix, v3x, v3y, v3z).method_22913(1f, 1f).method_39415(color);
        consumer.method_22918(matrix, v4x, v4y, v4z).method_22913(1f, 0f).method_39415(color);
    }

    // Brightest at the spin angle, decaying sharply along the ring in the travel direction.
    private static double computeFade(double angle, double rotation, boolean forwardGradient) {
        // The distance from the peak in turns, wrapped into 0 to 1 with floor so that negative
        // values wrap too; a delta of −0.1 turn gives a frac of 0.9.
        double delta = forwardGradient ? rotation - angle : angle - rotation;
        double tau = Math.PI * 2.0;
        double norm = delta / tau;
        double frac = norm - Math.floor(norm);
        // Gives 1 at the peak and falls as (1 − frac)^9 toward 0.30. A frac of 0.1 gives 0.3 +
        // 0.7·0.387 = 0.571, and a frac of 0.5 gives about 0.301.
        return fadeStart + (1.0 - fadeStart) * Math.pow(1.0 - frac, 9.0);
    }

    /**
     * Linear blend per channel that keeps a's alpha, with t clamped to 0 to 1 and each step
     * truncated. A channel going from 0 toward 255 at t 0.8 gives 204.
     */
    private static int blendColor(int a, int b, float t) {
        float clamped = Math.clamp(t, 0.0f, 1.0f);

        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;

        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;

        int rr = ar + (int) ((br - ar) * clamped);
        int rg = ag + (int) ((bg - ag) * clamped);
        int rb = ab + (int) ((bb - ab) * clamped);

        return (a & 0xFF000000) | (rr << 16) | (rg << 8) | rb;
    }

}
