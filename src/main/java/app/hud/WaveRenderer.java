/*
 * Draws an animated band of six-sided ribbon cells around a vertical axis at center. A brightness
 * wave climbs the band and a highlight slides around it. An optional bright ring is centred on the
 * side facing the camera. renderWave sizes the grid from radius and height and gets the x,z
 * corners of two staggered rows from buildVertices, which caches them while its inputs stay
 * bit-identical. It then colours each cell and emits its triangles through addRibbonQuads into the
 * buffer from VertexBuffers.begin. Time is read from the wall clock, so the only state kept
 * between calls is that vertex cache.
 */
package app.hud;

import hud.MathUtil;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class WaveRenderer {
    /**
     * D is the float stride per cell: 2 for the center plus 6 corners times 4, an outer and an
     * inner x,z pair.
     */
    private static final int SEGS = 10, ROWS = 11, WHITE = 0xFFFFFFFF, D = 26;
    private static final float BASE_H = 0.07f, WAVE_W = 0.18f, OVERLAP = 0.028f;
    // Период бегущей волны и скорость сдвига фазы по окружности.
    private static final double WAVE_PERIOD = 2.6, PHASE_SPEED = 0.18;
    /**
     * Corners sit at 30, 90, …, 330 degrees; the cos value spreads a corner along the ring and the
     * sin value raises it in y.
     */
    private static final float[] COS_TABLE = new float[6];
    private static final float[] SIN_TABLE = new float[6];
    /**
     * Inputs of the last buildVertices call. They start at 0, and segs is at least 6, so the first
     * call always builds.
     */
    private static int cachedSegs;
    private static float cachedRadius, cachedStep, cachedSpread, cachedRatio;
    private static float[] cachedVertices = new float[0];
    
    static {
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(30 + 60 * i);
            COS_TABLE[i] = (float) Math.cos(angle);
            SIN_TABLE[i] = (float) Math.sin(angle);
        }
    }
    
    private WaveRenderer() {}
    
    public static void renderWave(class_4587 stack, class_4184 camera, class_243 center, float radius, float height, int color, float alpha, float speed, float twoSided, float globalSpeed) {
        // Nearly invisible or flat bands return before any work.
        if (alpha <= 0.004f || height <= 0) return;
        // globalSpeed is raised to at least 0.05, so the animation never stops.
        double t = (System.currentTimeMillis() / 1000.0) * Math.max(0.05f, globalSpeed);
        speed = Math.clamp(speed, 0.0f, 1.0f);
        int rgb = 0xFF000000 | (color & 0x00FFFFFF);
        // E.g. radius 1 gives 0.95, while radius 0.5 is raised to the 0.55 floor.
        float r = Math.max(0.55f, radius * 0.95f);
        float baseY = 0.04f, topY = height + 0.12f;
        
        // Шестиугольная сетка по окружности: если строк выходит больше 11, сегментов становится больше, а ячейки мельче.
        float minPillGap = 0.028f;
        // E.g. r=0.95, height 1: segStep≈0.597, ySpacing≈0.345, rowSpacing≈0.517, availY=1.08, so
        // 1.08/0.517+1≈3.09 stays at 10 segments and 3 rows.
        float segStep = (float)(Math.PI * 2.0 * r / 10.0);
        float ySpacing = segStep / (float)Math.sqrt(3.0);
        float rowSpacing = ySpacing * 1.5f;
        int segs = 10;
        float availY = topY - baseY;
        
        if (availY / rowSpacing + 1.0f > 11.0f) {
            // segs is picked so ySpacing comes near availY/15, which puts rows near 11. The floor
            // of 6 can leave more rows: r=0.55, height 8 rounds to 4, is raised to 6 segments and
            // yields 17 rows.
            segs = Math.max(6, Math.round((float)(Math.PI * 2.0 * r) / (availY / 15.0f * (float)Math.sqrt(3.0))));
            segStep = (float)(Math.PI * 2.0 * r / segs);
            ySpacing = segStep / (float)Math.sqrt(3.0);
            rowSpacing = ySpacing * 1.5f;
        }
        int rows = (int)(availY / rowSpacing) + 1;
        // Inner corners sit at overlap times the outer offsets, leaving about minPillGap between
        // cells; e.g. ySpacing 0.345 gives ≈0.919, and 0.028 or less gives 0.
        float overlap = Math.max(0.0f, 1.0f - minPillGap / ySpacing);
        
        boolean bottomTop = twoSided >= 0.5f;
        float[] vertices = buildVertices(r, segStep, ySpacing, overlap, segs);
        
        class_243 cam = camera.method_71156();
        // Camera angle around center in the x-z plane, measured the same way as the cell angles
        // from cos and sin.
        double rel = Math.atan2(cam.field_1350 - center.field_1350, cam.field_1352 - center.field_1352);
        float impactY = height * 0.6f;
        float ringRadius = (1.0f - speed) * 2.6f;
        double wavePos = t / WAVE_PERIOD;
        // waveY sweeps from 0.35 below baseY to 0.35 above topY once per WAVE_PERIOD of scaled
        // time, then jumps back; e.g. fraction 0.5 with baseY 0.04, topY 1.12 gives
        // -0.31+0.5·1.78=0.58.
        float waveY = baseY - 0.35f + (float)(wavePos - Math.floor(wavePos)) * (topY - baseY + 0.70f);
        double slide = t * PHASE_SPEED * Math.PI * 2.0;
        
        // Matched by method_22909 in the outer finally, as VertexBuffers.end is in the inner one,
        // so both run even if drawing throws.
        stack.method_22903();
        try {
            stack.method_22904(center.field_1352 - cam.field_1352, center.field_1351 - cam.field_1351, center.field_1350 - cam.field_1350);
            Matrix4f matrix = stack.method_23760().method_23761();
            class_1921 layer = RenderTypes.getTrianglesType(false);
            class_4588 buffer = VertexBuffers.begin(layer);
            try {
                for (int row = 0; row < rows; row++) {
                    float y = baseY + row * rowSpacing;
                    // Odd rows shift half a segment, matching the second row of the vertex cache.
                    float twinkle = (row & 1) == 0 ? 0.0f : 0.5f;
                    for (int seg = 0; seg < segs; seg++) {
                        double angle = (seg + twinkle) * segStep / r;
                        float yf = (y - waveY) / 0.24f;
                        // A Gaussian centred on waveY with scale 0.24; a row 0.24 away gets
                        // 0.07+0.42/e≈0.225.
                        float body = BASE_H + 0.42f * (float)Math.exp(-yf * yf);
                        double s = (1.0 + Math.cos(angle - slide)) * 0.5;
                        // The fourth power narrows the highlight to a tight peak around angle
                        // slide.
                        s = s * s * s * s;
                        float wave = body + 0.22f * (float)s;
                        float hot = 0.0f;
                        if (speed > 0.0f) {
                            // Wrapping to -π..π before scaling by r measures the arc the short way
                            // across the 0/2π seam.
                            double da = Math.IEEEremainder(angle - rel, Math.PI * 2.0) * (double)r;
                            double dy = (double)y - impactY;
                            double dist = Math.sqrt(da * da + dy * dy);
                            double rd = (dist - (double)ringRadius) / 0.30;
                            // band lights a ring of radius ringRadius around the impact point, and
                            // core a spot at its center; both grow with speed.
                            float band = speed * 0.90f * (float)Math.exp(-(rd * rd));
                            float core = speed * speed * 1.2f * (float)Math.exp(-(dist * dist) / 0.30);
                            wave += band + core;
                            hot = Math.min(1.0f, (band + core) * 0.6f);
                        }
                        float v = Math.min(1.35f, wave);
                        int base = hot > 0.0f ? blendColor(rgb, WHITE, hot) : rgb;
                        int front = MathUtil.withAlpha(base, alpha * Math.min(1f, v) * 0.90f);
                        // A colour of 0 makes addRibbonQuads skip the back triangles.
                        int subtle = bottomTop ? MathUtil.withAlpha(base, alpha * Math.min(1f, v) * 0.18f) : 0;
                        // The offset selects the cached cell for this row's parity and segment.
                        // front & 0xFFFFFF zeroes alpha at the inner corners, so each cell fades
                        // toward its inner edge.
                        addRibbonQuads(buffer, matrix, vertices, ((row & 1) * segs + seg) * D, y, ySpacing, overlap, front, front & 0xFFFFFF, subtle);
                    }
                }
            } finally {
                VertexBuffers.end(layer);
            }
        } finally {
            stack.method_22909();
        }
    }
    
    /**
     * Visits the six corners and then corner 0 again. For each edge it emits two triangles joining
     * the outer corners (frontTop) to the inner ones (frontBottom). When backBottom has nonzero
     * alpha it adds a triangle from the cell center to both inner corners.
     */
    private static void addRibbonQuads(class_4588 buffer, Matrix4f pose, float[] vertices, int off, float y, float triHeight, float overlap, int frontTop, int frontBottom, int backBottom) {
        float lx = 0, ly = 0, lz = 0, llx = 0, lly = 0, llz = 0;
        float px = vertices[off], pz = vertices[off + 1];
        
        for (int i = 0; i <= 6; i++) {
            int idx = i % 6;
            int base = off + 2 + idx * 4;
            float dy = triHeight * SIN_TABLE[idx];
            float ax = vertices[base], ay = y + dy, az = vertices[base + 1];
            float bx = vertices[base + 2], by = y + dy * overlap, bz = vertices[base + 3];
            // The first pass only records corner 0, so seven passes yield six edges.
            if (i > 0) {
                buffer.method_22918(pose, lx, ly, lz).method_39415(frontTop);
                buffer.method_22918(pose, ax, ay, az).method_39415(frontTop);
                buffer.method_22918(pose, bx, by, bz).method_39415(frontBottom);
                buffer.method_22918(pose, lx, ly, lz).method_39415(frontTop);
                buffer.method_22918(pose, bx, by, bz).method_39415(frontBottom);
                buffer.method_22918(pose, llx, lly, llz).method_39415(frontBottom);
                if ((backBottom >>> 24) != 0) {
                    buffer.method_22918(pose, px, y, pz).method_39415(backBottom);
                    buffer.method_22918(pose, llx, lly, llz).method_39415(backBottom);
                    buffer.method_22918(pose, bx, by, bz).method_39415(backBottom);
                }
            }
            lx = ax; ly = ay; lz = az; llx = bx; lly = by; llz = bz;
        }
    }
    
    /**
     * Fills two rows of cells, the second shifted half a segment, with D floats each. Each cell
     * holds its center on the circle of radius r, then per corner an outer point at arc offset
     * triHeight·cos and an inner point at that offset times overlap. Bitwise comparison makes any
     * input change, even 0.0 versus -0.0, rebuild. A large enough array is overwritten in place,
     * so a returned array changes on the next call with other inputs.
     */
    private static float[] buildVertices(float r, float segStep, float triHeight, float overlap, int segs) {
        if (Float.floatToRawIntBits(r) == Float.floatToRawIntBits(cachedRadius) 
            && Float.floatToRawIntBits(segStep) == Float.floatToRawIntBits(cachedStep)
            && Float.floatToRawIntBits(triHeight) == Float.floatToRawIntBits(cachedSpread)
            && Float.floatToRawIntBits(overlap) == Float.floatToRawIntBits(cachedRatio) 
            && segs == cachedSegs) return cachedVertices;
        
        float[] out = cachedVertices.length >= 2 * segs * D ? cachedVertices : new float[2 * segs * D];
        for (int row = 0; row < 2; row++) {
            float twist = row == 0 ? 0.0f : 0.5f;
            for (int seg = 0; seg < segs; seg++) {
                int off = (row * segs + seg) * D;
                float base = (seg + twist) * segStep;
                // Dividing arc length by r gives the angle, so cells are spaced segStep apart
                // along the circle.
                double ba = base / r;
                out[off] = (float)(Math.cos(ba) * r);
                out[off + 1] = (float)(Math.sin(ba) * r);
                for (int i = 0; i < 6; i++) {
                    float spread = triHeight * COS_TABLE[i];
                    double at = (base + spread) / r;
                    double ap = (base + spread * overlap) / r;
                    int idx = off + 2 + i * 4;
                    out[idx] = (float)(Math.cos(at) * r);
                    out[idx + 1] = (float)(Math.sin(at) * r);
                    out[idx + 2] = (float)(Math.cos(ap) * r);
                    out[idx + 3] = (float)(Math.sin(ap) * r);
                }
            }
        }
        
        cachedVertices = out;
        cachedRadius = r;
        cachedStep = segStep;
        cachedSpread = triHeight;
        cachedRatio = overlap;
        cachedSegs = segs;
        return out;
    }
    
    /**
     * Blends each channel linearly and keeps a's alpha; e.g. red 0x40 toward 0xFF at t=0.5 gives
     * 64+(int)(191·0.5)=159=0x9F.
     */
    private static int blendColor(int a, int b, float t) {
        t = Math.clamp(t, 0.0f, 1.0f);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return (a & 0xFF000000) | ((ar + (int)((br - ar) * t)) << 16) | ((ag + (int)((bg - ag) * t)) << 8) | (ab + (int)((bb - ab) * t));
    }
}
