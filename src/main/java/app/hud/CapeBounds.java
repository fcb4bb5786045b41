/*
 * Measures each cape cosmetic and caches, under its id, a centre point and two projected radii
 * that enclose its geometry. Both prefetch and getBounds call computeBounds and store the result
 * in the shared static map. Nothing in this class removes entries, so once an id has a result it
 * keeps it. computeBounds builds the cape at six sample times and flattens quad vertices and line
 * points into x, y, z, radius records. It takes their box for the centre, then projects every
 * record through three view angles to get radiusX and radiusY. projectU and projectV rotate the
 * stored centre by a caller's angle.
 */
package app.hud;

import hud.MathUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapeBounds {

    /**
     * Offset stored for every cape whose renderer is not AnchorPoint.ROOT; ROOT capes get 0.
     */
    private static final float NON_ROOT_OFFSET = 1.501F;
    /**
     * Each value is written to auraState.seconds and used to reset the tween before one build, so
     * the bounds cover the geometry at all six times.
     */
    private static final float[] SAMPLE_ANGLES = new float[]{0.0F, 0.9F, 1.8F, 2.7F, 3.6F, 4.5F};
    private static final Map<String, CapeBounds> CACHE = new ConcurrentHashMap<>();
    /**
     * The same step, in degrees, that computeBounds places between its three projection angles.
     */
    public static final float ANGLE_STEP = 18.0F;

    public final float centerX;
    public final float centerY;
    public final float centerZ;
    public final float offset;
    /**
     * Largest horizontal distance of any point, plus its radius, from the projected centre over
     * the three angles; radiusY is the same for the vertical.
     */
    public final float radiusX;
    public final float radiusY;

    private CapeBounds(float cx, float cy, float cz, float off, float rx, float ry) {
        this.centerX = cx;
        this.centerY = cy;
        this.centerZ = cz;
        this.offset = off;
        this.radiusX = rx;
        this.radiusY = ry;
    }

    /**
     * Capes whose id is already cached are skipped, so they keep their first result.
     */
    public static void prefetch(Iterable<Cosmetic> capes) {
        for (Cosmetic cape : capes) {
            if (!CACHE.containsKey(cape.id)) {
                CACHE.put(cape.id, computeBounds(cape));
            }
        }
    }

    private static CapeBounds computeBounds(Cosmetic cape) {
        float off = cape.getRenderer() == AnchorPoint.ROOT ? 0.0F : NON_ROOT_OFFSET;

        // Every measurement uses the same visibility and seed, so the only input that varies
        // between samples is the time.
        AuraState auraState = new AuraState();
        auraState.visible = true;
        auraState.seed = 5;
        MatrixStack stack = new MatrixStack();
        // Collected points, four floats each: x, y, z, radius
        float[] buf = new float[1024 * 4];
        // Number of four-float records filled in buf.
        int n = 0;
        for (float x : SAMPLE_ANGLES) {
            auraState.seconds = x;
            auraState.tween.reset(x);
            stack.resetAll();
            stack.setQuality(1.0F);
            try {
                cape.build(stack, auraState);
            } catch (RuntimeException runtimeException) {
                // A sample whose build throws a RuntimeException is dropped; if every sample
                // throws, n stays 0 and the fallback bounds are returned.
                continue;
            }
            for (GeometryBatch geometryBatch : stack.getLayers()) {
                float[] quadData = geometryBatch.getQuadData();
                int vertexCount = geometryBatch.getVertexCount();
                float[] lineData = geometryBatch.getLineData();
                int lineCount = geometryBatch.getLineCount();
                // Floats needed once this batch is appended. Growth takes the larger of that and
                // double the size: with n = 1000, 40 vertices and no lines, total is 4160 > 4096,
                // so buf grows to 8192.
                int total = (n + vertexCount + lineCount) * 4;
                if (total > buf.length) {
                    buf = Arrays.copyOf(buf, Math.max(total, buf.length * 2));
                }
                for (int i = 0; i < vertexCount; i++) {
                    // Vertices are read 8 floats apart, keeping the first three as a point with
                    // zero radius.
                    int src = i * 8;
                    int dst = n * 4;
                    buf[dst] = quadData[src];
                    buf[dst + 1] = quadData[src + 1];
                    buf[dst + 2] = quadData[src + 2];
                    buf[dst + 3] = 0.0F;
                    n++;
                }
                for (int i = 0; i < lineCount; i++) {
                    // Line entries are 10 floats apart: the first three are the point, and the
                    // larger of the next two becomes its radius, widening both the box and the
                    // radii.
                    int src = i * 10;
                    int dst = n * 4;
                    buf[dst] = lineData[src];
                    buf[dst + 1] = lineData[src + 1];
                    buf[dst + 2] = lineData[src + 2];
                    buf[dst + 3] = Math.max(lineData[src + 3], lineData[src + 4]);
                    n++;
                }
            }
        }
        if (n == 0) {
            // Fallback when no point was collected: centre (0, 0.3, 0) with both radii 0.6.
            return new CapeBounds(0.0F, 0.3F, 0.0F, off, 0.6F, 0.6F);
        }
        // Every record stretches the box by its radius on every axis.
        float minX = Float.MAX_VALUE, minY = minX, minZ = minX;
        float maxX = -Float.MAX_VALUE, maxY = maxX, maxZ = maxX;
        for (int i = 0; i < n; i++) {
            int idx = i * 4;
            float r = buf[idx + 3];
            minX = Math.min(minX, buf[idx] - r); maxX = Math.max(maxX, buf[idx] + r);
            minY = Math.min(minY, buf[idx + 1] - r); maxY = Math.max(maxY, buf[idx + 1] + r);
            minZ = Math.min(minZ, buf[idx + 2] - r); maxZ = Math.max(maxZ, buf[idx + 2] + r);
        }
        boolean isRoot = cape.getRenderer() == AnchorPoint.ROOT;
        // ROOT capes keep X and Z at 0 and take only Y from the box midpoint.
        float centerX = isRoot ? 0.0F : (minX + maxX) / 2.0F;
        float centerY = (minY + maxY) / 2.0F;
        float centerZ = isRoot ? 0.0F : (minZ + maxZ) / 2.0F;

        float angle0 = (float) Math.toRadians(cape.capeType.baseAngle);
        float angleStep = (float) Math.toRadians(18.0D);
        float tiltRaw = (float) Math.toRadians(cape.capeType.tiltAngle);
        float cosT = MathUtil.cosF(tiltRaw);
        float sinT = MathUtil.sinF(tiltRaw);
        float radiusX = 0.0F;
        float radiusY = 0.0F;
        // Project every point at the base angle and one step to each side, keeping the largest extent
        for (int k = -1; k <= 1; k++) {
            float angle = angle0 + angleStep * k;
            float cosA = MathUtil.cosF(angle);
            float sinA = MathUtil.sinF(angle);
            // The centre is projected with the same formulas as the points, so the radii measure
            // distance from the projected centre.
            float centerRotU = -centerX * cosA + centerZ * sinA;
            float centerRotV = cosT * centerY - (centerX * sinA + centerZ * cosA) * sinT;
            for (int i = 0; i < n; i++) {
                int idx = i * 4;
                float x = buf[idx], y = buf[idx + 1], z = buf[idx + 2], r = buf[idx + 3];
                // Rotates about Y by the angle, then tilts the vertical by tiltAngle. With angle 0
                // and tilt 0, xRot is -x and vRot is y.
                float xRot = -x * cosA + z * sinA;
                float vRot = cosT * y - (x * sinA + z * cosA) * sinT;
                radiusX = Math.max(radiusX, Math.abs(xRot - centerRotU) + r);
                radiusY = Math.max(radiusY, Math.abs(vRot - centerRotV) + r);
            }
        }
        return new CapeBounds(centerX, centerY, centerZ, off, radiusX, radiusY);
    }

    /**
     * Cache lookup, computing and storing the bounds on a miss.
     */
    public static CapeBounds getBounds(Cosmetic cape) {
        CapeBounds result = CACHE.get(cape.id);
        if (result == null) {
            result = computeBounds(cape);
            CACHE.put(cape.id, result);
        }
        return result;
    }

    public final float projectU(float angle) {
        // Matches centreRotU in computeBounds for an angle in radians.
        return -this.centerX * MathUtil.cosF(angle) + this.centerZ * MathUtil.sinF(angle);
    }

    public final float projectV(float angle) {
        // Returns the depth term that computeBounds multiplies by sinT when it projects the centre
        // vertically.
        return this.centerZ * MathUtil.cosF(angle) + this.centerX * MathUtil.sinF(angle);
    }
}
