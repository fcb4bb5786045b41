/*
 * Builds and stores a unit-scaled indexed triangle mesh. The Builder collects triangles as 9
 * position floats plus 9 normal floats each, drops degenerate ones, and orders each triangle's
 * vertices so its normal faces a given direction. build centers the mesh on its bounding box,
 * scales it so the farthest vertex lies at distance 1, merges vertices with bit-identical position
 * and normal, and computes one face normal per triangle. The finished TriangleMesh can expand
 * itself back to flat per-corner arrays, using vertex normals when any triangle supplied its own
 * normals and face normals otherwise.
 */
package app.hud;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class TriangleMesh {
    /**
     * Unique vertices, 3 floats each. `indices` holds three entries per triangle that point into
     * this array and vertexNormals.
     */
    public final float[] vertices;
    public final float[] vertexNormals;
    public final int[] indices;
    public final float[] faceNormals;
    public final int vertexCount;
    public final int triangleCount;
    /**
     * True only when the Builder received at least one addTriangleWithNormals triangle. It selects
     * the normal source in getFlatNormals.
     */
    public final boolean smoothNormals;

    private TriangleMesh(float[] vertices, float[] vertexNormals, int[] indices, float[] faceNormals, boolean smoothNormals) {
        this.vertices = vertices;
        this.vertexNormals = vertexNormals;
        this.indices = indices;
        this.faceNormals = faceNormals;
        this.vertexCount = vertices.length / 3;
        this.triangleCount = indices.length / 3;
        this.smoothNormals = smoothNormals;
    }

    public float[] getFlatPositions() {
        // Re-expands the index buffer into 9 floats per triangle, in the triangle order and corner
        // order kept by build.
        float[] out = new float[triangleCount * 9];
        for (int i = 0; i < triangleCount * 3; i++) {
            int index = indices[i] * 3;
            out[i * 3] = vertices[index];
            out[i * 3 + 1] = vertices[index + 1];
            out[i * 3 + 2] = vertices[index + 2];
        }
        return out;
    }

    public float[] getFlatNormals() {
        float[] out = new float[triangleCount * 9];
        for (int i = 0; i < triangleCount * 3; i++) {
            float[] source = smoothNormals ? vertexNormals : faceNormals;
            // Smooth mode reads the normal of each corner's vertex. Flat mode repeats the
            // triangle's face normal for all three corners: corner i = 4 belongs to triangle 1 and
            // reads faceNormals[3..5].
            int index = smoothNormals ? indices[i] * 3 : (i / 3) * 3;
            out[i * 3] = source[index];
            out[i * 3 + 1] = source[index + 1];
            out[i * 3 + 2] = source[index + 2];
        }
        return out;
    }

    public float[] getFaceNormals() {
        // Copies the full array, since faceNormals always holds triangleCount * 3 floats.
        return Arrays.copyOf(faceNormals, triangleCount * 3);
    }

    public boolean hasSmoothNormals() {
        return smoothNormals;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public static final class Builder {
        /**
         * Initial room for 192 triangles (9 floats each); appendTriangle doubles both arrays
         * together when full.
         */
        private float[] positions = new float[192 * 3];
        private float[] normals = new float[192 * 3];
        private int triangleCount;
        private boolean hasNormals;

        /**
         * The cross product of the edges gives the winding normal. Triangles whose normal length
         * is under 1e-7 are dropped silently. The outside vector only needs the right direction,
         * not unit length. The unit face normal is stored for all three corners.
         */
        public Builder addTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float outsideX, float outsideY, float outsideZ) {
            float edge1x = x2 - x1;
            float edge1y = y2 - y1;
            float edge1z = z2 - z1;
            float edge2x = x3 - x1;
            float edge2y = y3 - y1;
            float edge2z = z3 - z1;
            float normalX = edge1y * edge2z - edge1z * edge2y;
            float normalY = edge1z * edge2x - edge1x * edge2z;
            float normalZ = edge1x * edge2y - edge1y * edge2x;
            float length = (float) Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
            if (length < 1.0E-7F) return this;

            normalX /= length;
            normalY /= length;
            normalZ /= length;

            // If the normal points away from the outside direction, swap vertices 2 and 3 and flip the normal
            if (normalX * outsideX + normalY * outsideY + normalZ * outsideZ < 0.0F) {
                // Swapping corners 2 and 3 reverses the winding, so the negated normal matches the
                // new order. Example: winding normal (0,0,1) with outside (0,0,-1) gives dot -1,
                // so the triangle is stored as 1,3,2 with normal (0,0,-1).
                return appendTriangle(x1, y1, z1, -normalX, -normalY, -normalZ, x3, y3, z3, -normalX, -normalY, -normalZ, x2, y2, z2, -normalX, -normalY, -normalZ);
            }
            return appendTriangle(x1, y1, z1, normalX, normalY, normalZ, x2, y2, z2, normalX, normalY, normalZ, x3, y3, z3, normalX, normalY, normalZ);
        }

        public Builder addTriangleWithNormals(float x1, float y1, float z1, float nx1, float ny1, float nz1, float x2, float y2, float z2, float nx2, float ny2, float nz2, float x3, float y3, float z3, float nx3, float ny3, float nz3) {
            float edge1x = x2 - x1;
            float edge1y = y2 - y1;
            float edge1z = z2 - z1;
            float edge2x = x3 - x1;
            float edge2y = y3 - y1;
            float edge2z = z3 - z1;
            float normalX = edge1y * edge2z - edge1z * edge2y;
            float normalY = edge1z * edge2x - edge1x * edge2z;
            float normalZ = edge1x * edge2y - edge1y * edge2x;
            // Compares squared length with 1e-14, the same 1e-7 length cutoff as addTriangle
            // without taking a square root.
            if (normalX * normalX + normalY * normalY + normalZ * normalZ < 1.0E-14F) return this;

            // Once set, build keeps stored normals for every triangle, including earlier
            // addTriangle ones, whose stored normals are their unit face normals.
            hasNormals = true;
            // Tests the winding normal against the sum of the three supplied normals. Each
            // supplied normal stays paired with its own vertex when corners 2 and 3 are swapped.
            float dot = normalX * (nx1 + nx2 + nx3) + normalY * (ny1 + ny2 + ny3) + normalZ * (nz1 + nz2 + nz3);

            // If the geometric normal opposes the shading normals, flip the triangle winding
            if (dot < 0.0F) {
                return appendTriangle(x1, y1, z1, nx1, ny1, nz1, x3, y3, z3, nx3, ny3, nz3, x2, y2, z2, nx2, ny2, nz2);
            }
            return appendTriangle(x1, y1, z1, nx1, ny1, nz1, x2, y2, z2, nx2, ny2, nz2, x3, y3, z3, nx3, ny3, nz3);
        }

        public Builder addTriangleOffsetNormal(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float centerX, float centerY, float centerZ) {
            // The centroid minus the center is used as the outside direction. Example: a centroid
            // at (3,0,0) around center (1,0,0) gives (2,0,0), so the face is turned to point along
            // +x.
            float x = (x1 + x2 + x3) / 3.0F - centerX;
            float y = (y1 + y2 + y3) / 3.0F - centerY;
            float z = (z1 + z2 + z3) / 3.0F - centerZ;
            return addTriangle(x1, y1, z1, x2, y2, z2, x3, y3, z3, x, y, z);
        }

        /**
         * Six faces, two triangles each. addTriangle reorients every triangle, so the quad corner
         * order need not follow a fixed winding. If one extent is zero, the four side faces
         * spanning that axis become degenerate and are dropped, leaving two coincident faces.
         */
        public Builder addBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            addQuad(minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, minX, minY, maxZ, -1.0F, 0.0F, 0.0F);
            addQuad(maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ, 1.0F, 0.0F, 0.0F);
            addQuad(minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0.0F, -1.0F, 0.0F);
            addQuad(minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0.0F, 1.0F, 0.0F);
            addQuad(minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, 0.0F, 0.0F, -1.0F);
            return addQuad(minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0.0F, 0.0F, 1.0F);
        }

        /**
         * Splits the quad along the 1–3 diagonal into (1,2,3) and (1,3,4). This assumes the four
         * corners are given in order around the quad.
         */
        public Builder addQuad(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float normalX, float normalY, float normalZ) {
            addTriangle(x1, y1, z1, x2, y2, z2, x3, y3, z3, normalX, normalY, normalZ);
            return addTriangle(x1, y1, z1, x3, y3, z3, x4, y4, z4, normalX, normalY, normalZ);
        }

        public int getTriangleCount() {
            return triangleCount;
        }

        public TriangleMesh build() {
            int floatCount = triangleCount * 9;
            // Fails with IllegalStateException when every added triangle was degenerate or none
            // was added.
            if (floatCount == 0) throw new IllegalStateException("пустая сетка");

            float[] rawPositions = Arrays.copyOf(positions, floatCount);
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float minZ = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            float maxZ = Float.NEGATIVE_INFINITY;

            for (int i = 0; i < floatCount; i += 3) {
                minX = Math.min(minX, rawPositions[i]);
                minY = Math.min(minY, rawPositions[i + 1]);
                minZ = Math.min(minZ, rawPositions[i + 2]);
                maxX = Math.max(maxX, rawPositions[i]);
                maxY = Math.max(maxY, rawPositions[i + 1]);
                maxZ = Math.max(maxZ, rawPositions[i + 2]);
            }

            // Center is the bounding-box midpoint, not the vertex average.
            float centerX = (minX + maxX) * 0.5F;
            float centerY = (minY + maxY) * 0.5F;
            float centerZ = (minZ + maxZ) * 0.5F;
            float maxDistSq = 0.0F;
            for (int i = 0; i < floatCount; i += 3) {
                float dx = rawPositions[i] - centerX;
                float dy = rawPositions[i + 1] - centerY;
                float dz = rawPositions[i + 2] - centerZ;
                maxDistSq = Math.max(maxDistSq, dx * dx + dy * dy + dz * dz);
            }

            // Scales so the farthest vertex lands at distance 1. Example: a cube from 0 to 2 has
            // center (1,1,1) and farthest distance √3, so each corner becomes (±0.577, ±0.577,
            // ±0.577). Degenerate triangles were never stored, so each triangle has distinct
            // corners and maxDistSq is positive.
            float scale = 1.0F / (float) Math.sqrt(maxDistSq);
            for (int i = 0; i < floatCount; i += 3) {
                rawPositions[i] = (rawPositions[i] - centerX) * scale;
                rawPositions[i + 1] = (rawPositions[i + 1] - centerY) * scale;
                rawPositions[i + 2] = (rawPositions[i + 2] - centerZ) * scale;
            }

            Map<VertexKey, Integer> lookup = new HashMap<>();
            float[] uniqueVertices = new float[floatCount];
            float[] uniqueNormals = new float[floatCount];
            int[] vertexIndices = new int[triangleCount * 3];
            int vertexCount = 0;

            for (int i = 0; i < triangleCount * 3; i++) {
                int base = i * 3;
                // Without supplied normals the key uses zero normals, so vertices merge by
                // position alone. With them, one position with different normals stays as separate
                // vertices.
                float nx = hasNormals ? normals[base] : 0.0f;
                float ny = hasNormals ? normals[base + 1] : 0.0f;
                float nz = hasNormals ? normals[base + 2] : 0.0f;
                // Keys on exact float bits, so values that differ by rounding stay separate, as do
                // 0.0 and -0.0.
                VertexKey key = new VertexKey(Float.floatToIntBits(rawPositions[base]), Float.floatToIntBits(rawPositions[base + 1]), Float.floatToIntBits(rawPositions[base + 2]), Float.floatToIntBits(nx), Float.floatToIntBits(ny), Float.floatToIntBits(nz));
                Integer index = lookup.get(key);
                if (index == null) {
                    index = vertexCount++;
                    lookup.put(key, index);
                    uniqueVertices[index * 3] = rawPositions[base];
                    uniqueVertices[index * 3 + 1] = rawPositions[base + 1];
                    uniqueVertices[index * 3 + 2] = rawPositions[base + 2];
                    uniqueNormals[index * 3] = nx;
                    uniqueNormals[index * 3 + 1] = ny;
                    uniqueNormals[index * 3 + 2] = nz;
                }
                vertexIndices[i] = index;
            }

            float[] computedFaceNormals = new float[triangleCount * 3];
            for (int i = 0; i < triangleCount; i++) {
                int base = i * 9;
                // Face normals are recomputed from the normalized positions in stored corner
                // order, which already encodes the orientation chosen when the triangle was added.
                float edge1x = rawPositions[base + 3] - rawPositions[base];
                float edge1y = rawPositions[base + 4] - rawPositions[base + 1];
                float edge1z = rawPositions[base + 5] - rawPositions[base + 2];
                float edge2x = rawPositions[base + 6] - rawPositions[base];
                float edge2y = rawPositions[base + 7] - rawPositions[base + 1];
                float edge2z = rawPositions[base + 8] - rawPositions[base + 2];
                float nx = edge1y * edge2z - edge1z * edge2y;
                float ny = edge1z * edge2x - edge1x * edge2z;
                float nz = edge1x * edge2y - edge1y * edge2x;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // The zero-length check keeps a vector that collapsed after scaling from being
                // divided by zero.
                if (length > 0.0F) {
                    nx /= length;
                    ny /= length;
                    nz /= length;
                }
                computedFaceNormals[i * 3] = nx;
                computedFaceNormals[i * 3 + 1] = ny;
                computedFaceNormals[i * 3 + 2] = nz;
            }

            // Trims the unique arrays to vertexCount * 3 floats, the part actually filled.
            return new TriangleMesh(Arrays.copyOf(uniqueVertices, vertexCount * 3), Arrays.copyOf(uniqueNormals, vertexCount * 3), vertexIndices, computedFaceNormals, hasNormals);
        }

        private Builder appendTriangle(float x1, float y1, float z1, float nx1, float ny1, float nz1, float x2, float y2, float z2, float nx2, float ny2, float nz2, float x3, float y3, float z3, float nx3, float ny3, float nz3) {
            int needed = triangleCount * 9;
            // One check is enough because each call adds exactly 9 floats, and doubling from 576
            // always leaves room.
            if (needed + 9 > positions.length) {
                positions = Arrays.copyOf(positions, positions.length * 2);
                normals = Arrays.copyOf(normals, normals.length * 2);
            }

            positions[needed] = x1;
            positions[needed + 1] = y1;
            positions[needed + 2] = z1;
            positions[needed + 3] = x2;
            positions[needed + 4] = y2;
            positions[needed + 5] = z2;
            positions[needed + 6] = x3;
            positions[needed + 7] = y3;
            positions[needed + 8] = z3;
            normals[needed] = nx1;
            normals[needed + 1] = ny1;
            normals[needed + 2] = nz1;
            normals[needed + 3] = nx2;
            normals[needed + 4] = ny2;
            normals[needed + 5] = nz2;
            normals[needed + 6] = nx3;
            normals[needed + 7] = ny3;
            normals[needed + 8] = nz3;
            triangleCount++;
            return this;
        }

        private record VertexKey(int x, int y, int z, int nx, int ny, int nz) {}
    }
}
