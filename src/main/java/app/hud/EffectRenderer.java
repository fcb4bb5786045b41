/*
 * Draws an animated effect flat on a horizontal plane around a world position. The effect has a
 * glow of rings and four spokes, a rotating fan-shaped trail, a short arc on the ring's far side
 * from the camera, and an optional pulsing textured square. renderEffect derives a rotation phase
 * from the wall clock, shifts colors toward red with movementSpeed and moves the matrix stack to
 * the camera-relative position. It then fills one triangle batch before the optional textured
 * batch. The alpha argument only scales segment counts; opacity comes from intensity. Ring
 * geometry reads static cosine and sine tables that ensureTables rebuilds only when the segment
 * count changes.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class EffectRenderer {
    private static final int colorRed = 0xFF0000;
    private static final int colorWhite = 0xFFFFFF;
    /**
     * Angular length of the trail fan behind the phase angle, 55 degrees.
     */
    private static final double angleStep = Math.toRadians(55.0);
    /**
     * Steepness of the exponential fade along the trail; with falloffNorm the curve runs from 1 at
     * the head to 0 at the tail.
     */
    private static final float falloffRate = 3.2f;
    // Value of the falloff curve at t = 1, used to normalise it to the 0..1 range
    private static final float falloffNorm = (float) Math.exp(-falloffRate);
    /**
     * Seconds per full rotation at speed 1; renderEffect divides it by speed.
     */
    private static final double cycleLength = 1.6;
    private static final double fullCircle = Math.PI * 2.0;
    /**
     * Height of all triangle geometry above the translated origin; quadY sits slightly higher so
     * the textured base square does not share a plane with the triangles.
     */
    private static final float yOffset = 0.02f;
    private static final float quadY = 0.021f;
    /**
     * -1 matches no real count, so the first ensureTables call always builds the tables, which
     * then hold segments + 1 entries.
     */
    private static int cachedSegments = -1;
    private static float[] cosTable = new float[0];
    private static float[] sinTable = new float[0];

    /**
     * Example: base 64 at alpha 0.5 gives 32, while alpha 0 still gives the floor of 4.
     */
    private static int segmentCount(int base, float alpha) {
        return Math.max(4, Math.round((float) base * alpha));
    }

    public static void renderEffect(class_4587 matrices, class_4184 camera, class_243 pos,
                                     float size, float height, int baseColor, float intensity, float movementSpeed,
                                     float alpha, float speed, boolean withBase) {
        // Nearly invisible effects, with intensity at most 0.004, emit nothing and leave the
        // matrix stack untouched.
        if (intensity <= 0.004f) return;

        class_243 camPos = camera.method_71156();
        float radius = Math.max(0.75f, size * 1.6f);

        double t = (double) System.currentTimeMillis() / 1000.0;
        // Example: speed 1 gives a 1.6 s cycle and speed 2 gives 0.8 s; speed below 0.05,
        // including zero or negative, is raised to 0.05, so the divisor is never zero and the
        // cycle is at most 32 s.
        double cycle = cycleLength / (double) Math.max(0.05f, speed);
        // Seconds modulo cycle, scaled to 0..2π; at 0.4 s into a 1.6 s cycle the phase is π/2.
        double phase = t % cycle / cycle * fullCircle;

        float movClamped = class_3532.method_15363(movementSpeed, 0.0f, 1.0f);
        int hueColor = blendColor(baseColor, colorRed, movClamped);
        int trailColor = blendColor(hueColor, colorWhite, 0.72f);
        // Movement raises strength up to 1.9 times intensity; withAlpha later clamps any resulting
        // alpha above 255.
        float strength = intensity * (1.0f + movClamped * 0.9f);

        // Angle of the camera-to-position vector in the XZ plane, in the same cos-for-x, sin-for-z
        // convention the shapes use, so an arc centered on it lands on the side of the ring away
        // from the camera.
        double yaw = Math.atan2(pos.field_1350 - camPos.field_1350, pos.field_1352 - camPos.field_1352);
        // This push is paired with the pop in the outer finally, which also runs on the early
        // return when withBase is false.
        matrices.method_22903();
        try {
            // Translating by position minus camera position makes the shapes camera-relative; the
            // matrix read next already holds this offset.
            matrices.method_22904(pos.field_1352 - camPos.field_1352, pos.field_1351 - camPos.field_1351, pos.field_1350 - camPos.field_1350);
            Matrix4f matrix = matrices.method_23760().method_23761();

            class_1921 triangleType = RenderTypes.getTrianglesType(false);
            class_4588 builder = VertexBuffers.begin(triangleType);
            // Glow, trail and arc share one triangle batch, which the finally ends even if a draw
            // throws.
            try {
                drawGlow(builder, matrix, radius, hueColor, intensity, alpha);
                drawTrail(builder, matrix, radius, phase, hueColor, trailColor, strength, alpha);
                // yaw goes into drawArc's phase parameter, so the arc ignores the animation and
                // follows only the viewing direction.
                drawArc(builder, matrix, radius, yaw, trailColor, strength, alpha);
            } finally {
                VertexBuffers.end(triangleType);
            }

            if (!withBase) return;

            // The base square goes into a separate textured batch, opened only after the triangle
            // batch has ended.
            class_1921 texturedType = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            builder = VertexBuffers.begin(texturedType);
            try {
                // The ring radius is passed as drawBase's size, and the pale trail color as its
                // tint.
                drawBase(builder, matrix, radius, height, phase, trailColor, strength);
            } finally {
                VertexBuffers.end(texturedType);
            }
        } finally {
            matrices.method_22909();
        }
    }

    private static void drawGlow(class_4588 builder, Matrix4f matrix, float radius, int baseColor,
                                  float intensity, float alpha) {
        // The three rings and four spokes use one segment count, so ensureTables rebuilds at most
        // once per call.
        int segments = segmentCount(64, alpha);
        // Half-width of every line: 0.016 at radius 1, never below 0.01.
        float tie = Math.max(0.01f, radius * 0.016f);
        // Example alphas at intensity 1: dim 41, medium 66 and lace 36 out of 255.
        int dim = Math.clamp(Math.round(intensity * 0.16f * 255.0f), 0, 255) << 24 | baseColor & 0xFFFFFF;
        drawRing(builder, matrix, radius * 0.4f, tie, dim, segments);
        drawRing(builder, matrix, radius * 0.7f, tie, dim, segments);

        int medium = Math.clamp(Math.round(intensity * 0.26f * 255.0f), 0, 255) << 24 | baseColor & 0xFFFFFF;
        // The outer ring at the full radius is 1.35 times wider than the two inner ones.
        drawRing(builder, matrix, radius, tie * 1.35f, medium, segments);

        int lace = Math.clamp(Math.round(intensity * 0.14f * 255.0f), 0, 255) << 24 | baseColor & 0xFFFFFF;
        // Spokes at 0, 90, 180 and 270 degrees, starting at 18% of the radius so the center stays
        // open.
        for (int i = 0; i < 4; i++) {
            double yaw = Math.PI * 0.5 * i;
            addSpoke(builder, matrix, yaw, radius * 0.18f, radius * 0.98f, tie, lace);
        }
    }

    /**
     * Builds the trail as a triangle fan: each step joins the center to two neighbouring ring
     * points, sweeping back from the phase angle by angleStep over steps slices.
     */
    private static void drawTrail(class_4588 builder, Matrix4f matrix, float radius, double phase,
                                   int baseColor, int trailColor, float strength, float alpha) {
        int steps = segmentCount(28, alpha);
        // Head values for t = 0, where the falloff curve is exactly 1 and the full trail color
        // applies.
        float prevCam = 1.0f;
        int prevColor = trailColor;
        double prevTone = phase - 0.0 * angleStep;
        float prevX = (float) Math.cos(prevTone);
        float prevZ = (float) Math.sin(prevTone);

        for (int i = 0; i < steps; i++) {
            float currentT = (float) (i + 1) / (float) steps;
            // Normalised exponential: t = 0 gives 1 and t = 1 gives 0. At t = 0.5, exp(-1.6) ≈
            // 0.202, minus 0.041, divided by 0.959 gives about 0.168, so most of the fade happens
            // near the head.
            float currentCam = ((float) Math.exp(-falloffRate * class_3532.method_15363(currentT, 0.0f, 1.0f)) - falloffNorm) / (1.0f - falloffNorm);
            // Color shifts from the pale trail color at the head to the base hue at the tail.
            int currentColor = blendColor(trailColor, baseColor, currentT);

            double angle = phase - angleStep * currentT;
            float currentX = (float) Math.cos(angle);
            float currentZ = (float) Math.sin(angle);

            int prevEdge = withAlpha(prevColor, strength * prevCam * 0.90f);
            int currentEdge = withAlpha(currentColor, strength * currentCam * 0.90f);
            // The center vertex uses 0.35 of the alpha instead of the edges' 0.90, so each slice
            // fades toward the middle.
            int prevFade = withAlpha(prevColor, strength * prevCam * 0.35f);

            builder.method_22918(matrix, 0.0f, yOffset, 0.0f).method_39415(prevFade);
            builder.method_22918(matrix, prevX * radius, yOffset, prevZ * radius).method_39415(prevEdge);
            builder.method_22918(matrix, currentX * radius, yOffset, currentZ * radius).method_39415(currentEdge);

            // Carrying the current point over as the next previous point makes neighbouring slices
            // share their edges exactly.
            prevCam = currentCam;
            prevColor = currentColor;
            prevX = currentX;
            prevZ = currentZ;
        }
    }

    /**
     * (-sin, cos) is the unit perpendicular to the spoke direction, so the offsets give a bar 2 *
     * half wide, running from start to end along angle.
     */
    private static void addSpoke(class_4588 builder, Matrix4f matrix, double angle, float start, float end,
                                  float half, int color) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float offsetX = -sin * half;
        float offsetZ = cos * half;
        addQuad(builder, matrix,
                cos * start + offsetX, sin * start + offsetZ,
                cos * end + offsetX, sin * end + offsetZ,
                cos * end - offsetX, sin * end - offsetZ,
                cos * start - offsetX, sin * start - offsetZ,
                color, color, color, color);
    }

    /**
     * Entry segments repeats entry 0 at angle 2π, so ring loops can read i + 1 without wrapping.
     * The arrays are swapped in only after both are filled, and every ring with the same count
     * reuses them.
     */
    private static void ensureTables(int segments) {
        if (segments == cachedSegments) return;
        float[] c = new float[segments + 1];
        float[] s = new float[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double a = fullCircle * (double) i / (double) segments;
            c[i] = (float) Math.cos(a);
            s[i] = (float) Math.sin(a);
        }
        cosTable = c;
        sinTable = s;
        cachedSegments = segments;
    }

    /**
     * Emits quad a-b-c-d as two triangles, a-b-c and a-c-d, on the yOffset plane; corners must be
     * given in order around the quad so the split runs along the a-c diagonal.
     */
    private static void addQuad(class_4588 builder, Matrix4f matrix,
                                 float ax, float az, float bx, float bz,
                                 float cx, float cz, float dx, float dz,
                                 int colorStart, int colorMid1, int colorMid2, int colorEnd) {
        float y = yOffset;
        builder.method_22918(matrix, ax, y, az).method_39415(colorStart);
        builder.method_22918(matrix, bx, y, bz).method_39415(colorMid1);
        builder.method_22918(matrix, cx, y, cz).method_39415(colorMid2);
        builder.method_22918(matrix, ax, y, az).method_39415(colorStart);
        builder.method_22918(matrix, cx, y, cz).method_39415(colorMid2);
        builder.method_22918(matrix, dx, y, dz).method_39415(colorEnd);
    }

    private static void drawRing(class_4588 builder, Matrix4f matrix, float radius, float half, int color, int segments) {
        // Clamping inner at zero turns a band wider than its radius into a filled disc rather than
        // a ring folding through the center. Example: radius 0.4 with half 0.016 spans 0.384 to
        // 0.416.
        float inner = Math.max(0.0f, radius - half);
        float outer = radius + half;
        ensureTables(segments);
        float[] c = cosTable;
        float[] s = sinTable;

        for (int i = 0; i < segments; i++) {
            float x0 = c[i];
            float z0 = s[i];
            float x1 = c[i + 1];
            float z1 = s[i + 1];
            addQuad(builder, matrix,
                    x0 * inner, z0 * inner,
                    x1 * inner, z1 * inner,
                    x1 * outer, z1 * outer,
                    x0 * outer, z0 * outer,
                    color, color, color, color);
        }
    }

    private static void drawBase(class_4588 builder, Matrix4f matrix, float size, float height,
                                  double phase, int color, float intensity) {
        // pulse runs from 0 to 1 and equals 1 at phase 0, so the square swells and brightens once
        // per rotation.
        float pulse = (float) (0.5 + 0.5 * Math.cos(phase));
        // Example: size 1.6 and height 1.8 give height * 0.16 = 0.288, which is above the 0.22
        // floor and below 1.6 * 0.55 = 0.88; the pulse then scales it between 0.90 and 1.12 times.
        float halfExtent = Math.min(size * 0.55f, Math.max(0.22f, height * 0.16f));
        halfExtent *= (0.90f + 0.22f * pulse);
        // Alpha ranges from 0.30 to 0.52 times intensity over one pulse.
        int tint = withAlpha(color, intensity * (0.30f + 0.22f * pulse));
        float y = quadY;
        // Four corners with UVs spanning the whole texture, written directly rather than split
        // into triangles by addQuad.
        builder.method_22918(matrix, -halfExtent, y, -halfExtent).method_22913(0.0f, 0.0f).method_39415(tint);
        builder.method_22918(matrix, -halfExtent, y, halfExtent).method_22913(0.0f, 1.0f).method_39415(tint);
        builder.method_22918(matrix, halfExtent, y, halfExtent).method_22913(1.0f, 1.0f).method_39415(tint);
        builder.method_22918(matrix, halfExtent, y, -halfExtent).method_22913(1.0f, 0.0f).method_39415(tint);
    }

    /**
     * Interpolates each RGB channel linearly and truncates; the result's alpha byte is always
     * zero, so callers add alpha with withAlpha. Example: 0x0000FF to 0xFF0000 at 0.5 gives
     * 0x7F007F.
     */
    private static int blendColor(int from, int to, float t) {
        float clamped = class_3532.method_15363(t, 0.0f, 1.0f);
        int r0 = from >> 16 & 0xFF;
        int g0 = from >> 8 & 0xFF;
        int b0 = from & 0xFF;
        int r1 = to >> 16 & 0xFF;
        int g1 = to >> 8 & 0xFF;
        int b1 = to & 0xFF;
        return (int) ((float) r0 + (float) (r1 - r0) * clamped) << 16
                | (int) ((float) g0 + (float) (g1 - g0) * clamped) << 8
                | (int) ((float) b0 + (float) (b1 - b0) * clamped);
    }

    /**
     * Example: 0.5 gives round(127.5) = 128; values above 1, such as 1.71, clamp to 255, and
     * negative values clamp to 0.
     */
    private static int withAlpha(int rgb, float alpha) {
        int alphaInt = Math.clamp(Math.round(alpha * 255.0f), 0, 255);
        return alphaInt << 24 | rgb & 0xFFFFFF;
    }

    private EffectRenderer() {}

    /**
     * Draws a 16 degree band centered on phase, from radius - thickness out to radius + 0.6 *
     * thickness. Its alpha follows sin(πt) across the band: zero at both ends and full strength in
     * the middle. Example: radius 1 gives thickness 0.05, so the band spans 0.95 to 1.03, in 8
     * slices at alpha 1.
     */
    private static void drawArc(class_4588 builder, Matrix4f matrix, float radius, double phase,
                                 int baseColor, float strength, float alpha) {
        int segments = segmentCount(8, alpha);
        float thickness = Math.max(0.018f, radius * 0.05f);
        float inner = Math.max(0.0f, radius - thickness);
        float outer = radius + thickness * 0.6f;
        double spread = Math.toRadians(16.0);
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / (float) segments;
            float t1 = (float) (i + 1) / (float) segments;
            double a0 = phase - spread * 0.5 + spread * t0;
            double a1 = phase - spread * 0.5 + spread * t1;
            int c0 = withAlpha(baseColor, strength * (float) Math.sin(Math.PI * t0));
            int c1 = withAlpha(baseColor, strength * (float) Math.sin(Math.PI * t1));
            float cos0 = (float) Math.cos(a0);
            float sin0 = (float) Math.sin(a0);
            float cos1 = (float) Math.cos(a1);
            float sin1 = (float) Math.sin(a1);
            addQuad(builder, matrix,
                    cos0 * inner, sin0 * inner,
                    cos1 * inner, sin1 * inner,
                    cos1 * outer, sin1 * outer,
                    cos0 * outer, sin0 * outer,
                    c0, c1, c1, c0);
        }
    }
}
