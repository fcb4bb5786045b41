package app.hud;

import hud.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public final class MatrixStack {

    private final EnumMap<RenderMode, GeometryBatch> layers = new EnumMap<>(RenderMode.class);
    private Matrix4f       transform   = new Matrix4f();
    /**
     * matrixPool holds spare matrices for push. matrixStack holds the saved transforms, with the
     * last one on top.
     */
    private final List<Matrix4f> matrixPool  = new ArrayList<>();
    private final List<Matrix4f> matrixStack = new ArrayList<>();

    private final Matrix3f       normalMatrix = new Matrix3f();
    /**
     * Starts dirty, so the first emit builds the normal matrix.
     */
    private boolean              matrixDirty  = true;
    /**
     * Valid only after updateMatrixCache.
     */
    private boolean              mirrored;

    private Material shadingMode     = Material.MATTE;
    private int        defaultColor    = 0xFFFFFFFF;

    private float quality = 1f;

    public MatrixStack setQuality(float quality) { this.quality = MathUtil.clamp01(quality); return this; }
    public float getQuality() { return quality; }

    /**
     * A negative scale flips the determinant, so later quads are emitted in reversed corner order.
     */
    public MatrixStack mirrorX() { return scaleAxes(-1f, 1f, 1f); }
    public MatrixStack rotateX(float angle)   { transform.rotateX(angle);     matrixDirty = true; return this; }
    public MatrixStack rotateY(float angle)  { transform.rotateY(angle);    matrixDirty = true; return this; }
    public MatrixStack rotateZ(float angle)  { transform.rotateZ(angle);     matrixDirty = true; return this; }
    public MatrixStack rotate(Quaternionfc rotation)     { transform.rotate(rotation);    matrixDirty = true; return this; }
    public MatrixStack rotateAxis(float angle, float axisX, float axisY, float axisZ)
    {
        float len = MathUtil.sqrtF(axisX * axisX + axisY * axisY + axisZ * axisZ);
        // A near-zero axis leaves the transform unchanged.
        if (len < 1.0E-6F) return this;
        transform.rotate(angle, axisX / len, axisY / len, axisZ / len);
        matrixDirty = true;
        return this;
    }

    public MatrixStack scaleAxes(float scaleX, float scaleY, float scaleZ) { transform.scale(scaleX, scaleY, scaleZ); matrixDirty = true; return this; }
    public MatrixStack scaleUniform(float s) { transform.scale(s);    matrixDirty = true; return this; }

    /**
     * Translation leaves the 3x3 part alone, so the cached normal matrix and mirror flag stay
     * valid and matrixDirty is not set.
     */
    public MatrixStack translate(float x, float y, float z) { transform.translate(x, y, z); return this; }

    public MatrixStack multiply(Matrix4f other) { transform.mul(other); matrixDirty = true; return this; }

    public Vector3f transformPoint(float x, float y, float z, Vector3f dest) { return transform.transformPosition(x, y, z, dest); }

    /**
     * The current matrix object itself goes onto the stack, and work continues on a copy taken
     * from the pool. The copy has the same values, so the cache stays valid.
     */
    public MatrixStack push() {
        Matrix4f snap = matrixPool.isEmpty() ? new Matrix4f() : matrixPool.remove(matrixPool.size() - 1);
        snap.set(transform);
        matrixStack.add(transform);
        transform = snap;
        return this;
    }

    /**
     * Throws when push and pop are unbalanced. The discarded matrix returns to the pool for the
     * next push. The restored one may differ in rotation or scale, hence the dirty flag.
     */
    public MatrixStack pop() {
        if (matrixStack.isEmpty()) throw new IllegalStateException("Sink.pop \u0431\u0435\u0437 push");
        matrixPool.add(transform);
        transform = matrixStack.remove(matrixStack.size() - 1);
        matrixDirty = true;
        return this;
    }

    public MatrixStack setDefaultColor(int argb) { this.defaultColor = argb;   return this; }
    public MatrixStack setMaterial(Material m) { this.shadingMode  = m;      return this; }

    /**
     * Returns the live object. After push it is a fresh copy, so a reference taken before push
     * points at the saved state. Rotations or scales applied through it do not set matrixDirty, so
     * the cached normal matrix and mirror flag go stale.
     */
    public Matrix4f getTransform()    { return transform; }
    public Material getShadingMode() { return shadingMode; }
    /**
     * Above 0.6 counts as high quality, and addCurvedStrip then uses its segments.
     */
    public boolean              isHighQuality() { return quality > 0.6f; }

    public int segmentsFor(int base) {
        // Never fewer than three segments, whatever the quality.
        return Math.max(3, Math.round(base * MathUtil.lerp(quality, 0.4f, 1f)));
    }

    /** Слой (батч) для прохода {@code pass}. Создаётся лениво. */
    public GeometryBatch batchFor(RenderMode pass) {
        // Created on first use, so a pass that is never drawn has no batch.
        GeometryBatch b = layers.get(pass);
        if (b == null) {
            b = new GeometryBatch(pass);
            layers.put(pass, b);
        }
        return b;
    }

    /**
     * A live view of the batches in RenderMode declaration order, as EnumMap iterates.
     */
    public Collection<GeometryBatch> getLayers() { return layers.values(); }

    /* ------------------------- примитивы ------------------------- */

    public void addBox(RenderMode pass, Sprite sprite, float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        int c = defaultColor;
        // Faces in order: bottom, top, minZ, maxZ, minX, maxX. Each normal follows from its corner
        // order, so changing that order changes the face's normal and winding.
        addQuadCorners(pass, sprite, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, c, c, c, c);
        addQuadCorners(pass, sprite, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, c, c, c, c);
        addQuadCorners(pass, sprite, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, c, c, c, c);
        addQuadCorners(pass, sprite, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, c, c, c, c);
        addQuadCorners(pass, sprite, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, c, c, c, c);
        addQuadCorners(pass, sprite, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, c, c, c, c);
    }

    /** Коробка: днище цветом {@code bottomColor}, крышка {@code topColor}, бока — градиент снизу вверх. */
    public void addBoxFacesTwoTone(RenderMode pass, Sprite sprite, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int bottomColor, int topColor)
    {
        int b = bottomColor, t = topColor;
        addQuadCorners(pass, sprite, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, b, b, b, b);
        addQuadCorners(pass, sprite, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, t, t, t, t);
        // Corners 0 and 1 lie at minY and corners 2 and 3 at maxY, which gives the bottom-to-top
        // gradient.
        addQuadCorners(pass, sprite, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, b, b, t, t);
        addQuadCorners(pass, sprite, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, b, b, t, t);
        addQuadCorners(pass, sprite, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, b, b, t, t);
        addQuadCorners(pass, sprite, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, b, b, t, t);
    }

    /** Два конуса с общим основанием радиуса {@code radius}: вершины на {@code height} выше и {@code depth} ниже. */
    public void addDoubleCone(RenderMode pass, float x, float y, float z, float radius, float height, float depth, int segments) {
        Sprite white = CosmeticSprites.getWhiteSprite();
        int count = Math.max(3, segments);
        float prevX = x + radius * MathUtil.cosF(0f);
        float prevZ = z - radius * MathUtil.sinF(0f);
        for (int i = 0; i < count; i++) {
            float a = 6.2831855F * (i + 1) / count;
            float nextX = x + radius * MathUtil.cosF(a);
            float nextZ = z - radius * MathUtil.sinF(a);
            // Each side is a triangle whose last two corners coincide at the apex. The lower cone
            // lists its base corners in reverse, so its normal points the other way.
            addQuadRaw(pass, white, prevX, y, prevZ, nextX, y, nextZ, x, y + height, z, x, y + height, z);
            addQuadRaw(pass, white, nextX, y, nextZ, prevX, y, prevZ, x, y - depth, z, x, y - depth, z);
            prevX = nextX;
            prevZ = nextZ;
        }
    }

    /** Пирамида с основанием в плоскости Y=0 и вершиной в ({@code apexX}, {@code apexY}, {@code apexZ}). */
    public void addPyramid(RenderMode pass, float halfX, float halfZ, float apexY, float apexX, float apexZ, int frontColor, int sideColor, int apexColor)
    {
        Sprite white = CosmeticSprites.getWhiteSprite();
        // Four side triangles and no base. All meet in apexColor at the apex.
        addTriangle(pass, white, -halfX, 0f, -halfZ, halfX, 0f, -halfZ, apexX, apexY, apexZ, frontColor, frontColor, apexColor);
        addTriangle(pass, white, halfX, 0f, halfZ, -halfX, 0f, halfZ, apexX, apexY, apexZ, sideColor, sideColor, apexColor);
        addTriangle(pass, white, halfX, 0f, -halfZ, halfX, 0f, halfZ, apexX, apexY, apexZ, sideColor, sideColor, apexColor);
        addTriangle(pass, white, -halfX, 0f, halfZ, -halfX, 0f, -halfZ, apexX, apexY, apexZ, sideColor, sideColor, apexColor);
    }

    public void addTriangle(RenderMode pass, Sprite sprite, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, int colorA, int colorB, int colorC)
    {
        // Repeating corner C makes a degenerate quad, so computeQuadNormal uses triangle A-B-C
        // alone.
        addQuadCorners(pass, sprite, ax, ay, az, bx, by, bz, cx, cy, cz, cx, cy, cz, colorA, colorB, colorC, colorC);
    }

    public void addCurvedStrip(RenderMode pass, Sprite sprite, float centerX, float centerY, float centerZ, float widthX, float widthY, float widthZ, float lengthX, float lengthY, float lengthZ, float bend, float twist, int segments, int startColor, int endColor) {

        // Below the high-quality threshold the strip is one straight quad, whatever segments says.
        // There is at least one step even when segments is 0 or less.
        int steps = Math.max(1, isHighQuality() ? segments : 1);
        Vector3f n = scratch0.set(widthX, widthY, widthZ).cross(lengthX, lengthY, lengthZ);
        // A width parallel to the length spans no plane, so fall back to -Z and never normalize a
        // zero vector.
        if (n.lengthSquared() < 1e-12f) n.set(0f, 0f, -1f);
        n.normalize();
        // Copied out because computeQuadNormal below reuses scratch0 for every quad.
        float nx = n.x, ny = n.y, nz = n.z;
        // Doubled because t runs from -1 to 1, so the strip spans twice the length vector.
        // Example: length (1,0,0) with bend 0.5 gives len0 2 and an end offset of 1 along n. At
        // the middle the offset is 0.25, since it grows with t2 squared.
        float len0 = MathUtil.sqrtF(lengthX * lengthX + lengthY * lengthY + lengthZ * lengthZ) * 2f;
        float len1 = MathUtil.sqrtF(widthX * widthX + widthY * widthY + widthZ * widthZ);
        // Изгиб уводит полосу по нормали к её плоскости.
        float jumpX = nx * bend * len0, jumpY  = ny * bend * len0, jumpZ = nz * bend * len0;

        float ax = 0, ay = 0, az = 0, bx = 0, by = 0, bz = 0, av = 0;
        int aColor = 0;
        for (int q = 0; q <= steps; q++) {
            float t2 = (float) q / steps;
            float t = t2 * 2f - 1f;
            float bendFactor = t2 * t2;     // изгиб растёт к концу
            float angle  = twist * t2;
            float cosA = MathUtil.cosF(angle);
            float sinA  = MathUtil.sinF(angle);
            // Половина ширины, повёрнутая вокруг оси полосы.
            float hx = widthX * cosA + nx * len1 * sinA;
            float hy = widthY * cosA + ny * len1 * sinA;
            float hz  = widthZ * cosA + nz * len1 * sinA;
            float cx = centerX + lengthX * t + jumpX * bendFactor;
            float cy = centerY + lengthY * t + jumpY  * bendFactor;
            float cz = centerZ  + lengthZ * t + jumpZ * bendFactor;
            float lax = cx - hx, lay = cy - hy, laz = cz - hz;
            float lbx = cx  + hx, lby = cy + hy, lbz = cz + hz;
            int color  = MathUtil.lerpColor(startColor, endColor, t2);
            float v = sprite.lerpV(1f - t2);
            // The first cross-section only records its edge. Each later one closes a quad with the
            // previous.
            if (q > 0) {
                corner0.set(ax, ay, az);
                corner1.set(bx, by, bz);
                corner2.set(lbx, lby, lbz);
                corner3.set(lax, lay, laz);
                computeQuadNormal();
                quadUv[0] = sprite.getMinU(); quadUv[1] = av;
                quadUv[2] = sprite.getMaxU(); quadUv[3] = av;
                quadUv[4] = sprite.getMaxU(); quadUv[5] = v;
                quadUv[6] = sprite.getMinU(); quadUv[7] = v;
                quadColors[0] = aColor;
                quadColors[1] = aColor;
                quadColors[2] = color;
                quadColors[3] = color;
                emitQuad(pass, sprite);
            }
            ax = lax; ay = lay; az = laz; bx = lbx; by = lby; bz = lbz; av = v; aColor = color;
        }
    }

    public void addSphereAt(RenderMode pass, Sprite sprite, float x, float y, float z, float scaleX, float scaleY, float scaleZ, int rings, int segments) {
        // push returns this. Translating the matrix directly needs no dirty flag, and scaleAxes
        // sets it. The unit shape is scaled per axis, giving an ellipsoid.
        MatrixStack self = push();
        self.transform.translate(x, y, z);
        self.scaleAxes(scaleX, scaleY, scaleZ);
        addHemisphere(pass, sprite, 0f, 0f, 0f, 1f, rings, segments);
        pop();
    }

    public void addHemisphere(RenderMode pass, Sprite sprite, float originX, float originY, float originZ, float radius, int rings, int segments) {
        int count = Math.max(2, rings);
        float[] ring = getRingBuffer(count);
        // Angles run from -π/2 to π/2, a half circle from the bottom pole to the top pole as
        // (radius, height) pairs. Revolved a full turn, it makes a whole sphere. At least two
        // rings are used.
        for (int i = 0; i <= count; i++) {
            float a = -1.5707964F + 3.1415927F * i / count;
            ring[i * 2] = radius * MathUtil.cosF(a);
            ring[i * 2 + 1] = radius * MathUtil.sinF(a);
        }
        push().transform.translate(originX, originY, originZ);
        strokePath(pass, sprite, ring, null, segments, 0f, 6.2831855F, true);
        pop();
    }

    public void addTorus(RenderMode pass, Sprite sprite, float majorRadius, float minorRadius, int segments, int ringSegments) {
        int count = Math.max(3, ringSegments);
        float[] ring = getRingBuffer(count);
        // The first and last profile points coincide, closing the cross-section. The circle is
        // centred majorRadius from the axis.
        for (int i = 0; i <= count; i++) {
            float a = 6.2831855F * i / count;
            ring[i * 2] = majorRadius + minorRadius * MathUtil.cosF(a);
            ring[i * 2 + 1] = minorRadius * MathUtil.sinF(a);
        }
        strokePath(pass, sprite, ring, null, segments, 0f, 6.2831855F, true);
    }

    private float[] getRingBuffer(int count)
    {
        // One cached array per count; the cache grows to count+1 entries. Callers share it, so its
        // contents last only until the next call with the same count.
        if (count >= sliceCache.length) sliceCache = Arrays.copyOf(sliceCache, count + 1);
        float[] ring = sliceCache[count];
        if (ring == null) { ring = new float[(count + 1) * 2]; sliceCache[count] = ring; }
        return ring;
    }

    private float[][] sliceCache = new float[0][];

    public void addRay(RenderMode pass, Sprite sprite, float x, float y, float z, float dirX, float dirY, float dirZ, float length, float radius, int segments) {

        float span = MathUtil.sqrtF(dirX * dirX + dirY * dirY + dirZ * dirZ);
        // A zero direction draws nothing. Otherwise the direction is normalized, so length alone
        // sets the ray's length.
        if (span < 1e-6f) return;
        float endX = x + dirX / span * length;
        float endY = y + dirY / span * length;
        float endZ = z + dirZ / span * length;

        float[] points = this.segmentPoints;
        points[0] = x; points[1] = y;  points[2] = z;
        points[3] = endX;  points[4] = endY;  points[5] = endZ;
        // The radius falls to zero at the end, giving a cone. The end cap is skipped for the zero
        // radius.
        segmentRadii[0] = radius; segmentRadii[1] = 0f;
        strokeTube(pass, sprite, points, segmentRadii, null, segments, true);
    }

    public void strokeLoop(RenderMode pass, Sprite sprite, float[] profile, int segments)
    {
        strokePath(pass, sprite, profile, null, segments, 0f, 6.2831855F, true);
    }

    public void loadQuad(RenderMode pass, float[] pos4x3, float[] nrm4x3, float[] uv8, int[] col4)
    {
        corner0.set(pos4x3[0], pos4x3[1], pos4x3[2]);
        corner1.set(pos4x3[3], pos4x3[4],pos4x3[5]);
        corner2.set(pos4x3[6], pos4x3[7], pos4x3[8]);
        corner3.set(pos4x3[9], pos4x3[10], pos4x3[11]);
        normal0.set(nrm4x3[0], nrm4x3[1], nrm4x3[2]); normal1.set(nrm4x3[3], nrm4x3[4], nrm4x3[5]);
        normal2.set(nrm4x3[6], nrm4x3[7], nrm4x3[8]); normal3.set(nrm4x3[9], nrm4x3[10],nrm4x3[11]);
        System.arraycopy(uv8, 0, quadUv, 0, 8);
        quadColors[0] = col4[0];  quadColors[1] = col4[1]; quadColors[2] = col4[2]; quadColors[3] = col4[3];
        flipQuad();
        // When all four normals are exactly equal, emit with the single normal0. Otherwise each
        // vertex keeps its own normal.
        if (hasUniformNormals()) emitQuad(pass, Sprite.FULL);
        else emitQuadVertexNormals(pass, Sprite.FULL);
    }

    public void addQuadRaw(RenderMode pass, Sprite sprite, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz)
    {
        corner0.set(ax, ay, az);
        corner1.set(bx, by, bz);
        corner2.set(cx, cy, cz);
        corner3.set(dx, dy, dz);
        computeQuadNormal();
        setQuadUvs(sprite);
        setQuadColors(defaultColor);
        emitQuad(pass, sprite);
    }

    public void addBand(RenderMode pass, Sprite sprite, float originX, float originY, float originZ, float r, float b, int segments, int color0, int color1, boolean up)
    {
        int count = Math.max(3, segments);
        // Every vertex normal is +Y or -Y, and flipQuad orders the corners to match, so up chooses
        // which side the band faces.
        float normalY    = up ? 1f : -1f;
        float prevCos = MathUtil.cosF(0f);
        float prevSin  = MathUtil.sinF(0f);
        for (int i = 0; i < count; i++) {
            float a = 6.2831855F * (i + 1) / count;
            float cos  = MathUtil.cosF(a);
            float sin   = MathUtil.sinF(a);
            corner0.set(originX + r * prevCos, originY, originZ - r * prevSin);
            corner1.set(originX + b * prevCos, originY, originZ - b * prevSin);
            corner2.set(originX + b * cos,  originY, originZ - b * sin);
            corner3.set(originX + r * cos,  originY, originZ - r * sin);
            normal0.set(0f, normalY, 0f); normal1.set(0f, normalY, 0f); normal2.set(0f, normalY, 0f); normal3.set(0f, normalY, 0f);
            quadUv[0] = sprite.lerpU((float) i / count);       quadUv[1] = sprite.getMaxV();
            quadUv[2] = sprite.lerpU((float) i / count);       quadUv[3] = sprite.getMinV();
            quadUv[4] = sprite.lerpU((float) (i + 1) / count);  quadUv[5] = sprite.getMinV();
            quadUv[6] = sprite.lerpU((float) (i + 1) / count);  quadUv[7] = sprite.getMaxV();
            // color0 at radius r, color1 at radius b.
            quadColors[0] = color0; quadColors[1] = color1; quadColors[2] = color1; quadColors[3] = color0;
            flipQuad();
            emitQuad(pass, sprite);
            prevCos = cos;
            prevSin  = sin;
        }
    }

    public void addBandOutward(RenderMode pass, Sprite sprite, float originX, float originY, float originZ, float r, float b, int segments, int color0, int color1)
    { addBand(pass, sprite, originX, originY, originZ, r, b, segments, color0, color1, true); }

    public void fanDisk(RenderMode pass, Sprite sprite, float centreX, float centreY, float centreZ, float radius, int segments, int color0, int color1)
    {
        int count = Math.max(3, segments);
        float prevCos = MathUtil.cosF(0f);
        float prevSin  = MathUtil.sinF(0f);
        for (int i = 0; i < count; i++) {
            float a = 6.2831855F * (i + 1) / count;
            float cos  = MathUtil.cosF(a);
            float sin   = MathUtil.sinF(a);

            float borderX1 = centreX + radius * prevCos,  borderZ1 = centreZ - radius * prevSin;
            float borderX2 = centreX + radius * cos,  borderZ2 = centreZ - radius * sin;

            corner0.set(centreX, centreY, centreZ);
            corner1.set(borderX1, centreY, borderZ1);
            corner2.set(borderX2, centreY, borderZ2);
            // corner3 repeats the centre, so each sector is a triangle. The UVs map the disc into
            // the sprite with the centre at its middle.
            corner3.set(centreX, centreY, centreZ);
            normal0.set(0f, 1f, 0f); normal1.set(0f, 1f, 0f); normal2.set(0f, 1f, 0f); normal3.set(0f, 1f, 0f);
            float centerU = sprite.lerpU(0.5f);
            float centerV = sprite.lerpV(0.5f);
            quadUv[0] = centerU;
            quadUv[1] = centerV;
            quadUv[2] = sprite.lerpU(0.5f + 0.5f * prevCos);
            quadUv[3] = sprite.lerpV(0.5f + 0.5f * prevSin);
            quadUv[4] = sprite.lerpU(0.5f + 0.5f * cos);
            quadUv[5] = sprite.lerpV(0.5f + 0.5f * sin);
            quadUv[6] = centerU;
            quadUv[7] = centerV;
            quadColors[0] = color0;
            quadColors[1] = color1;
            quadColors[2] = color1;
            quadColors[3] = color0;
            flipQuad();
            emitQuad(pass, sprite);
            prevCos = cos;
            prevSin  = sin;
        }
    }

    /** Параллелограмм с центром в точке и полуосями {@code a} и {@code b}. */
    public void addParallelogram(RenderMode pass, Sprite sprite, float centerX, float centerY, float centerZ, float axisAX, float axisAY, float axisAZ, float axisBX, float axisBY, float axisBZ, int startColor, int endColor)
    {
        // axisA and axisB are half-axes, so the quad spans twice each.
        corner0.set(centerX - axisAX - axisBX, centerY - axisAY - axisBY, centerZ - axisAZ - axisBZ);
        corner1.set(centerX + axisAX - axisBX, centerY + axisAY - axisBY, centerZ + axisAZ - axisBZ);
        corner2.set(centerX + axisAX + axisBX, centerY + axisAY + axisBY, centerZ + axisAZ + axisBZ);
        corner3.set(centerX - axisAX + axisBX, centerY - axisAY + axisBY, centerZ - axisAZ + axisBZ);
        // The normal is A×B, with -Z when the axes are parallel. There is no flipQuad here, so the
        // axis order alone sets the facing.
        normal0.set(axisAX, axisAY, axisAZ).cross(axisBX, axisBY, axisBZ);
        if (normal0.lengthSquared() < 1e-12f) normal0.set(0f, 0f, -1f);
        normal0.normalize();
        normal1.set(normal0); normal2.set(normal0); normal3.set(normal0);
        setQuadUvs(sprite);
        // startColor goes on the -B edge, endColor on the +B edge.
        quadColors[0] = startColor; quadColors[1] = startColor; quadColors[2] = endColor; quadColors[3] = endColor;
        emitQuad(pass, sprite);
    }

    public void addParallelogram(RenderMode pass, Sprite sprite, float centerX, float centerY, float centerZ, float axisAX, float axisAY, float axisAZ, float axisBX, float axisBY, float axisBZ)
    {
        addParallelogram(pass, sprite, centerX, centerY, centerZ, axisAX, axisAY, axisAZ, axisBX, axisBY, axisBZ, defaultColor, defaultColor);
    }

    public void strokeSegment(RenderMode pass, Sprite sprite, float fromX, float fromY, float fromZ, float toX, float toY, float toZ, float radius, int segments) {
        float[] points = this.segmentPoints;
        points[0] = fromX;  points[1] = fromY;   points[2] = fromZ;
        points[3] = toX; points[4] = toY; points[5] = toZ;
        // Equal radii give a cylinder, capped at both ends.
        segmentRadii[0] = radius;   segmentRadii[1] = radius;
        strokeTube(pass, sprite, points, segmentRadii, null, segments, true);
    }

    /** Плоский спрайт, обращённый к камере; размер учитывает масштаб текущей матрицы. */
    public void addSprite(RenderMode pass, Sprite sprite, float x, float y, float z, float width, float height, float roll, int color) {
        updateMatrixCache();
        Vector3f pos = scratch0.set(x, y, z);
        transform.transformPosition(pos);
        Vector3f axis = scratch1.set(1f, 0f, 0f);
        transform.transformDirection(axis);
        // Size follows the length of the transformed X axis only, so a scale on Y or Z alone has
        // no effect on the sprite.
        float scale = axis.length();
        batchFor(pass).addLine(pos.x, pos.y, pos.z, width * scale, height * scale, roll, sprite.getMinU(),
                sprite.getMinV(), sprite.getMaxU(), sprite.getMaxV(), color);
    }

    public void addSquareSprite(RenderMode pass, Sprite sprite, float x, float y, float z, float size, int color) {
        addSprite(pass, sprite, x, y, z, size, size, 0f, color);
    }

    private final Vector3f corner0 = new Vector3f(), corner1   = new Vector3f();
    private final Vector3f corner2 = new Vector3f(), corner3 = new Vector3f();
    private final Vector3f normal0 = new Vector3f(), normal1 = new Vector3f();
    private final Vector3f normal2 = new Vector3f(), normal3 = new Vector3f();
    private final Vector3f scratch0      = new Vector3f(), scratch1 = new Vector3f();
    private static final float keyLightX = 0.32f, keyLightY = 0.88f, keyLightZ = -0.35f;  // основной Свет
    private static final float fillLightX = 0.2f, fillLightY = 0.7f, fillLightZ = -0.68f;  // блик
    /**
     * The normal matrix and mirror flag are recomputed only after a change to the 3x3 part. Every
     * path that reads them calls this first.
     */
    private void updateMatrixCache() {
        if (!matrixDirty) return;
        matrixDirty = false;
        transform.normal(normalMatrix);
        mirrored = transform.determinant3x3() < 0f;
    }
    /**
     * Raw bits, not ==: -0.0 and 0.0 differ, and a NaN equals itself. Only an exact match may
     * share data.
     */
    private static boolean sameBits(Vector3f a, Vector3f b) {
        return Float.floatToRawIntBits(a.x) == Float.floatToRawIntBits(b.x)
                && Float.floatToRawIntBits(a.y) == Float.floatToRawIntBits(b.y)
                && Float.floatToRawIntBits(a.z) == Float.floatToRawIntBits(b.z);
    }
    private static boolean sameBitsF(float a, float b) {
        return Float.floatToRawIntBits(a) == Float.floatToRawIntBits(b);
    }
    private boolean hasUniformNormals() {
        return sameBits(normal0, normal1) && sameBits(normal0, normal2) && sameBits(normal0, normal3);
    }
    /** Меняет обход квада, если нормали смотрят против его геометрической нормали. */
    private void flipQuad() {
        // Swaps corners 1 and 3 together with their normals, UVs and colors. Every vertex keeps
        // its attributes and only the winding reverses.
        if (!isFlipped()) return;

        Vector3f c1 = corner1;
        Vector3f c3 = corner3;
        float cx = c1.x, cy = c1.y, cz = c1.z;
        c1.set(c3); c3.set(cx, cy, cz);
        Vector3f n1 = normal1;
        Vector3f n3 = normal3;
        float nx = n1.x, ny = n1.y, nz  = n1.z;
        n1.set(n3); n3.set(nx, ny, nz);
        float uvX = quadUv[2], uvY = quadUv[3];
        quadUv[2] = quadUv[6]; quadUv[3] = quadUv[7]; quadUv[6] = uvX; quadUv[7] = uvY;
        int c = quadColors[1]; quadColors[1] = quadColors[3]; quadColors[3] = c;
    }
    private boolean isFlipped() {
        // Same triangle-sum normal as computeQuadNormal, compared with the sum of the four vertex
        // normals. A zero dot, as on a degenerate quad, counts as not flipped.
        Vector3f ea = scratch0.set(corner1).sub(corner0);
        ea.cross(scratch1.set(corner2).sub(corner0));
        Vector3f eb = scratch1.set(corner3).sub(corner0);
        // Components are copied before scratch0 is reused for the second triangle.
        float nx = ea.x, ny = ea.y, nz = ea.z;
        Vector3f n2 = scratch0.set(corner2).sub(corner0);
        n2.cross(eb);
        nx += n2.x; ny += n2.y; nz += n2.z;
        float dot = nx * (normal0.x + normal1.x + normal2.x + normal3.x)
                + ny * (normal0.y + normal1.y + normal2.y + normal3.y)
                + nz * (normal0.z + normal1.z + normal2.z + normal3.z);
        return dot < 0f;
    }

    private final int[]   quadColors = new int[4];
    private final float[]   quadUv     = new float[8];
    private void setQuadColors(int argb) { quadColors[0] = argb; quadColors[1] = argb; quadColors[2] = argb; quadColors[3] = argb; }
    private void computeQuadNormal() {
        // Sum of the normals of triangles 0-1-2 and 0-2-3. When corner3 repeats corner2 or corner0
        // (triangles, fans), the second term is zero, so the normal comes from the real triangle
        // alone.
        Vector3f n = scratch0.set(corner1).sub(corner0);
        n.cross(scratch1.set(corner2).sub(corner0));
        Vector3f eb = scratch1.set(corner3).sub(corner0);
        // normal0 serves as scratch here; it is overwritten below.
        Vector3f n2 = normal0.set(corner2).sub(corner0);
        n2.cross(eb);
        n.add(n2);
        // All corners collinear or coincident: fall back to +Y.
        if (n.lengthSquared() < 1e-12f) n.set(0f, 1f, 0f);
        n.normalize();
        normal0.set(n); normal1.set(n); normal2.set(n); normal3.set(n);
    }
    /**
     * v holds 6-float tube records: transformed position, then transformed normal.
     */
    private static void emitAt(GeometryBatch batch, float[] v, int t, float u, float beginV, int color) {
        batch.addVertex(v[t],v[t + 1], v[t + 2], v[t + 3], v[t + 4], v[t + 5], u,  beginV,color);
    }

    /** Квад с общей нормалью {@code normal0}. */
    private void emitQuad(RenderMode pass, Sprite sprite)
    {
        // Corners and normal0 are transformed in place. They hold world values afterwards and must
        // be refilled before the next quad.
        updateMatrixCache();
        GeometryBatch batch = batchFor(pass);
        Matrix4f       m  = transform;
        m.transformPosition(corner0);
        m.transformPosition(corner1);
        m.transformPosition(corner2);
        m.transformPosition(corner3);
        Vector3f nn = normalMatrix.transform(normal0).normalize();
        // Lighting applies only to passes that write depth and to finishes other than MATTE.
        boolean lit = pass.depthWrite && shadingMode != Material.MATTE;
        int c0 = quadColors[0],  c1 = quadColors[1],c2 = quadColors[2], c3 = quadColors[3];
        // одинаковые цвета затеняются один раз
        if (lit) { int s0 = shadeColor(c0,nn); int s1 = c1==c0?s0:shadeColor(c1,nn); int s2 = c2==c1?s1:(c2==c0?s0:shadeColor(c2,nn)); int s3=c3==c2?s2:(c3==c1?s1:(c3==c0?s0:shadeColor(c3,nn))); c0=s0; c1=s1; c2=s2; c3=s3; }
        float nx = nn.x, ny = nn.y, nz = nn.z;
        float u0 = quadUv[0], v0 = quadUv[1],u1 = quadUv[2], v1 = quadUv[3],u2 = quadUv[4], v2 = quadUv[5],u3 = quadUv[6], v3 = quadUv[7];

        // A transform with a negative determinant reverses the on-screen winding, so the corners
        // go out as 0, 3, 2, 1 to restore it. Each corner keeps its own UV and color.
        if (!mirrored) {
            // Four calls make one quad, one per corner, all with the same normal.
            batch.addVertex(corner0.x,corner0.y, corner0.z, nx, ny, nz, u0, v0, c0);
            batch.addVertex(corner1.x,corner1.y, corner1.z, nx, ny, nz, u1, v1, c1);
            batch.addVertex(corner2.x,corner2.y, corner2.z, nx, ny, nz, u2, v2, c2);
            batch.addVertex(corner3.x,corner3.y, corner3.z, nx, ny, nz, u3, v3, c3);
        } else {
            batch.addVertex(corner0.x,corner0.y, corner0.z, nx, ny, nz, u0, v0, c0);
            batch.addVertex(corner3.x,corner3.y, corner3.z, nx, ny, nz, u3, v3, c3);
            batch.addVertex(corner2.x,corner2.y, corner2.z, nx, ny, nz, u2, v2, c2);
            batch.addVertex(corner1.x,corner1.y, corner1.z, nx, ny, nz, u1, v1, c1);
        }
    }
    /** Квад с отдельной нормалью у каждой вершины. */
    private void emitQuadVertexNormals(RenderMode pass, Sprite sprite) {
        updateMatrixCache();
        GeometryBatch batch = batchFor(pass);
        Matrix4f m = transform;
        m.transformPosition(corner0);
        m.transformPosition(corner1);
        m.transformPosition(corner2);
        m.transformPosition(corner3);
        Matrix3f nm = normalMatrix;
        nm.transform(normal0).normalize();
        nm.transform(normal1).normalize();
        nm.transform(normal2).normalize();
        nm.transform(normal3).normalize();
        boolean lit = pass.depthWrite && shadingMode != Material.MATTE;

        int c0 = quadColors[0], c1 = quadColors[1], c2 = quadColors[2], c3 = quadColors[3];

        // Each vertex is shaded with its own transformed normal.
        if (lit) { c0 = shadeColor(c0, normal0); c1 = shadeColor(c1, normal1); c2 = shadeColor(c2, normal2); c3 = shadeColor(c3, normal3); }

        float u0 = quadUv[0],  v0 = quadUv[1], u1 = quadUv[2], v1 = quadUv[3],u2 = quadUv[4], v2 = quadUv[5], u3 = quadUv[6],  v3 = quadUv[7];
        if (!mirrored) {

            batch.addVertex(corner0.x, corner0.y, corner0.z, normal0.x, normal0.y, normal0.z, u0,  v0,  c0);
            batch.addVertex(corner1.x, corner1.y, corner1.z, normal1.x, normal1.y, normal1.z, u1, v1, c1);
            batch.addVertex(corner2.x, corner2.y, corner2.z, normal2.x, normal2.y, normal2.z, u2, v2, c2);
            batch.addVertex(corner3.x,corner3.y,corner3.z,normal3.x,normal3.y,normal3.z,u3,v3,c3);

        } else {
            batch.addVertex(corner0.x, corner0.y, corner0.z, normal0.x, normal0.y, normal0.z, u0,  v0, c0);
            batch.addVertex(corner3.x,corner3.y,corner3.z,normal3.x,normal3.y,normal3.z,u3,v3,c3);
            batch.addVertex(corner2.x, corner2.y, corner2.z, normal2.x, normal2.y, normal2.z, u2, v2, c2);
            batch.addVertex(corner1.x,corner1.y, corner1.z, normal1.x,normal1.y, normal1.z, u1, v1, c1);
        }
    }
    public void addQuadCorners(RenderMode pass, Sprite sprite, float startX, float startY, float startZ, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, int c0, int c1, int c2, int c3)
    {
        corner0.set(startX, startY, startZ); corner1.set(bx, by, bz); corner2.set(cx, cy, cz); corner3.set(dx, dy, dz);
        computeQuadNormal();
        setQuadUvs(sprite);
        quadColors[0] = c0; quadColors[1] = c1; quadColors[2] = c2; quadColors[3] = c3;
        emitQuad(pass, sprite);
    }
    /**
     * Corner 0 gets (minU, maxV), and the corners go round to corner 3 at (minU, minV).
     */
    private void setQuadUvs(Sprite sprite) {
        quadUv[0] = sprite.getMinU(); quadUv[1] = sprite.getMaxV();
        quadUv[2] = sprite.getMaxU(); quadUv[3] = sprite.getMaxV();
        quadUv[4] = sprite.getMaxU(); quadUv[5] = sprite.getMinV();
        quadUv[6] = sprite.getMinU(); quadUv[7] = sprite.getMinV();
    }


    private int  shadeColor(int color, Vector3f normal) {
        Material finish = shadingMode;
        // Both light vectors are close to unit length (squared lengths 0.9993 and 0.9924), so
        // these dot products are near the cosines of the angles.
        float facing  = normal.x * keyLightX + normal.y * keyLightY + normal.z * keyLightZ;
        float highlight  = normal.x * fillLightX + normal.y * fillLightY + normal.z * fillLightZ;
        // блик по второму направлению
        float specular = highlight > 0f ? (float) fastPow(highlight, finish.shininess) * finish.specular : 0f;
        int r = ColorUtils.red(color);
        int g = ColorUtils.green(color);
        int b  = ColorUtils.blue(color);
        // грани, отвёрнутые от Света, темнеют
        if (facing < 0f && finish.fresnel > 0f) {
            // Example: facing -0.5 with fresnel 0.6 scales each channel by 0.7.
            float f2 = 1f + facing * finish.fresnel;
            r = Math.round(r * f2);
            g    = Math.round(g * f2);
            b   = Math.round(b * f2);
        }
        if (finish == Material.GEM) {
            // GEM also brightens faces turned away from the key light, by up to 0.35 when facing
            // is -1.
            specular += MathUtil.clamp01(-facing) * 0.35f;
        }
        if (specular > 0f) {
            // Blends toward white: r of 100 with specular 0.5 gives 178. Alpha is kept from the
            // input.
            r  = Math.round(r + (255 - r) * specular);
            g = Math.round(g + (255 - g) * specular);
            b = Math.round(b + (255 - b) * specular);
        }
        return MathUtil.argb(ColorUtils.alpha(color), r, g, b);
    }

    /** {@code Math.pow} с быстрыми путями для показателей 6, 18 и 30. */
    private static double fastPow(float a, float b) {
        // Exponents must match exactly. a^6 comes from three squares, a^18 is a^12·a^6 and a^30 is
        // a^12·a^12·a^6. Any other exponent goes to Math.pow.
        double a2 = (double) a * a, a6 = a2 * a2 * a2;
        if (b == 6.0f)  return a6;
        double a12 = a6 * a6;
        if (b == 18.0f) return a12 * a6;
        if (b == 30.0f) return a12 * a12 * a6;
        return Math.pow(a, b);
    }

    // ---- Кольцо / путь / фигура для рисования ----

    private float[] ringCos = new float[0],ringSin = new float[0];
    private float[] ringRadius = new float[0],ringOffset  = new float[0];
    private float[] ringU = new float[0];
    private static final int RING_STRIDE =12;
    private float[] ringVertsA = new float[0],ringVertsB = new float[0];
    private int[]   ringColorsA = new int[0],ringColorsB = new int[0];

    /**
     * Считает для {@code segments+1} точек угла значения фигуры.
     */
    private void prepareRing(Sprite uvRange, int segments, float angleFrom, float angleTo, Shape shape)
    {
        // The segments+1 samples include both ends, so a full turn repeats the first position at
        // the last index with a different U, forming the texture seam. All nine buffers only grow,
        // together, keyed on ringCos.
        int count0 = segments + 1;
        if (ringCos.length < count0) {
            ringCos       = new float[count0];
            ringSin       = new float[count0];
            ringRadius    = new float[count0];
            ringOffset    = new float[count0];
            ringU         = new float[count0];
            ringVertsA    = new float[count0 * RING_STRIDE];
            ringVertsB    = new float[count0 * RING_STRIDE];
            ringColorsA   = new int[count0];
            ringColorsB   = new int[count0];
        }
        for (int i = 0; i < count0; i++) {
            float a = angleFrom + (angleTo - angleFrom) * i / segments;
            ringCos[i]  = MathUtil.cosF(a);
            ringSin[i]  = MathUtil.sinF(a);
            // Without a shape the ring is a unit circle with no Y shift.
            ringRadius[i]    = shape == null ? 1f : shape.radius(a);
            ringOffset[i]  = shape == null ? 0f : shape.offset(a);
            ringU[i]    = uvRange.lerpU((float) i / segments);
        }
    }
    /**
     * Строит кольцо: локальные позиция и нормаль, преобразованные позиция и нормаль, цвет вершины.
     */
    private void fillRing(float[] to, int[] toColors, int segments, float radius, float height, float normalRadial, float normalY, int color, boolean lit) {
        Matrix4f m = transform;
        Matrix3f nm = normalMatrix;
        Vector3f pos = scratch0;
        Vector3f nrm   =scratch1;

        for (int i = 0; i <= segments; i++) {
            float cs     = ringCos[i];
            float sn =ringSin[i];
            float r = ringRadius[i];
            // Here radius is the profile's radial coordinate and height its Y. z uses -sin, so
            // angle 0 lies on +X.
            float px = radius * r * cs;
            float py = height + ringOffset[i];
            float pz      = -radius * r * sn;

            float nx = normalRadial * cs;
            float nz = -normalRadial * sn;

            // Each record is 12 floats: local position 0..2, local normal 3..5, transformed
            // position 6..8, transformed normal 9..11. Only the transformed normal is normalized.
            int base = i * RING_STRIDE;
            to[base]      = px;  to[base + 1] = py; to[base + 2]  = pz;
            to[base + 3] =  nx; to[base + 4] = normalY; to[base+ 5] = nz;

            m.transformPosition(pos.set(px, py, pz));
            nm.transform(nrm.set(nx, normalY, nz)).normalize();
            to[base + 6]   = pos.x;  to[base + 7]  = pos.y;  to[base + 8]  = pos.z;
            to[base + 9]  = nrm.x;to[base + 10] = nrm.y;to[base + 11] = nrm.z;

            toColors[i] = lit ? shadeColor(color, nrm) : color;
        }
    }

    private final float[] segmentPoints   = new float[6];
    private final float[] segmentRadii  = new float[2];

    public void strokePath(RenderMode pass, Sprite uvRange, float[] points, int[] colors, int segments, float angleFrom, float angleTo, boolean smoothNormals)
    { strokePathRing(pass, uvRange, points, colors, segments, angleFrom, angleTo, smoothNormals, null); }

    /**
     * Тело вращения: профиль {@code points} — пары (радиус, высота), вращается вокруг оси Y.
     */
    public void strokePathRing(RenderMode pass, Sprite uvRange, float[] points, int[] colors,
                               int segments, float angleFrom, float angleTo, boolean smoothNormals, Shape shape)
    {
        int pairs = points.length / 2;
        // A profile needs at least two points; fewer emits nothing.
        if (pairs < 2) return;
        int count0 = Math.max(3, segments);

        GeometryBatch batch = null;
        boolean lit  = pass.depthWrite && shadingMode != Material.MATTE;
        // последнее построенное кольцо, чтобы переиспользовать его на следующем отрезке
        boolean haveRing = false;
        // The end ring of the previous step (position, normal and color), kept for the reuse test.
        float lax = 0f, lay = 0f, lnAx = 0f, lnAz = 0f;
        int lColor = 0;
        for (int i = 0; i < pairs - 1; i++) {
            float ax = points[i * 2],  ay = points[i * 2 + 1];
            float bx  = points[i * 2 + 2],  by = points[i * 2 + 3];
            float dx    = bx - ax,   dy = by - ay;
            float span = MathUtil.sqrtF(dx * dx + dy * dy);
            // Zero-length profile steps produce no geometry, but they still use up their share of
            // V.
            if (span < 1e-7f) continue;
            // The normal is (dy, -dx) in (radial, Y). A profile from (1,0) to (1,1) gives (1,0),
            // pointing away from the axis. nz carries the Y component.
            float nx = dy / span,  nz = -dx / span;        // внешняя нормаль отрезка

            float nAx = nx, nAz = nz, nBx = nx, nBz = nz;

            // Ends shared with a neighbouring step get the mean of both step normals, which hides
            // the crease. Without smoothing each step keeps its own flat normal, and the rings are
            // rebuilt at every joint.
            if (smoothNormals) {

                if (i > 0) {
                    float a0x = ax - points[i * 2 - 2],  a0z = ay - points[i * 2 - 1];
                    float a0len = MathUtil.sqrtF(a0x * a0x + a0z * a0z);
                    if (a0len > 1e-7f) {
                        nAx = (nx + a0z / a0len) * 0.5f; nAz   = (nz - a0x / a0len) * 0.5f;
                    }
                }
                if (i < pairs - 2) {
                    float b0x = points[i * 2 + 4] - bx,b0z = points[i * 2 + 5] - by;
                    float blen =MathUtil.sqrtF(b0x * b0x + b0z * b0z);
                    if (blen > 1e-7f) {
                        nBx = (nx + b0z / blen) * 0.5f;  nBz = (nz - b0x / blen) * 0.5f;
                    }
                }
            }

            // One color per profile point, clamped to the last entry, so a shorter array repeats
            // its last color. A non-null array needs at least one entry.
            int pColor   = colors == null ? defaultColor : colors[Math.min(i, colors.length - 1)];
            int rColor = colors == null ? defaultColor: colors[Math.min(i + 1, colors.length - 1)];

            // V идёт вдоль профиля, U — по углу кольца.
            final float         pV0c = uvRange.lerpV(1f - (float) i / (pairs - 1));
            float pV1c = uvRange.lerpV(1f - (float) (i + 1) / (pairs - 1));
            // Set up lazily on the first usable step, so an all-degenerate profile never creates a
            // batch.
            if (batch == null) {
                prepareRing(uvRange, count0, angleFrom, angleTo, shape);
                updateMatrixCache();
                batch = batchFor(pass);
            }
            // The previous end ring is reused only on an exact match of position, normal and
            // color. The buffers are then swapped and only ring B is rebuilt.
            boolean reuse = haveRing && sameBitsF(lax, ax) && sameBitsF(lay, ay) && sameBitsF(lnAx, nAx) && sameBitsF(lnAz, nAz) && lColor == pColor;
            if (reuse) {
                // левое кольцо — то, что было правым на прошлом отрезке
                float[] tv = ringVertsA;
                ringVertsA = ringVertsB;  ringVertsB = tv;
                int[] tc = ringColorsA;ringColorsA = ringColorsB; ringColorsB = tc;
            } else {
                fillRing(ringVertsA, ringColorsA, count0, ax, ay, nAx, nAz, pColor, lit);
            }
            fillRing(ringVertsB, ringColorsB, count0, bx, by, nBx, nBz, rColor, lit);
            haveRing  = true;
            lax = bx; lay  =by; lnAx = nBx; lnAz = nBz; lColor   =rColor;
            float[] A = ringVertsA, B =ringVertsB;

            int[] ca =ringColorsA, cb = ringColorsB;
            // Ring vertices j and j+1. The last sample closes the turn, so no wrap-around index is
            // needed.
            for (int j = 0; j < count0; j++) {
                int oa  = j * RING_STRIDE,  ub = oa + RING_STRIDE;
                corner0.set(A[oa],  A[oa + 1],  A[oa  + 2]);
                corner1.set(A[ub],A[ub + 1], A[ub + 2]);
                corner2.set(B[ub],B[ub + 1], B[ub + 2]);
                corner3.set(B[oa],  B[oa + 1],  B[oa + 2]);
                normal0.set(A[oa + 3],A[oa + 4],A[oa + 5]);
                normal1.set(A[ub + 3],A[ub + 4],A[ub + 5]);
                normal2.set(B[ub + 3],B[ub + 4],B[ub + 5]);
                normal3.set(B[oa + 3],B[oa + 4],B[oa + 5]);

                float u0 = ringU[j],   u1 = ringU[j + 1];
                emitRingVertex(batch, A, oa, u0,pV0c, ca[j]);
                // isFlipped tests the local corners against the local normals, so it cannot see a
                // negative-determinant transform. Comparing its result with mirrored picks the
                // order that stays consistent after the transform. The first vertex is the same in
                // both orders.
                if (isFlipped() == mirrored) {
                    emitRingVertex(batch, A, ub, u1, pV0c, ca[j + 1]); emitRingVertex(batch, B, ub, u1, pV1c, cb[j + 1]); emitRingVertex(batch, B, oa, u0, pV1c, cb[j]);
                } else {
                    emitRingVertex(batch, B, oa, u0, pV1c, cb[j]); emitRingVertex(batch, B, ub, u1, pV1c, cb[j + 1]); emitRingVertex(batch, A, ub, u1, pV0c, ca[j + 1]);
                }
            }
        }
    }
    /** Вершина из преобразованной части записи кольца (смещения 6..11). */
    private static void emitRingVertex(GeometryBatch batch, float[] v, int o, float u, float beginV, int color)
    { batch.addVertex(v[o + 6],v[o + 7],v[o + 8],v[o + 9],v[o + 10], v[o + 11], u, beginV, color); }

    // ---- Трубка вдоль ломаной в пространстве ----

    private final Vector3f tubeTangent = new Vector3f(), tubeNormal = new Vector3f(), tubeBinormal = new Vector3f();
    private final Vector3f prevTubeNormal = new Vector3f(), prevTubeBinormal = new Vector3f();
    private float[] tubeRingPos = new float[0], tubeRingNormals = new float[0];
    private float[] prevTubeRingPos = new float[0], prevTubeRingNormals = new float[0];
    private float[] tubeRingVerts = new float[0], prevTubeRingVerts = new float[0];
    private int[]   tubeRingColors = new int[0], prevTubeRingColors = new int[0];
    private float[] tubeCos = new float[0], tubeSin = new float[0], tubeU = new float[0];

    /**
     * Трубка через точки {@code points} (тройки x, y, z) с радиусами {@code radii}; {@code capEnds} закрывает торцы.
     */
    public void strokeTube(RenderMode pass, Sprite sprite, float[] points, float[] radii, int[] colors, int segments, boolean capEnds)
    {
        int count = points.length / 3;
        if (count < 2) return;
        int sides = Math.max(3, segments);
        int size = sides * 3;
        if (this.tubeRingPos.length < size) {
            this.tubeRingPos = new float[size];
            this.tubeRingNormals = new float[size];
            this.prevTubeRingPos = new float[size];
            this.prevTubeRingNormals = new float[size];
            this.tubeRingVerts = new float[sides * 6];
            this.prevTubeRingVerts = new float[sides * 6];
            this.tubeRingColors = new int[sides];
            this.prevTubeRingColors = new int[sides];
            tubeCos = new float[sides];
            tubeSin = new float[sides];
            // One more U than sides, so the closing quad ends at the last U instead of wrapping
            // back to the first.
            tubeU = new float[sides + 1];
        }
        for (int s = 0; s < sides; s++) {
            float a = 6.2831855F * s / sides;
            tubeCos[s] = MathUtil.cosF(a);
            tubeSin[s] = MathUtil.sinF(a);
        }
        for (int s = 0; s <= sides; s++) {
            tubeU[s] = sprite.lerpU((float) s / sides);
        }
        updateMatrixCache();
        boolean lit = pass.depthWrite && shadingMode != Material.MATTE;
        Matrix4f m = this.transform;
        Matrix3f nm = this.normalMatrix;
        Vector3f tangent = this.tubeTangent;
        Vector3f normal = this.tubeNormal;
        Vector3f binormal = this.tubeBinormal;
        for (int p = 0; p < count; p++) {
            // Central difference inside the path, one-sided at the two ends.
            int before = Math.max(p - 1, 0);
            int after = Math.min(p + 1, count - 1);
            tangent.set(points[after * 3] - points[before * 3], points[after * 3 + 1] - points[before * 3 + 1],
                    points[after * 3 + 2] - points[before * 3 + 2]);
            if (tangent.lengthSquared() < 1e-10F) {
                tangent.set(0f, 1f, 0f);
            }
            tangent.normalize();
            if (p == 0) {
                // The first frame is built from world up, or from X when the tangent is within
                // about 26° of vertical, so the cross product stays away from zero.
                if (Math.abs(tangent.y) < 0.9F) {
                    normal.set(0f, 1f, 0f).cross(tangent);
                } else {
                    normal.set(1f, 0f, 0f).cross(tangent);
                }
                normal.normalize();
                binormal.set(tangent).cross(normal).normalize();
            } else {
                // переносим прошлую нормаль, убирая составляющую вдоль новой касательной
                normal.set(prevTubeNormal);
                float dot = normal.dot(tangent);
                normal.sub(tangent.x * dot, tangent.y * dot, tangent.z * dot);
                // If the previous normal lies along the new tangent, nothing is left after
                // projection. Build the normal from the previous binormal instead.
                if (normal.lengthSquared() < 1e-08F) {
                    normal.set(prevTubeBinormal).cross(tangent);
                }
                normal.normalize();
                binormal.set(tangent).cross(normal).normalize();
            }
            prevTubeNormal.set(normal);
            prevTubeBinormal.set(binormal);
            // Radius and color are taken per point, clamped to the last entry, so radii needs at
            // least one entry.
            float radius = radii[Math.min(p, radii.length - 1)];
            float px = points[p * 3];
            float py = points[p * 3 + 1];
            float pz = points[p * 3 + 2];
            int color = colors == null ? defaultColor : colors[Math.min(p, colors.length - 1)];
            float[] ringPos = this.tubeRingPos;
            float[] ringNormals = this.tubeRingNormals;
            float[] ringVerts = this.tubeRingVerts;
            int[] ringColors = this.tubeRingColors;
            for (int s = 0; s < sides; s++) {
                float cs = tubeCos[s];
                float sn = tubeSin[s];
                float nx = normal.x * cs + binormal.x * sn;
                float ny = normal.y * cs + binormal.y * sn;
                float nz = normal.z * cs + binormal.z * sn;
                float vx = px + nx * radius;
                float vy = py + ny * radius;
                float vz = pz + nz * radius;
                ringPos[s * 3] = vx;
                ringPos[s * 3 + 1] = vy;
                ringPos[s * 3 + 2] = vz;
                ringNormals[s * 3] = nx;
                ringNormals[s * 3 + 1] = ny;
                ringNormals[s * 3 + 2] = nz;
                Vector3f pos = m.transformPosition(scratch0.set(vx, vy, vz));
                Vector3f nrm = nm.transform(scratch1.set(nx, ny, nz)).normalize();
                ringVerts[s * 6] = pos.x;
                ringVerts[s * 6 + 1] = pos.y;
                ringVerts[s * 6 + 2] = pos.z;
                ringVerts[s * 6 + 3] = nrm.x;
                ringVerts[s * 6 + 4] = nrm.y;
                ringVerts[s * 6 + 5] = nrm.z;
                ringColors[s] = lit ? shadeColor(color, nrm) : color;
            }
            if (p > 0) {
                GeometryBatch batch = batchFor(pass);
                // V follows the point index: the first point gets lerpV(1) and the last lerpV(0).
                float vPrev = sprite.lerpV(1.0F - (float) (p - 1) / (count - 1));
                float vCur = sprite.lerpV(1.0F - (float) p / (count - 1));
                float[] prevPos = this.prevTubeRingPos;
                float[] prevNormals = this.prevTubeRingNormals;
                float[] prevVerts = this.prevTubeRingVerts;
                int[] prevColors = this.prevTubeRingColors;
                for (int s = 0; s < sides; s++) {
                    int next = (s + 1) % sides;
                    corner0.set(prevPos[s * 3], prevPos[s * 3 + 1], prevPos[s * 3 + 2]);
                    corner1.set(prevPos[next * 3], prevPos[next * 3 + 1], prevPos[next * 3 + 2]);
                    corner2.set(ringPos[next * 3], ringPos[next * 3 + 1], ringPos[next * 3 + 2]);
                    corner3.set(ringPos[s * 3], ringPos[s * 3 + 1], ringPos[s * 3 + 2]);
                    normal0.set(prevNormals[s * 3], prevNormals[s * 3 + 1], prevNormals[s * 3 + 2]);
                    normal1.set(prevNormals[next * 3], prevNormals[next * 3 + 1], prevNormals[next * 3 + 2]);
                    normal2.set(ringNormals[next * 3], ringNormals[next * 3 + 1], ringNormals[next * 3 + 2]);
                    normal3.set(ringNormals[s * 3], ringNormals[s * 3 + 1], ringNormals[s * 3 + 2]);
                    int oa = s * 6;
                    int ob = next * 6;
                    float u0 = tubeU[s];
                    float u1 = tubeU[s + 1];
                    emitAt(batch, prevVerts, oa, u0, vPrev, prevColors[s]);
                    // Same orientation rule as in strokePathRing: the flip test runs in local
                    // space, and mirrored accounts for the transform.
                    if (isFlipped() == mirrored) {
                        emitAt(batch, prevVerts, ob, u1, vPrev, prevColors[next]);
                        emitAt(batch, ringVerts, ob, u1, vCur, ringColors[next]);
                        emitAt(batch, ringVerts, oa, u0, vCur, ringColors[s]);
                    } else {
                        emitAt(batch, ringVerts, oa, u0, vCur, ringColors[s]);
                        emitAt(batch, ringVerts, ob, u1, vCur, ringColors[next]);
                        emitAt(batch, prevVerts, ob, u1, vPrev, prevColors[next]);
                    }
                }
            } else if (capEnds && radius > 1e-05F) {
                // The start cap faces back along the first tangent and uses the first color. A
                // radius at or below 1e-5 skips the cap, as at the tip of addRay.
                capFan(pass, sprite, px, py, pz, -tangent.x, -tangent.y, -tangent.z, sides, colors == null ? defaultColor : colors[0]);
            }
            // The end cap faces along the last tangent. Count is at least 2, so no point gets both
            // caps.
            if (p == count - 1 && capEnds && radius > 1e-05F) {
                capFan(pass, sprite, px, py, pz, tangent.x, tangent.y, tangent.z, sides,
                        colors == null ? defaultColor : colors[Math.min(p, colors.length - 1)]);
            }
            // Swap only after the caps. capFan reads tubeRingPos, which still holds this point's
            // ring here. After the swap that ring becomes the previous one, and the next point
            // overwrites the other buffer.
            float[] swapPos = this.prevTubeRingPos;
            this.prevTubeRingPos = this.tubeRingPos;
            this.tubeRingPos = swapPos;
            float[] swapNormals = this.prevTubeRingNormals;
            this.prevTubeRingNormals = this.tubeRingNormals;
            this.tubeRingNormals = swapNormals;
            float[] swapVerts = this.prevTubeRingVerts;
            this.prevTubeRingVerts = this.tubeRingVerts;
            this.tubeRingVerts = swapVerts;
            int[] swapColors = this.prevTubeRingColors;
            this.prevTubeRingColors = this.tubeRingColors;
            this.tubeRingColors = swapColors;
        }
    }

    /** Торец трубки: веер от центра к текущему кольцу. */
    private void capFan(RenderMode pass, Sprite sprite, float x, float y, float z, float normalX, float normalY, float normalZ, int sides, int color)
    {
        for (int s = 0; s < sides; s++) {
            // Each sector is a triangle written as a quad whose corner3 repeats the centre.
            // flipQuad turns it to face the given normal.
            int next = (s + 1) % sides;
            corner0.set(x, y, z);
            corner1.set(tubeRingPos[s * 3], tubeRingPos[s * 3 + 1], tubeRingPos[s * 3 + 2]);
            corner2.set(tubeRingPos[next * 3], tubeRingPos[next * 3 + 1], tubeRingPos[next * 3 + 2]);
            corner3.set(x, y, z);
            normal0.set(normalX, normalY, normalZ);
            normal1.set(normalX, normalY, normalZ);
            normal2.set(normalX, normalY, normalZ);
            normal3.set(normalX, normalY, normalZ);
            // Every cap UV sits at the sprite centre, so the whole cap samples one point of the
            // sprite.
            float centerU = sprite.lerpU(0.5F);
            float centerV = sprite.lerpV(0.5F);
            quadUv[0] = centerU;
            quadUv[1] = centerV;
            quadUv[2] = centerU;
            quadUv[3] = centerV;
            quadUv[4] = centerU;
            quadUv[5] = centerV;
            quadUv[6] = centerU;
            quadUv[7] = centerV;
            setQuadColors(color);
            flipQuad();
            emitQuad(pass, sprite);
        }
    }

    public Matrix4f getTransformMatrix() { return transform; }

    public int getPrimitiveCount() { int n = 0; for (GeometryBatch g : layers.values()) n += g.getQuadSets() + g.getLineCount(); return n; }
    public boolean isEmpty()   { for (GeometryBatch g : layers.values()) if (!g.isEmpty()) return false; return true; }
    public int defaultColor()  { return defaultColor; }

    /**
     * Batches are cleared but kept. Any unpopped matrices go back to the pool, and the current
     * matrix object stays and becomes identity.
     */

    public void resetAll() {
        for (GeometryBatch g : layers.values()) g.clear();
        matrixPool.addAll(matrixStack); matrixStack.clear();
        transform.identity(); matrixDirty = true; mirrored = false;
        shadingMode = Material.MATTE; defaultColor = 0xFFFFFFFF; quality = 1f;
    }

    /** Сечение-суперэллипс с показателем {@code exponent}. */
    public static Shape superellipse(float exponent) {
        // r = (|cos|^n + |sin|^n)^(-1/n). n = 2 gives 1 everywhere, a circle. n = 4 at 45° gives
        // 0.5^(-0.25), about 1.19, pushing the corners out toward a square.
        return a -> {
            float c = Math.abs(MathUtil.cosF(a));
            float s = Math.abs(MathUtil.sinF(a));
            return (float) Math.pow(Math.pow(c, exponent) + Math.pow(s, exponent), -1.0 / exponent);
        };
    }

    /** Профиль кольца: радиус по углу, например {@link #superellipse}. */
    public interface Shape {
        float radius(float a);
        /** Сдвиг по {@code Y}. */
        default float offset(float a) { return 0f; }
    }

}
