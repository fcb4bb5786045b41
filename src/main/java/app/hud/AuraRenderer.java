/*
 * Draws a glowing aura around an anchor point: eight vertical ribbons on a circle that turns with
 * the clock, a pulsing ring at the bottom and one at the top, and, when glow is on, billboarded
 * dots and short jittered spark strips between neighbouring ribbons. render is the only public
 * entry point. It positions matrices relative to the camera, derives colors and the orbit phase
 * from the current time, and feeds two vertex buffers through the private draw helpers. Static
 * lookup tables for the ribbon shape and ring angles are shared across calls and rebuilt only when
 * the requested segment count changes.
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
public final class AuraRenderer {

    private static final int noSegment = -1;

    /**
     * Holds sin(i·2π/segments) for i in 1..segments and is filled by ensureCosTable; index 0 stays
     * 0 and drawRadialFan never reads it, because it seeds its first corner at angle 0 itself.
     */
    private static double[] sinTable = new double[0];

    // Quad of the given half width between two points, widened perpendicular to the segment and the given normal.
    private static void drawSegmentQuad(
            class_4588 consumer,
            Matrix4f matrix,
            double prevX,
            double prevY,
            double prevZ,
            double px,
            double py,
            double pz,
            float halfWidth,
            int prevColor,
            int colorK,
            double nx,
            double ny,
            double nz
    ) {
        // d is the segment direction and s = d × n is perpendicular to both; its length is zero
        // when the segment is empty or parallel to the normal, and the quad is then skipped
        // because there is no direction to widen along.
        double dx = px - prevX;
        double dy = py - prevY;
        double dz = pz - prevZ;
        double sx = dy * nz - dz * ny;
        double sy = dz * nx - dx * nz;
        double sz = dx * ny - dy * nx;
        double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (len < 1e-6) {
            return;
        }
        // The unit side vector is scaled to halfWidth, so the strip is 2·halfWidth wide.
        double offX = sx / len * halfWidth;
        double offY = sy / len * halfWidth;
        double offZ = sz / len * halfWidth;
        // Corners go prev+, prev−, current−, current+ around the quad's outline; the second
        // coordinate pair runs from 0 to 1 across and along the strip, and the color blends from
        // prevColor to colorK.
        consumer.method_22918(matrix, (float) (prevX + offX), (float) (prevY + offY), (float) (prevZ + offZ)).method_22913(0f, 0f).method_39415(prevColor);
        consumer.method_22918(matrix, (float) (prevX - offX), (float) (prevY - offY), (float) (prevZ - offZ)).method_22913(0f, 1f).method_39415(prevColor);
        consumer.method_22918(matrix, (float) (px - offX), (float) (py - offY), (float) (pz - offZ)).method_22913(1f, 1f).method_39415(colorK);
        consumer.method_22918(matrix, (float) (px + offX), (float) (py + offY), (float) (pz + offZ)).method_22913(1f, 0f).method_39415(colorK);
    }
    /**
     * Cosine partner of sinTable; ensureCosTable replaces both together, so they always have the
     * same length.
     */
    private static double[] cosTable = new double[0];
    /**
     * Segment count that the bulge and fade tables were built for; −1 forces a build on first use.
     */
    private static int cachedSteps = -1;

    private static final float thinWidth = 0.05f;

    /**
     * sin(π·t) for t = k/segments, which is 0 at both ribbon ends and 1 at the middle; drawRibbon
     * uses it for width and opacity.
     */
    private static float[] bulgeTable = new float[0];

    /**
     * (1 − cos 2πt)/2, also 0 at the ends and 1 at the middle but flatter near the ends;
     * drawRibbon uses it for how far the ribbon bows outward.
     */
    private static float[] fadeTable = new float[0];

    /**
     * Segment count that the ring tables were built for; it is kept apart from cachedSteps because
     * ribbons and rings use different counts (14 and 56 at scale 1).
     */
    private static int cachedSegments = -1;

    /**
     * Ribbon count, and also the number of dot bands and spark rows, so dots and sparks line up
     * with the ribbon angles 45° apart.
     */
    private static final int rowCount = 8;

    private static final int sideCount = 8;

    private AuraRenderer() {
    }

    // Deterministic hash of the inputs, mapped to [0, 1).
    private static float hashFloat(long seed, int a, int b) {
        // Mixes the three inputs with large odd multipliers, then runs three
        // xor-shift-and-multiply rounds to spread every input bit across the word; equal inputs
        // always give the same value.
        long mix = seed * -7046029254386353131L + (long) a * -4658895280553007687L + (long) b * -7723592293110705685L;
        mix = (mix ^ (mix >>> 30)) * -4658895280553007687L;
        mix = (mix ^ (mix >>> 27)) * -7723592293110705685L;
        mix = mix ^ (mix >>> 31);
        // Keeps the top 24 bits (0..16777215) and divides by 2^24, so the result is at most 1 −
        // 2^-24 and never reaches 1.
        return (int) (mix >>> 40) / 16777216f;
    }

    /**
     * Scales the hash to [0, bound) and truncates it, and the clamp keeps the index in range; with
     * bound 2, hashes below 0.5 give 0 and the rest give 1.
     */
    private static int hashInt(long seed, int a, int b, int bound) {
        return Math.clamp((int) (hashFloat(seed, a, b) * bound), 0, bound - 1);
    }

    private static void drawRibbon(
            class_4588 consumer,
            Matrix4f matrix,
            double azimuth,
            float radius,
            float height,
            int color,
            float alpha,
            float bright,
            float thinness,
            int segments,
            double playerDx,
            double playerDz
    ) {
        // The ribbon's foot is at (cosA, sinA)·radius, and toPlayer is the horizontal vector from
        // there to the camera.
        double cosA = Math.cos(azimuth);
        double sinA = Math.sin(azimuth);
        double toPlayerX = playerDx - cosA * radius;
        double toPlayerZ = playerDz - sinA * radius;
        double horizontalLen = Math.sqrt(toPlayerX * toPlayerX + toPlayerZ * toPlayerZ);

        // The ribbon is widened sideways as seen from the camera; fall back to the tangent when directly above.
        double rightX;
        double rightZ;
        if (horizontalLen < 1e-4) {
            rightX = -sinA;
            rightZ = cosA;
        } else {
            // Rotating the horizontal view direction by 90° gives a unit sideways axis, so the
            // flat strip turns about the vertical axis to face the viewer.
            rightX = -toPlayerZ / horizontalLen;
            rightZ = toPlayerX / horizontalLen;
        }

        // Fills the shared tables for this segment count; both arrays then hold segments + 1
        // entries, one per point.
        ensureBulgeTable(segments);
        float[] bulges = bulgeTable;
        float[] weights = fadeTable;

        float prevX = 0f;
        float prevY = 0f;
        float prevZ = 0f;
        float prevHalf = 0f;
        int prevColor = 0;
        // Point k = 0 only seeds the previous values, and each later point closes one quad, so
        // segments quads are drawn from segments + 1 points.
        for (int k = 0; k <= segments; k++) {
            float t = (float) k / segments;
            float bulge = bulges[k];
            float weight = weights[k];

            // With radius 1 and bright 0, weight is 0 at the ends and rK is 0.45; at t = 0.5
            // weight is 1 and rK is 1.0, plus up to 0.35 more at bright 1, so the ribbon bows
            // outward in the middle.
            float sway = bright * radius * 0.35f * weight;
            float rK = radius * (0.45f + 0.55f * weight) + sway;
            float x = (float) (cosA * rK);
            float y = height * t;
            float z = (float) (sinA * rK);

            // Half width grows from 0.015 at the ends to 0.05 at the middle; alpha is scaled from
            // 16% at the ends to 100% at the middle, multiplied by alpha and by the sway factor
            // passed in as thinness.
            float half = thinWidth * (0.3f + 0.7f * bulge);
            int colorK = ColorUtils.scaleAlpha(color, alpha * thinness * (0.16f + 0.84f * bulge));

            if (k > 0) {
                // Corners follow the outline previous-left, current-left, current-right,
                // previous-right; the offset is horizontal only, so both corners of a row share
                // its height.
                consumer.method_22918(matrix, prevX - (float) (rightX * prevHalf), prevY, prevZ - (float) (rightZ * prevHalf))
                        .method_39415(prevColor);
                consumer.method_22918(matrix, x - (float) (rightX * half), y, z - (float) (rightZ * half))
                        .method_39415(colorK);
                consumer.method_22918(matrix, x + (float) (rightX * half), y, z + (float) (rightZ * half))
                        .method_39415(colorK);
                consumer.method_22918(matrix, prevX + (float) (rightX * prevHalf), prevY, prevZ + (float) (rightZ * prevHalf))
                        .method_39415(prevColor);
            }

            prevX = x;
            prevY = y;
            prevZ = z;
            prevHalf = half;
            prevColor = colorK;
        }
    }

    private static void drawRadialFan(
            class_4588 consumer,
            Matrix4f matrix,
            float y,
            float outerR,
            float innerR,
            int color,
            float alpha,
            int segments,
            double phase
    ) {
        // innerColor keeps only the RGB bits, so its alpha is 0 and edges drawn with it fade to
        // fully transparent.
        int rgb = color & 0x00FFFFFF;
        int innerColor = rgb;
        // Each slice draws a band from hubR to outerR and a fading halo out to outerHalo; with
        // render's values outerR = 0.62r and innerR = 0.22r, hubR is 0.40r and outerHalo is about
        // 0.72r.
        float hubR = Math.max(0f, outerR - innerR);
        float outerHalo = outerR + innerR * 0.45f;

        double step = 2.0 * Math.PI / segments;
        ensureCosTable(segments);
        double[] cosTable = AuraRenderer.cosTable;
        double[] sinTable = AuraRenderer.sinTable;

        // Slice corners come from the fixed table starting at angle 0, so the ring's geometry
        // never turns; phase only moves the brightness pattern around it.
        double prevCos = 1.0;
        double prevSin = 0.0;
        int prevColor = ColorUtils.scaleAlpha(color, alpha * pulseFactor(phase));
        for (int i = 1; i <= segments; i++) {
            double angle = phase + step * (double) i;
            double cosA = cosTable[i];
            double sinA = sinTable[i];
            // Outer-edge alpha follows pulseFactor at the slice angle, which gives three bright
            // crests per revolution because pulseFactor uses sin(3·angle).
            int colorI = ColorUtils.scaleAlpha(color, alpha * pulseFactor(angle));

            // The first quad is transparent at the hub and pulses at outerR.
            consumer.method_22918(matrix, (float) (prevCos * hubR), y, (float) (prevSin * hubR)).method_39415(innerColor);
            consumer.method_22918(matrix, (float) (prevCos * outerR), y, (float) (prevSin * outerR)).method_39415(prevColor);
            consumer.method_22918(matrix, (float) (cosA * outerR), y, (float) (sinA * outerR)).method_39415(colorI);
            consumer.method_22918(matrix, (float) (cosA * hubR), y, (float) (sinA * hubR)).method_39415(innerColor);
            // The second quad runs from the pulsing outer edge out to a transparent halo edge.
            consumer.method_22918(matrix, (float) (prevCos * outerR), y, (float) (prevSin * outerR)).method_39415(prevColor);
            consumer.method_22918(matrix, (float) (prevCos * outerHalo), y, (float) (prevSin * outerHalo)).method_39415(innerColor);
            consumer.method_22918(matrix, (float) (cosA * outerHalo), y, (float) (sinA * outerHalo)).method_39415(innerColor);
            consumer.method_22918(matrix, (float) (cosA * outerR), y, (float) (sinA * outerR)).method_39415(colorI);

            prevCos = cosA;
            prevSin = sinA;
            prevColor = colorI;
        }
    }

    private static void ensureBulgeTable(int segments) {
        // The tables are rebuilt only when the count changes; segments must be positive, because k
        // / segments is used as t.
        if (segments == cachedSteps) {
            return;
        }
        float[] bulges = new float[segments + 1];
        float[] weights = new float[segments + 1];
        for (int k = 0; k <= segments; k++) {
            float t = (float) k / segments;
            bulges[k] = (float) Math.sin(Math.PI * t);
            weights[k] = (float) ((1 - Math.cos(2.0 * Math.PI * t)) * 0.5);
        }
        bulgeTable = bulges;
        fadeTable = weights;
        cachedSteps = segments;
    }

    private static void ensureCosTable(int segments) {
        if (segments == cachedSegments) {
            return;
        }
        // Fills indices 1..segments, where the last entry is angle 2π and closes the ring on the
        // starting corner.
        double step = 2.0 * Math.PI / segments;
        double[] cosTable = new double[segments + 1];
        double[] sinTable = new double[segments + 1];
        for (int i = 1; i <= segments; i++) {
            double a = step * (double) i;
            cosTable[i] = Math.cos(a);
            sinTable[i] = Math.sin(a);
        }
        AuraRenderer.cosTable = cosTable;
        AuraRenderer.sinTable = sinTable;
        cachedSegments = segments;
    }

    private static float pulseFactor(double phase) {
        // wave lies in 0..1, and squaring it sharpens the crests: sin = 1 gives 1.0, sin = −1
        // gives 0.28, and sin = 0 gives 0.28 + 0.72·0.25 = 0.46.
        double wave = (Math.sin(phase * 3.0) + 1.0) * 0.5;
        return (float) (0.28 + 0.72 * wave * wave);
    }

    private static void drawBillboard(
            class_4588 consumer,
            Matrix4f matrix,
            double x,
            double y,
            double z,
            float halfSize,
            int color,
            double camRx,
            double camRy,
            double camRz,
            double camUx,
            double camUy,
            double camUz
    ) {
        // Nothing is drawn for a size that is not positive or for a color whose alpha byte is 0.
        if (halfSize <= 0f || (color >>> 24) == 0) {
            return;
        }

        // The camera's right and up axes, scaled to halfSize, span a square that faces the view,
        // 2·halfSize on each side.
        double rx = camRx * halfSize;
        double ry = camRy * halfSize;
        double rz = camRz * halfSize;
        double ux = camUx * halfSize;
        double uy = camUy * halfSize;
        double uz = camUz * halfSize;

        consumer.method_22918(matrix, (float) (x - rx - ux), (float) (y - ry - uy), (float) (z - rz - uz)).method_22913(0f, 0f).method_39415(color);
        consumer.method_22918(matrix, (float) (x - rx + ux), (float) (y - ry + uy), (float) (z - rz + uz)).method_22913(0f, 1f).method_39415(color);
        consumer.method_22918(matrix, (float) (x + rx + ux), (float) (y + ry + uy), (float) (z + rz + uz)).method_22913(1f, 1f).method_39415(color);
        consumer.method_22918(matrix, (float) (x + rx - ux), (float) (y + ry - uy), (float) (z + rz - uz)).method_22913(1f, 0f).method_39415(color);
    }

    private static void drawSparks(
            class_4588 consumer,
            Matrix4f matrix,
            float radius,
            float height,
            double phase,
            int color,
            float alpha,
            float thinness,
            long time,
            double camRightX,
            double camRightY,
            double camRightZ
    ) {
        // The color is pushed 70% towards white, then its alpha is scaled by alpha, by peak
        // (passed in as thinness) and by 0.9; rgb is the same color with zero alpha and is used
        // for the transparent ends.
        int sparkColor = ColorUtils.scaleAlpha(lerpColor(color, -1, 0.7f), alpha * thinness * 0.9f);
        int rgb = sparkColor & 0x00FFFFFF;

        // hashInt with bound 2 yields 0 or 1, so each time step shows two or three sparks; every
        // layout value depends only on time and the spark index, so the pattern holds steady until
        // time changes.
        int count = 2 + hashInt(time, 0, 11, 2);
        for (int s = 0; s < count; s++) {
            int row = hashInt(time, s, 21, rowCount);
            // Each spark has three or four segments.
            int extra = 3 + hashInt(time, s, 22, 2);
            // rA lies between 0.25 and 0.70 of the height; rB differs from it by at most ±0.1 and
            // is clamped to 0.05..0.95.
            float rA = 0.25f + hashFloat(time, s, 23) * 0.45f;
            float rB = Math.clamp(rA + (hashFloat(time, s, 24) - 0.5f) * 0.2f, 0.05f, 0.95f);
            // Rows use the same phase + row·45° angles as the ribbons, so each spark runs from
            // ribbon row to ribbon row + 1.
            double angleA = phase + 2.0 * Math.PI * row / rowCount;
            double angleB = phase + 2.0 * Math.PI * (row + 1) / rowCount;
            // shapeWidth repeats the ribbon's radius formula with peak as bright, which places
            // both ends on the ribbon curves at heights rA and rB.
            float rwA = shapeWidth(radius, rA, thinness);
            float rwB = shapeWidth(radius, rB, thinness);
            double cx = Math.cos(angleA) * rwA;
            double cy = height * rA;
            double cz = Math.sin(angleA) * rwA;
            double ex = Math.cos(angleB) * rwB;
            double ey = height * rB;
            double ez = Math.sin(angleB) * rwB;

            // Jittered zig-zag from one ribbon to the next, transparent at both ends.
            double prevX = cx;
            double prevY = cy;
            double prevZ = cz;
            int prevColor = rgb;
            for (int k = 1; k <= extra; k++) {
                float f = (float) k / extra;
                int jigSeed = s * rowCount + k;
                // Jitter spans ±0.11·radius horizontally and ±0.15 vertically; since k never
                // exceeds 4, the seeds s·rowCount + k of two sparks never collide.
                double jx = (hashFloat(time, jigSeed, 31) - 0.5f) * 0.22 * radius;
                double jy = (hashFloat(time, jigSeed, 32) - 0.5f) * 0.30;
                double jz = (hashFloat(time, jigSeed, 33) - 0.5f) * 0.22 * radius;
                boolean end = k == extra;
                // The last point drops the jitter, so the spark lands exactly on the next ribbon.
                double px = cx + (ex - cx) * f + (end ? 0 : jx);
                double py = cy + (ey - cy) * f + (end ? 0 : jy);
                double pz = cz + (ez - cz) * f + (end ? 0 : jz);

                // Interior points fade by sin(f·π), reaching full strength at the middle; the
                // final point uses the transparent rgb, as does the starting prevColor.
                int colorK = end ? rgb : ColorUtils.scaleAlpha(sparkColor, Math.sin(f * Math.PI));
                // Width is 0.035 plus up to 0.02 more at full peak.
                drawSegmentQuad(consumer, matrix,
                        prevX, prevY, prevZ, px, py, pz,
                        0.035f + thinness * 0.02f, prevColor, colorK,
                        camRightX, camRightY, camRightZ);
                prevX = px;
                prevY = py;
                prevZ = pz;
                prevColor = colorK;
            }
        }
    }

    /**
     * Same curve as the fade table: t = 0.5 gives weight 1 and radius·(1 + 0.35·bright), while t =
     * 0 gives 0.45·radius.
     */
    private static float shapeWidth(float radius, float t, float bright) {
        float weight = (float) ((1.0 - Math.cos(2 * Math.PI * t)) * 0.5);
        return radius * (0.45f + 0.55f * weight) + bright * radius * 0.35f * weight;
    }

    // Blends the RGB channels towards the target color, keeping the source alpha.
    private static int lerpColor(int from, int to, float amount) {
        // Each channel moves by (to − from)·a, truncated towards zero; for example, a green
        // channel of 0 blended towards 255 at 0.5 becomes 127, and passing −1 as the target blends
        // towards white.
        float a = Math.clamp(amount, 0f, 1f);
        int fr = from >> 16 & 0xFF;
        int fg = from >> 8 & 0xFF;
        int fb = from & 0xFF;
        int tr = to >> 16 & 0xFF;
        int tg = to >> 8 & 0xFF;
        int tb = to & 0xFF;
        return (from & 0xFF000000)
                | ((fr + (int) ((tr - fr) * a)) << 16)
                | ((fg + (int) ((tg - fg) * a)) << 8)
                | (fb + (int) ((tb - fb) * a));
    }

    public static void render(
            class_4587 matrices,
            class_4184 camera,
            class_243 anchor,
            float radius,
            float height,
            int color,
            float alpha,
            float bright,
            float scale,
            float speed,
            boolean glow
    ) {
        // Nearly invisible or flat auras draw nothing and leave matrices untouched.
        if (alpha <= 0.004f || height <= 0f) {
            return;
        }

        // Radius is shrunk by 5% with a floor of 0.55, so 1.0 becomes 0.95 and 0.5 becomes 0.55.
        radius = Math.max(0.55f, radius * 0.95f);
        // At scale 1 there are 14 ribbon segments and 56 ring slices; at scale 0.2 ribbons get
        // max(4, 3) = 4 segments and rings get 11 slices.
        int rowsPerRing = Math.max(4, Math.round(14 * scale));
        int slices = Math.max(4, Math.round(56 * scale));
        double timeSec = System.currentTimeMillis() / 1000.0;
        double safeSpeed = Math.max(0.05f, speed);
        // One revolution takes 1/(0.35·speed) seconds, about 2.9 s at speed 1; speed is floored at
        // 0.05 so the aura never stops turning.
        double orbitPhase = timeSec * 0.35f * safeSpeed * 2.0 * Math.PI;

        // peak is 0 for bright ≤ 0.5 and rises linearly to 1 at bright 1.0; at bright 0.75 it is
        // 0.5, which makes brightColor 42.5% and softColor 22.5% of the way towards white.
        float peak = Math.clamp((bright - 0.5f) / 0.5f, 0f, 1f);
        int brightColor = lerpColor(color, -1, peak * 0.85f);
        int softColor = lerpColor(color, -1, peak * 0.45f);

        class_243 cam = camera.method_71156();
        // Horizontal offset of the camera from the anchor, which the ribbons use to turn their
        // sideways axis towards the viewer.
        double playerDx = cam.field_1352 - anchor.field_1352;
        double playerDz = cam.field_1350 - anchor.field_1350;

        Vector3fc cRight = camera.method_35689();
        Vector3fc cUp = camera.method_19336();
        double camRx = cRight.x(), camRy = cRight.y(), camRz = cRight.z();
        // The camera axes are normalized so billboard size equals halfSize; a vector of near-zero
        // length is left as it is instead of being divided.
        double rightLen = Math.sqrt(camRx * camRx + camRy * camRy + camRz * camRz);
        if (rightLen > 1e-6) {
            camRx /= rightLen;
            camRy /= rightLen;
            camRz /= rightLen;
        }
        double camUx = cUp.x(), camUy = cUp.y(), camUz = cUp.z();
        double upLen = Math.sqrt(camUx * camUx + camUy * camUy + camUz * camUz);
        if (upLen > 1e-6) {
            camUx /= upLen;
            camUy /= upLen;
            camUz /= upLen;
        }

        // right × up points along the view axis; drawSegmentQuad crosses each spark segment with
        // it, so spark strips widen within the screen plane.
        double sparkSx = camRy * camUz - camRz * camUy;
        double sparkSy = camRz * camUx - camRx * camUz;
        double sparkSz = camRx * camUy - camRy * camUx;

        // Every path after this point, including the early return when glow is off, reaches
        // method_22909 in the outer finally.
        matrices.method_22903();
        try {
            // Translating by anchor − camera lets every helper work in coordinates centred on the
            // anchor.
            matrices.method_22904(
                    anchor.field_1352 - cam.field_1352,
                    anchor.field_1351 - cam.field_1351,
                    anchor.field_1350 - cam.field_1350
            );
            Matrix4f matrix = matrices.method_23760().method_23761();

            // The additive buffer is opened once for all ribbons and both rings, and it is closed
            // in finally even if drawing throws.
            class_1921 glowType = RenderTypes.getGlowType(false);
            class_4588 additive = VertexBuffers.begin(glowType);
            try {
                for (int ribbon = 0; ribbon < rowCount; ribbon++) {
                    double offset = ribbon * 2.0 * Math.PI / rowCount;
                    double azimuth = orbitPhase + offset;
                    // Each ribbon's opacity factor swings between 0.72 and 1.0, offset by 1.7 rad
                    // per ribbon so the ribbons flicker out of step.
                    float sway = 0.72f + 0.28f * (float) Math.sin(timeSec * 2.6 * safeSpeed + ribbon * 1.7);
                    drawRibbon(additive, matrix, azimuth, radius, height,
                            brightColor, alpha, peak, sway, rowsPerRing, playerDx, playerDz);
                }

                float discR = radius * 0.62f;
                float innerR = radius * 0.22f;
                // The bottom ring, just above the anchor, and the top ring, at full height, turn
                // their pulse patterns in opposite directions at 1.6 times the orbit rate.
                drawRadialFan(additive, matrix, 0.02f, discR, innerR, softColor, alpha, slices, orbitPhase * 1.6);
                drawRadialFan(additive, matrix, height, discR, innerR, softColor, alpha, slices, -orbitPhase * 1.6);
            } finally {
                VertexBuffers.end(glowType);
            }

            // Without glow, only the additive layer is drawn.
            if (!glow) {
                return;
            }

            class_1921 softType = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            class_4588 soft = VertexBuffers.begin(softType);
            try {
                // As peak goes from 0 to 1, dots grow from 0.13 to 0.20 half size and from 45% to
                // 85% opacity.
                float baseSize = 0.13f + peak * 0.07f;
                float dotAlpha = 0.45f + peak * 0.40f;
                int halo = ColorUtils.scaleAlpha(brightColor, alpha * dotAlpha);

                for (int band = 0; band < rowCount; band++) {
                    double slotPhase = orbitPhase + 2.0 * Math.PI * band / rowCount;
                    // cos(0) is 1, so dotWeight is 0 and every dot sits at 0.45·radius, the
                    // ribbons' foot radius, at the bottom and top of each ribbon.
                    float dotWeight = (float) ((1.0 - Math.cos(0.0 * Math.PI * 2.0)) * 0.5);
                    float dotRadius = radius * (0.45f + 0.55f * dotWeight) + peak * radius * 0.35f * dotWeight;
                    double dx = Math.cos(slotPhase) * dotRadius;
                    double dz = Math.sin(slotPhase) * dotRadius;
                    drawBillboard(soft, matrix, dx, 0.06, dz, baseSize, halo,
                            camRx, camRy, camRz, camUx, camUy, camUz);
                    drawBillboard(soft, matrix, dx, height, dz, baseSize, halo,
                            camRx, camRy, camRz, camUx, camUy, camUz);
                }

                // Sparks appear only when bright exceeds 0.5.
                if (peak > 0f) {
                    long nowMillis = System.currentTimeMillis();
                    float shine = 1.0f - bright;
                    // Spark layout changes every 250 ms.
                    long time = Math.round((nowMillis - shine * 500.0) / 250.0);
                    drawSparks(soft, matrix, radius, height, orbitPhase, color, alpha, peak, time,
                            sparkSx, sparkSy, sparkSz);
                }
            } finally {
                VertexBuffers.end(softType);
            }
        } finally {
            matrices.method_22909();
        }
    }
}
