/*
 * Builds and caches triangle meshes for a fixed set of selectable shapes, centred on the origin
 * and sized to roughly -1..1. getMesh is the entry point. It rejects the two picture-based shapes
 * and maps the requested detail level onto one of three cache rows; shapes without levels always
 * use the middle row. On a miss it calls createMesh, which dispatches to one generator per shape.
 * The generators write explicit facets, revolve points on circles, subdivide an icosahedron, or
 * give a flat outline depth through sweepProfile or extrudePolygon, which in turn uses signedArea
 * and ear-clipping triangulate. Each cached mesh is built once, and the same instance goes to
 * every later caller.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

/**
 * Треугольные сетки выбираемых форм. Готовые сетки кэшируются по форме и
 * уровню детализации.
 */
public final class ShapeMeshes {

    /** Самый лёгкий уровень детализации. */
    public static final int LOD_LOW = 0;
    /** Средний уровень детализации. */
    public static final int LOD_MEDIUM = 1;
    /** Самый подробный уровень детализации. */
    public static final int LOD_HIGH = 2;

    /**
     * Only the length of this array is read, to size the cache rows with one column per enum
     * constant.
     */
    private static final Shape[] SHAPES = Shape.values();

    /**
     * The row is the clamped detail level (0..2) and the column is the shape ordinal; null means
     * not built yet. getMesh fills entries lazily, and nothing here replaces or clears them.
     */
    private static final TriangleMesh[][] CACHE = new TriangleMesh[3][SHAPES.length];

    /** Число сегментов контура сердца для каждого уровня детализации. */
    private static final int[] LOD_SEGMENTS = {12, 18, 28};

    private ShapeMeshes() {}

    /** Ориентированная площадь многоугольника, заданного парами координат. */
    public static float signedArea(float[] points) {
        // Uses the shoelace formula over interleaved x,y pairs, with the index wrapping so the
        // last vertex pairs with the first. The result is positive for counter-clockwise order
        // with Y up and negative for clockwise. Example: the unit square (0,0),(1,0),(1,1),(0,1)
        // sums 0+1+1+0 = 2, halved to 1. A trailing odd value is ignored by the integer division.
        int count = points.length / 2;
        float area = 0f;

        for (int index = 0; index < count; index++) {
            int next = (index + 1) % count;
            area += points[index * 2] * points[next * 2 + 1] - points[next * 2] * points[index * 2 + 1];
        }

        return area * 0.5f;
    }

    /** Выдавливает многоугольник в призму толщины {@code depth}. */
    public static void extrudePolygon(TriangleMesh.Builder mesh, float[] outline, float depth) {
        // Caps come from the ear-clipping triangulation, plus a closed band of side quads with one
        // quad per outline edge; the prism spans z from -depth/2 to +depth/2.
        int count = outline.length / 2;
        float front = depth * 0.5f;
        float back = -front;
        // The sign of the area tells which way the outline runs, so side normals can be turned
        // outward for either order.
        float winding = signedArea(outline) >= 0f ? 1f : -1f;

        for (int[] triangle : triangulate(outline)) {
            float firstX = outline[triangle[0] * 2];
            float firstY = outline[triangle[0] * 2 + 1];
            float secondX = outline[triangle[1] * 2];
            float secondY = outline[triangle[1] * 2 + 1];
            float thirdX = outline[triangle[2] * 2];
            float thirdY = outline[triangle[2] * 2 + 1];

            // Both caps reuse the same index triple; the front one at z = +depth/2 gets normal +Z
            // and the back one -Z.
            mesh.addTriangle(firstX, firstY, front, secondX, secondY, front, thirdX, thirdY, front, 0, 0, 1);
            mesh.addTriangle(firstX, firstY, back, secondX, secondY, back, thirdX, thirdY, back, 0, 0, -1);
        }

        for (int index = 0; index < count; index++) {
            int next = (index + 1) % count;
            float x = outline[index * 2];
            float y = outline[index * 2 + 1];
            float nextX = outline[next * 2];
            float nextY = outline[next * 2 + 1];

            // The normal (dy, -dx) is the edge direction turned a quarter clockwise, which points
            // outward for a counter-clockwise outline; winding flips it for a clockwise one.
            // Example: edge (0,0)->(1,0) of the unit square gives (0,-1). Its length equals the
            // edge length, not 1.
            mesh.addQuad(x, y, back, nextX, nextY, back, nextX, nextY, front, x, y, front,
                    (nextY - y) * winding, -(nextX - x) * winding, 0f);
        }
    }

    /** Триангуляция многоугольника отсечением «ушей»; возвращает тройки индексов вершин. */
    public static List<int[]> triangulate(float[] points) {
        // Repeatedly finds a vertex whose triangle with its two neighbours is an ear, records that
        // triangle and drops the vertex, until three vertices remain. The result holds index
        // triples into the point list, not coordinates.
        int count = points.length / 2;
        List<Integer> remaining = new ArrayList<>(count);

        for (int index = 0; index < count; index++) remaining.add(index);

        float winding = signedArea(points) >= 0f ? 1f : -1f;
        // A full triangulation of count vertices has count - 2 triangles. With fewer than two
        // points this capacity is negative, and ArrayList throws IllegalArgumentException.
        List<int[]> triangles = new ArrayList<>(count - 2);
        // Caps the outer loop at count² passes so it always ends. Each successful pass removes one
        // vertex, so a simple polygon needs only count - 3 passes.
        int attempts = count * count;

        while (remaining.size() > 3 && attempts-- > 0) {
            int size = remaining.size();
            boolean clipped = false;

            for (int index = 0; index < size; index++) {
                // Neighbours are taken cyclically within the remaining list, so after removals
                // they are the nearest surviving vertices rather than the original ones.
                int previous = remaining.get((index + size - 1) % size);
                int current = remaining.get(index);
                int next = remaining.get((index + 1) % size);

                if (isEar(points, remaining, previous, current, next, winding)) {
                    triangles.add(new int[]{previous, current, next});
                    // remove(int) removes by position, which here is the clipped vertex; an
                    // Integer argument would instead remove by value.
                    remaining.remove(index);
                    clipped = true;
                    break;
                }
            }

            // When no vertex qualifies, as with a self-intersecting or degenerate outline,
            // clipping stops and only the triangles found so far are returned.
            if (!clipped) break;
        }

        // The last three vertices form the final triangle; if clipping stopped early, more than
        // three remain and they produce no triangle.
        if (remaining.size() == 3)
            triangles.add(new int[]{remaining.get(0), remaining.get(1), remaining.get(2)});

        return triangles;
    }

    /**
     * The cross product of the two edges leaving previous, times winding, must be strictly
     * positive, so reflex and collinear vertices fail. Then every other remaining vertex must lie
     * outside the triangle. Because pointInTriangle counts boundary points as inside, a vertex
     * lying on an edge also blocks the ear.
     */
    private static boolean isEar(float[] points, List<Integer> remaining,
            int previous, int current, int next, float winding) {
        float firstX = points[previous * 2];
        float firstY = points[previous * 2 + 1];
        float secondX = points[current * 2];
        float secondY = points[current * 2 + 1];
        float thirdX = points[next * 2];
        float thirdY = points[next * 2 + 1];

        // вершина должна быть выпуклой при обходе контура
        if (((secondX - firstX) * (thirdY - firstY) - (secondY - firstY) * (thirdX - firstX)) * winding <= 0f)
            return false;

        for (Integer candidate : remaining) {
            int vertex = candidate;

            if (vertex != previous && vertex != current && vertex != next
                    && pointInTriangle(points[vertex * 2], points[vertex * 2 + 1],
                            firstX, firstY, secondX, secondY, thirdX, thirdY))
                return false;
        }

        return true;
    }

    private static boolean pointInTriangle(float pointX, float pointY,
            float firstX, float firstY, float secondX, float secondY, float thirdX, float thirdY) {
        // Each value is a 2D cross product giving which side of one triangle edge the point lies
        // on. The point is inside when no two values have opposite signs; zeros are ignored, so
        // edges and corners count as inside, and the triangle's orientation does not matter.
        // Example: triangle (0,0),(1,0),(0,1) with point (0.25,0.25) gives 0.25, 0.5 and 0.25, all
        // positive, so the point is inside.
        float first = (pointX - secondX) * (firstY - secondY) - (firstX - secondX) * (pointY - secondY);
        float second = (pointX - thirdX) * (secondY - thirdY) - (secondX - thirdX) * (pointY - thirdY);
        float third = (pointX - firstX) * (thirdY - firstY) - (thirdX - firstX) * (pointY - firstY);

        boolean hasNegative = first < 0f || second < 0f || third < 0f;
        boolean hasPositive = first > 0f || second > 0f || third > 0f;
        return !hasNegative || !hasPositive;
    }

    /**
     * Returns the cached mesh for a shape and level, building it on the first request. Levels
     * outside 0..2 are clamped, and shapes rejected by supportsLod always use LOD_MEDIUM, so CUBE
     * at level 0 or 2 shares one mesh. LOGO and CUSTOM throw IllegalArgumentException.
     */
    public static TriangleMesh getMesh(Shape shape, int lod) {
        if (shape.isPictureBased())
            throw new IllegalArgumentException("форма из картинки: " + shape);

        // Math.clamp with int bounds yields an int; for example, 5 becomes 2 and -1 becomes 0.
        int clamped = supportsLod(shape) ? Math.clamp(lod, LOD_LOW, LOD_HIGH) : LOD_MEDIUM;
        // ordinal() ties the cache column to the enum's declaration order.
        TriangleMesh mesh = CACHE[clamped][shape.ordinal()];

        if (mesh == null) {
            // Only the first request for a slot builds a mesh; later requests receive this same
            // object.
            mesh = createMesh(shape, clamped);
            CACHE[clamped][shape.ordinal()] = mesh;
        }

        return mesh;
    }

    /** Формы, у которых есть несколько уровней детализации. */
    public static boolean supportsLod(Shape shape) {
        // These are exactly the four shapes whose branches in createMesh read lod; every other
        // generator ignores it.
        return shape == Shape.SPHERE || shape == Shape.HEART || shape == Shape.RING || shape == Shape.COIN;
    }

    /**
     * Builds a fresh mesh on every call, with no caching. The switch expression must cover every
     * constant, so a new Shape needs a branch here. getMesh passes only 0..2. Called directly with
     * another value, RING and COIN fall to their last choice, heartMesh to its default, and SPHERE
     * uses the value as recursion depth.
     */
    public static TriangleMesh createMesh(Shape shape, int lod) {
        return switch (shape) {
            // An axis-aligned box from (-1,-1,-1) to (1,1,1), with edge length 2.
            case CUBE -> new TriangleMesh.Builder().addBox(-1, -1, -1, 1, 1, 1).build();
            // Depth 0, 1 or 2 gives 20, 80 or 320 triangles, since each level multiplies the count
            // by four.
            case SPHERE -> icosphereMesh(lod);
            case RHOMBUS -> rhombusMesh();
            case CRYSTAL -> crystalMesh();
            case DIAMOND -> diamondMesh();
            case STAR -> starMesh();
            case HEART -> heartMesh(lod);
            // Each grid cell becomes two triangles, so 8×4, 10×5 and 16×8 give 64, 100 and 256
            // triangles.
            case RING -> lod == 0 ? torusMesh(8, 4) : lod == 1 ? torusMesh(10, 5) : torusMesh(16, 8);
            // Each rim segment adds eight triangles, so 64, 112 or 192 triangles in total.
            case COIN -> coinMesh(lod == 0 ? 8 : lod == 1 ? 14 : 24);
            case LIGHTNING -> lightningMesh();
            case CROWN -> crownMesh();
            case CROSS -> crossMesh();
            // Keeps the switch exhaustive; getMesh already throws for these before reaching here.
            case LOGO, CUSTOM -> throw new IllegalArgumentException("форма из картинки: " + shape);
        };
    }

    /**
     * Samples x = sin³t, y = (13cos t − 5cos 2t − 2cos 3t − cos 4t)/16 at evenly spaced t and
     * returns interleaved pairs. At t = 0 the point is (0, 0.3125); at t = π it is the lowest
     * point (0, −1.0625), which every even segment count samples. X is symmetric about 0 by
     * construction, and only Y is recentred.
     */
    public static float[] heartOutline(int segments) {
        float[] points = new float[2 * segments];
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;

        for (int index = 0; index < segments; index++) {
            double angle = 2 * Math.PI * index / segments;

            // параметрическое уравнение классического сердца
            float x = (float) (16 * Math.sin(angle) * Math.sin(angle) * Math.sin(angle) / 16.0);
            float y = (float) ((13 * Math.cos(angle)
                    - 5 * Math.cos(2 * angle)
                    - 2 * Math.cos(3 * angle)
                    - Math.cos(4 * angle)) / 16.0);

            points[2 * index] = x;
            points[2 * index + 1] = y;
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }

        // Takes the midpoint of the sampled extremes. The highest sample depends on the segment
        // count, so the shift differs slightly between levels.
        float centreY = 0.5f * (minY + maxY);

        for (int index = 0; index < segments; index++) points[2 * index + 1] -= centreY;

        return points;
    }

    /**
     * Плоская фигура с толщиной: боковая стенка по контуру и с каждой стороны
     * скат к вершине над центром, при {@code bevelScale > 0} — через внутренний уступ.
     */
    private static TriangleMesh sweepProfile(float[] outline, float centreX, float centreY,
            float halfDepth, float bevelScale, float bevelDepth, float tipDepth) {
        // The apex sits at (centreX, centreY) with z = ±(halfDepth + tipDepth), so each face is a
        // shallow pyramid fanned from the outline with no triangulation needed. The fan is free of
        // overlaps only when every outline edge is visible from that centre point.
        var mesh = new TriangleMesh.Builder();
        int count = outline.length / 2;
        // As in extrudePolygon, winding turns each wall normal outward whichever way the outline
        // runs.
        float winding = signedArea(outline) >= 0f ? 1f : -1f;

        for (int index = 0; index < count; index++) {
            int next = (index + 1) % count;
            float x = outline[index * 2];
            float y = outline[index * 2 + 1];
            float nextX = outline[next * 2];
            float nextY = outline[next * 2 + 1];

            if (halfDepth > 0f)
                mesh.addQuad(x, y, -halfDepth, nextX, nextY, -halfDepth, nextX, nextY, halfDepth, x, y, halfDepth,
                        (nextY - y) * winding, -(nextX - x) * winding, 0f);

            // side takes only −1 and +1, building the back face and then the front face with
            // mirrored z.
            for (int side = -1; side <= 1; side += 2) {
                float edgeZ = halfDepth * side;
                float apexZ = (halfDepth + tipDepth) * side;

                if (bevelScale <= 0f) {
                    mesh.addTriangle(x, y, edgeZ, nextX, nextY, edgeZ, centreX, centreY, apexZ, 0, 0, side);
                } else {
                    // The inner ring pulls each outline point toward the centre, keeping
                    // bevelScale of its distance. Example, heart level 1: outline at z ±0.12,
                    // inner ring at 66% size at z ±0.38 (0.12 + 0.26), apex at ±0.48 (0.12 +
                    // 0.36).
                    float innerX = centreX + (x - centreX) * bevelScale;
                    float innerY = centreY + (y - centreY) * bevelScale;
                    float innerNextX = centreX + (nextX - centreX) * bevelScale;
                    float innerNextY = centreY + (nextY - centreY) * bevelScale;
                    float innerZ = (halfDepth + bevelDepth) * side;

                    mesh.addQuad(x, y, edgeZ, nextX, nextY, edgeZ,
                            innerNextX, innerNextY, innerZ, innerX, innerY, innerZ, 0, 0, side);
                    mesh.addTriangle(innerX, innerY, innerZ, innerNextX, innerNextY, innerZ,
                            centreX, centreY, apexZ, 0, 0, side);
                }
            }
        }

        return mesh.build();
    }

    /**
     * There are eight facets around the Y axis, each adding four triangles (32 in total). They are
     * a fan triangle of the flat table at y 0.4, a crown triangle from a table edge down to the
     * girdle, a filler between a table corner and two girdle points, and a pavilion triangle down
     * to the point at y −0.95.
     */
    private static TriangleMesh diamondMesh() {
        var mesh = new TriangleMesh.Builder();
        int facetCount = 8;
        float tableRadius = 0.52f;
        float tableHeight = 0.4f;
        float girdleRadius = 1.0f;
        float girdleHeight = 0.1f;
        float culetHeight = -0.95f;

        for (int facet = 0; facet < facetCount; facet++) {
            double firstAngle = 2.0 * Math.PI * facet / facetCount;
            double secondAngle = 2.0 * Math.PI * (facet + 1) / facetCount;
            // Girdle points sit at half steps, 22.5° off the table corners. The pavilion angle
            // facet + 1.5 equals the next facet's crown angle, so neighbouring facets share girdle
            // points on one octagon of radius 1.
            double crownAngle = 2.0 * Math.PI * (facet + 0.5) / facetCount;
            double pavilionAngle = 2.0 * Math.PI * (facet + 1.5) / facetCount;

            float firstTableX = (float) Math.cos(firstAngle) * tableRadius;
            float firstTableZ = (float) Math.sin(firstAngle) * tableRadius;
            float secondTableX = (float) Math.cos(secondAngle) * tableRadius;
            float secondTableZ = (float) Math.sin(secondAngle) * tableRadius;
            float crownGirdleX = (float) Math.cos(crownAngle) * girdleRadius;
            float crownGirdleZ = (float) Math.sin(crownAngle) * girdleRadius;
            float pavilionGirdleX = (float) Math.cos(pavilionAngle) * girdleRadius;
            float pavilionGirdleZ = (float) Math.sin(pavilionAngle) * girdleRadius;

            mesh.addTriangleOffsetNormal(0, tableHeight, 0,
                    firstTableX, tableHeight, firstTableZ,
                    secondTableX, tableHeight, secondTableZ,
                    0, 0, 0);
            mesh.addTriangleOffsetNormal(firstTableX, tableHeight, firstTableZ,
                    secondTableX, tableHeight, secondTableZ,
                    crownGirdleX, girdleHeight, crownGirdleZ,
                    0, 0, 0);
            mesh.addTriangleOffsetNormal(secondTableX, tableHeight, secondTableZ,
                    pavilionGirdleX, girdleHeight, pavilionGirdleZ,
                    crownGirdleX, girdleHeight, crownGirdleZ,
                    0, 0, 0);
            mesh.addTriangleOffsetNormal(crownGirdleX, girdleHeight, crownGirdleZ,
                    pavilionGirdleX, girdleHeight, pavilionGirdleZ,
                    0, culetHeight, 0,
                    0, 0, 0);
        }

        return mesh.build();
    }

    /**
     * The three loops produce one triangle per octant, giving an octahedron with corners at x =
     * ±1, y = ±1.35 and z = ±1, stretched along Y.
     */
    private static TriangleMesh rhombusMesh() {
        var mesh = new TriangleMesh.Builder();
        float extent = 1.35f;
        int[] positive = {-1, 1};

        for (int first : positive)
            for (int second : positive)
                for (int third : positive) {
                    mesh.addTriangleOffsetNormal(first, 0, 0, 0, second * extent, 0, 0, 0, third, 0, 0, 0);
                }

        return mesh.build();
    }

    /**
     * Level 0 uses 12 segments and no bevel, so each face is a plain fan to the apex. Levels 1 and
     * 2 add the bevel ring at 66% scale and differ only in segment count, 18 or 28.
     */
    private static TriangleMesh heartMesh(int lod) {
        return switch (lod) {
            case 0 -> sweepProfile(heartOutline(LOD_SEGMENTS[0]), 0, 0, 0.12f, 0f, 0f, 0.36f);
            case 1 -> sweepProfile(heartOutline(LOD_SEGMENTS[1]), 0, 0, 0.12f, 0.66f, 0.26f, 0.36f);
            default -> sweepProfile(heartOutline(LOD_SEGMENTS[2]), 0, 0, 0.12f, 0.66f, 0.26f, 0.36f);
        };
    }

    /**
     * A hexagonal prism of radius 0.46 spans y −0.3 to 0.4, with a point at y 1.15 on top and a
     * shorter one at y −0.85 below. Each of the six edges adds a top triangle, a bottom triangle
     * and two wall triangles, 24 in total.
     */
    private static TriangleMesh crystalMesh() {
        var mesh = new TriangleMesh.Builder();
        int side = 6;
        float baseRadius = 0.46f;
        float girdleHeight = 0.4f;
        float bottomHeight = -0.3f;
        float topHeight = 1.15f;
        float tipHeight = -0.85f;

        for (int edge = 0; edge < side; edge++) {
            double firstAngle = 2.0 * Math.PI * edge / side;
            double secondAngle = 2.0 * Math.PI * (edge + 1) / side;
            float firstX = (float) Math.cos(firstAngle) * baseRadius;
            float firstZ = (float) Math.sin(firstAngle) * baseRadius;
            float secondX = (float) Math.cos(secondAngle) * baseRadius;
            float secondZ = (float) Math.sin(secondAngle) * baseRadius;

            mesh.addTriangleOffsetNormal(firstX, girdleHeight, firstZ,
                    secondX, girdleHeight, secondZ,
                    0, topHeight, 0, 0, 0, 0);
            mesh.addTriangleOffsetNormal(firstX, bottomHeight, firstZ,
                    secondX, bottomHeight, secondZ,
                    0, tipHeight, 0, 0, 0, 0);
            mesh.addTriangleOffsetNormal(firstX, bottomHeight, firstZ,
                    secondX, bottomHeight, secondZ,
                    secondX, girdleHeight, secondZ, 0, 0, 0);
            mesh.addTriangleOffsetNormal(firstX, bottomHeight, firstZ,
                    secondX, girdleHeight, secondZ,
                    firstX, girdleHeight, firstZ, 0, 0, 0);
        }

        return mesh.build();
    }

    private static TriangleMesh starMesh() {
        // Ten outline points alternate between outer radius 1 and inner radius 0.46. They are
        // swept without a bevel at half-depth 0.1, with apexes at z ±0.4.
        int cornerCount = 5;
        float innerRadius = 0.46f;
        // Four floats per corner, for one outer and one inner point of two coordinates each, so 20
        // entries hold 10 points.
        float[] profile = new float[cornerCount * 4];

        for (int index = 0; index < cornerCount * 2; index++) {
            float radius = index % 2 == 0 ? 1.0f : innerRadius;
            // Starts at π/2 so index 0 is the top outer point, then steps π/5 (36°)
            // counter-clockwise.
            double angle = Math.PI / 2.0 + Math.PI * index / cornerCount;

            profile[index * 2] = (float) Math.cos(angle) * radius;
            profile[index * 2 + 1] = (float) Math.sin(angle) * radius;
        }

        return sweepProfile(profile, 0f, 0f, 0.1f, 0f, 0f, 0.3f);
    }

    /**
     * Each face is a raised disc: a fan of radius 0.8 at z ±0.16, then a sloping ring out to
     * radius 1 at z ±0.08. A band at radius 1 from z −0.08 to 0.08 closes the edge, and
     * unit-circle points are scaled by radius for the inner ring.
     */
    private static TriangleMesh coinMesh(int segments) {
        var mesh = new TriangleMesh.Builder();
        float radius = 0.8f;
        float rimZ = 0.16f;
        float innerZ = 0.08f;

        for (int segment = 0; segment < segments; segment++) {
            double angle = 2.0 * Math.PI * segment / segments;
            double nextAngle = 2.0 * Math.PI * (segment + 1) / segments;
            float currentX = (float) Math.cos(angle);
            float currentY = (float) Math.sin(angle);
            float nextX = (float) Math.cos(nextAngle);
            float nextY = (float) Math.sin(nextAngle);

            // As in sweepProfile, −1 builds the back face and +1 the front, with mirrored z.
            for (int side : new int[]{-1, 1}) {
                float z = rimZ * side;
                float flatZ = innerZ * side;

                mesh.addTriangleOffsetNormal(0, 0, z,
                        currentX * radius, currentY * radius, z,
                        nextX * radius, nextY * radius, z, 0, 0, 0);
                mesh.addTriangleOffsetNormal(currentX * radius, currentY * radius, z,
                        nextX * radius, nextY * radius, z,
                        nextX, nextY, flatZ, 0, 0, 0);
                mesh.addTriangleOffsetNormal(currentX * radius, currentY * radius, z,
                        nextX, nextY, flatZ, currentX, currentY, flatZ, 0, 0, 0);
            }

            mesh.addTriangleOffsetNormal(currentX, currentY, -innerZ,
                    nextX, nextY, -innerZ,
                    nextX, nextY, innerZ, 0, 0, 0);
            mesh.addTriangleOffsetNormal(currentX, currentY, -innerZ,
                    nextX, nextY, innerZ,
                    currentX, currentY, innerZ, 0, 0, 0);
        }

        return mesh.build();
    }

    private static TriangleMesh lightningMesh() {
        // Six grid points are mapped by toNormalized and extruded to depth 0.36 (z ±0.18).
        // Example: (38,4) becomes (0.214, 1.0) and (24,60) becomes (−0.286, −1.0), the highest and
        // lowest points.
        float[] outline = toNormalized(38, 4, 16, 34, 30, 34, 24, 60, 48, 28, 34, 28);
        var mesh = new TriangleMesh.Builder();

        extrudePolygon(mesh, outline, 0.36f);
        return mesh.build();
    }

    private static TriangleMesh crownMesh() {
        // Seven grid points are extruded to depth 0.34, then a knob is added on three of them.
        float[] outline = toNormalized(6, 52, 58, 52, 54, 14, 42, 30, 32, 8, 22, 30, 10, 14);
        var mesh = new TriangleMesh.Builder();

        extrudePolygon(mesh, outline, 0.34f);

        float knobExtent = 0.22f;

        // Vertices 2, 4 and 6 are grid points (54,14), (32,8) and (10,14), which normalize to
        // (0.786, 0.643), (0, 0.857) and (−0.786, 0.643). The knobs reach 0.22 sideways and in z,
        // beyond the ±0.17 faces, and 0.275 vertically.
        for (int vertex : new int[]{2, 4, 6})
            addKnob(mesh, outline[2 * vertex], outline[2 * vertex + 1], 0, knobExtent, 1.25f * knobExtent);

        return mesh.build();
    }

    private static TriangleMesh crossMesh() {
        // Two bars of square cross-section 0.54 span x −1..1 and y −1..1, and both boxes cover the
        // central region.
        float arm = 0.27f;

        var mesh = new TriangleMesh.Builder();
        mesh.addBox(-1, -arm, -arm, 1, arm, arm);
        mesh.addBox(-arm, -1, -arm, arm, 1, arm);
        return mesh.build();
    }

    private static void addKnob(TriangleMesh.Builder mesh,
            float centreX, float centreY, float centreZ,
            float horizontal, float vertical) {
        // One triangle per sign combination forms an octahedron around the centre, reaching
        // ±horizontal along X and Z and ±vertical along Y. Unlike the other callers, it passes its
        // own centre as the last three arguments instead of the origin.
        int[] options = {-1, 1};

        for (int first : options)
            for (int second : options)
                for (int third : options)
                    mesh.addTriangleOffsetNormal(centreX + first * horizontal, centreY, centreZ,
                            centreX, centreY + second * vertical, centreZ,
                            centreX, centreY, centreZ + third * horizontal, centreX, centreY, centreZ);
    }

    /** Переводит координаты сетки 64×64 в диапазон около [-1, 1] с осью Y вверх. */
    private static float[] toNormalized(float... source) {
        // Grid value 32 maps to 0, and 4 or 60 map to ±1 (56 units over a span of 2). Y is
        // subtracted from 32, so larger grid Y ends up lower. Input must hold whole pairs, or the
        // loop indexes past the end.
        float[] result = new float[source.length];

        for (int index = 0; index < source.length; index += 2) {
            result[index] = (source[index] - 32f) / 28f;
            result[index + 1] = (32f - source[index + 1]) / 28f;
        }

        return result;
    }

    /**
     * Builds a ring in the XY plane around the Z axis with centre-line radius 1 and tube radius
     * 0.34, spanning radius 0.66 to 1.34. Each grid cell is split into two triangles with
     * per-vertex normals from torusPoint.
     */
    private static TriangleMesh torusMesh(int majorSegments, int minorSegments) {
        var mesh = new TriangleMesh.Builder();
        float majorRadius = 1.0f;
        float minorRadius = 0.34f;

        for (int major = 0; major < majorSegments; major++) {
            for (int minor = 0; minor < minorSegments; minor++) {
                // On the last cell, major + 1 and minor + 1 reach the segment counts; torusPoint
                // wraps them to 0, so the seam reuses identical vertices.
                float[] first = torusPoint(major, minor, majorSegments, minorSegments, majorRadius, minorRadius);
                float[] second = torusPoint(major + 1, minor, majorSegments, minorSegments, majorRadius, minorRadius);
                float[] third = torusPoint(major + 1, minor + 1, majorSegments, minorSegments, majorRadius, minorRadius);
                float[] fourth = torusPoint(major, minor + 1, majorSegments, minorSegments, majorRadius, minorRadius);

                mesh.addTriangleWithNormals(
                        first[0], first[1], first[2], first[3], first[4], first[5],
                        second[0], second[1], second[2], second[3], second[4], second[5],
                        third[0], third[1], third[2], third[3], third[4], third[5]);
                mesh.addTriangleWithNormals(
                        first[0], first[1], first[2], first[3], first[4], first[5],
                        third[0], third[1], third[2], third[3], third[4], third[5],
                        fourth[0], fourth[1], fourth[2], fourth[3], fourth[4], fourth[5]);
            }
        }

        return mesh.build();
    }

    private static float[] torusPoint(int major, int minor, int majorSegments, int minorSegments,
            float majorRadius, float minorRadius) {
        // The modulo maps index majorSegments to exactly angle 0 rather than to a rounded 2π.
        double majorAngle = 2.0 * Math.PI * (major % majorSegments) / majorSegments;
        double minorAngle = 2.0 * Math.PI * (minor % minorSegments) / minorSegments;

        // The normal points from the tube centre-line to the surface. Its length is 1 because
        // cos²(minor)·(cos²+sin²)(major) + sin²(minor) = 1, and it fills the last three of the six
        // returned floats.
        float shellX = (float) (Math.cos(minorAngle) * Math.cos(majorAngle));
        float shellY = (float) (Math.cos(minorAngle) * Math.sin(majorAngle));
        float shellZ = (float) Math.sin(minorAngle);

        float ringX = (float) Math.cos(majorAngle) * majorRadius;
        float ringY = (float) Math.sin(majorAngle) * majorRadius;

        return new float[]{
                ringX + shellX * minorRadius,
                ringY + shellY * minorRadius,
                shellZ * minorRadius,
                shellX, shellY, shellZ};
    }


    private static TriangleMesh icosphereMesh(int subdivisions) {
        // Starts from twelve icosahedron corners, the cyclic permutations of (0, ±1, ±φ), projects
        // them onto the unit sphere and splits each of the 20 faces subdivisions times. On a unit
        // sphere the position doubles as the normal.
        double phi = (1.0 + Math.sqrt(5)) / 2.0;

        float[][] corners = {
                {-1f, (float) phi, 0f},
                {1f, (float) phi, 0f},
                {-1f, (float) -phi, 0f},
                {1f, (float) -phi, 0f},
                {0f, -1f, (float) phi},
                {0f, 1f, (float) phi},
                {0f, -1f, (float) -phi},
                {0f, 1f, (float) -phi},
                {(float) phi, 0f, -1f},
                {(float) phi, 0f, 1f},
                {(float) -phi, 0f, -1f},
                {(float) -phi, 0f, 1f}
        };

        // Normalizes in place; before this, each corner has length √(1+φ²) ≈ 1.902.
        for (float[] corner : corners) normalize(corner);
        // Each entry is a triple of corner indices, and the table order fixes the vertex order of
        // every output triangle.
        int[][] faces = {
                {0, 11, 5}, {0, 5, 1}, {0, 1, 7}, {0, 7, 10}, {0, 10, 11},
                {1, 5, 9}, {5, 11, 4}, {11, 10, 2}, {10, 7, 6}, {7, 1, 8},
                {3, 9, 4}, {3, 4, 2}, {3, 2, 6}, {3, 6, 8}, {3, 8, 9},
                {4, 9, 5}, {2, 4, 11}, {6, 2, 10}, {8, 6, 7}, {9, 8, 1}
        };

        var mesh = new TriangleMesh.Builder();

        for (int[] face : faces)
            subdivideTriangle(mesh, corners[face[0]], corners[face[1]], corners[face[2]], subdivisions);

        return mesh.build();
    }

    private static void subdivideTriangle(TriangleMesh.Builder mesh,
            float[] first, float[] second, float[] third, int depth) {
        // At depth 0 the triangle is emitted with normals equal to positions. Otherwise it splits
        // into three corner triangles and one middle triangle through edge midpoints, quadrupling
        // the count per level. Depth must not be negative, or the recursion never reaches 0.
        if (depth == 0) {
            mesh.addTriangleWithNormals(
                    first[0], first[1], first[2], first[0], first[1], first[2],
                    second[0], second[1], second[2], second[0], second[1], second[2],
                    third[0], third[1], third[2], third[0], third[1], third[2]);
            return;
        }

        float[] firstSecond = midpoint(first, second);
        float[] secondThird = midpoint(second, third);
        float[] thirdFirst = midpoint(third, first);

        subdivideTriangle(mesh, first, firstSecond, thirdFirst, depth - 1);
        subdivideTriangle(mesh, firstSecond, second, secondThird, depth - 1);
        subdivideTriangle(mesh, thirdFirst, secondThird, third, depth - 1);
        subdivideTriangle(mesh, firstSecond, secondThird, thirdFirst, depth - 1);
    }

    private static float[] midpoint(float[] first, float[] second) {
        // Averages the two points, then pushes the result back onto the unit sphere. Float
        // addition is commutative, so triangles sharing an edge compute bit-identical midpoints
        // and the surface has no cracks.
        float[] result = {0.5f * (first[0] + second[0]), 0.5f * (first[1] + second[1]), 0.5f * (first[2] + second[2])};
        normalize(result);
        return result;
    }

    private static void normalize(float[] point) {
        // Scales the vector in place to unit length; a zero-length vector would yield NaN
        // components.
        float length = (float) Math.sqrt(point[0] * point[0] + point[1] * point[1] + point[2] * point[2]);
        point[0] /= length;
        point[1] /= length;
        point[2] /= length;
    }

    public enum Shape {
        /**
         * Each constant carries a display name and an integer parameter; getLabel and getLevel
         * return the same two fields. ordinal() selects the cache column in ShapeMeshes, so
         * declaration order matters.
         */
        CUBE("Куб", 7),
        SPHERE("Сфера", 0),
        RHOMBUS("Ромб", 0),
        CRYSTAL("Кристалл", 4),
        DIAMOND("Алмаз", 2),
        STAR("Звезда", 4),
        HEART("Сердечко", 4),
        RING("Кольцо", 4),
        COIN("Монета", 4),
        LIGHTNING("Молния", 4),
        CROWN("Корона", 4),
        CROSS("Крест", 4),
        LOGO("Знак клиента", 4),
        CUSTOM("Своя картинка", 4);

        private final String displayName;
        private final int defaultParameter;

        public final String getDisplayName() {
            return displayName;
        }

        Shape(String displayName, int defaultParameter) {
            this.displayName = displayName;
            this.defaultParameter = defaultParameter;
        }

        /** Форма строится из картинки, а не из готовой сетки. */
        public final boolean isPictureBased() {
            // getMesh and createMesh throw for exactly these two constants.
            return this == LOGO || this == CUSTOM;
        }

        public final int getDefaultParameter() {
            return defaultParameter;
        }

        // The names the particle modules use: the label shown and the rotation mask.
        public final String getLabel() {
            return displayName;
        }

        public final int getLevel() {
            return defaultParameter;
        }
    }
}
