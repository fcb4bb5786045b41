/*
 * Writes a GeometryBatch into a class_4588 consumer in two passes: first its quad vertices, then
 * its sprite records, each expanded into four corners around a transformed center. Quads are
 * either transformed inline from the matrix components or handed to the consumer together with the
 * pose entry. Sprite centers are always transformed here, and their corners are emitted through
 * emitVertex. Static scratch vectors are reused by every call, so calls must not overlap.
 */
package app.hud;

import hud.MathUtil;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(value=EnvType.CLIENT)
public final class MeshRenderer {
    /**
     * Scratch state shared by all calls; each call overwrites whatever the previous one left in
     * these vectors.
     */
    private static final Vector3f tmpNormal = new Vector3f();
    private static final Vector3f tmpPosition = new Vector3f();
    private static final Vector3f axisX = new Vector3f();
    private static final Vector3f axisY = new Vector3f();
    private static final Vector3f axisZ = new Vector3f();
    /**
     * Compared with the squared length of a transformed sprite center, so the cutoff is 0.3 units
     * from the transformed origin (0.3 × 0.3 = 0.09), and it applies only when faceCamera is set.
     */
    private static final float CULL_DISTANCE_SQUARED = 0.09f;

    private MeshRenderer() {
    }

    public static void renderMesh(GeometryBatch geometryBatch, class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, boolean faceCamera, boolean directVertices) {
        // quad vertices: 8 floats each (x, y, z, normal x, y, z, u, v)
        float[] quadData = geometryBatch.getQuadData();
        int[] quadColors = geometryBatch.getQuadColors();
        int vertexCount = geometryBatch.getVertexCount();
        Matrix4f matrix4f = entry.method_23761();
        // The inline path needs directVertices and both bits of 0xC clear in properties(); any
        // other combination takes the builder chain below.
        if (directVertices && (matrix4f.properties() & 0xC) == 0) {
            float m00 = matrix4f.m00();
            float m01 = matrix4f.m01();
            float m02 = matrix4f.m02();
            float m10 = matrix4f.m10();
            float m11 = matrix4f.m11();
            float m12 = matrix4f.m12();
            float m20 = matrix4f.m20();
            float m21 = matrix4f.m21();
            float m22 = matrix4f.m22();
            float m30 = matrix4f.m30();
            float m31 = matrix4f.m31();
            float m32 = matrix4f.m32();
            Vector3f normal = tmpNormal;
            for (int i = 0; i < vertexCount; ++i) {
                int offset = i * 8;
                float x = quadData[offset];
                float y = quadData[offset + 1];
                float z = quadData[offset + 2];
                entry.method_56820(quadData[offset + 3], quadData[offset + 4], quadData[offset + 5], normal);
                // Each output coordinate is an fma chain over one matrix row, e.g. x' = m00·x +
                // m10·y + m20·z + m30, so with m00 = 2, m30 = 1 and vertex (1, 0, 0) the result is
                // x' = 3; the fourth row is never read, so no perspective divide happens.
                consumer.method_23919(org.joml.Math.fma(m00, x, org.joml.Math.fma(m10, y, org.joml.Math.fma(m20, z, m30))), org.joml.Math.fma(m01, x, org.joml.Math.fma(m11, y, org.joml.Math.fma(m21, z, m31))), org.joml.Math.fma(m02, x, org.joml.Math.fma(m12, y, org.joml.Math.fma(m22, z, m32))), quadColors[i], quadData[offset + 6], quadData[offset + 7], overlay, light, normal.x, normal.y, normal.z);
            }
        } else {
            for (int i = 0; i < vertexCount; ++i) {
                int offset = i * 8;
                consumer.method_56824(entry, quadData[offset], quadData[offset + 1], quadData[offset + 2]).method_39415(quadColors[i]).method_22913(quadData[offset + 6], quadData[offset + 7]).method_22922(overlay).method_60803(light).method_60831(entry, quadData[offset + 3], quadData[offset + 4], quadData[offset + 5]);
            }
        }
        int lineCount = geometryBatch.getLineCount();
        // Without sprites the method returns here, before the camera rotation is fetched.
        if (lineCount == 0) {
            return;
        }
        // sprites: 10 floats each (center x, y, z, half width, half height, rotation, u0, v0, u1, v1)
        float[] lineData = geometryBatch.getLineData();
        int[] lineColors = geometryBatch.getLineColors();
        Vector3f position = tmpPosition;
        Vector3f right = axisX.set(1.0f, 0.0f, 0.0f);
        // Without faceCamera the basis stays right +X, up −Y, forward +Z; with it, up starts at +Y
        // and all three axes are then rotated by the quaternion below.
        Vector3f up = axisY.set(0.0f, faceCamera ? 1.0f : -1.0f, 0.0f);
        Vector3f forward = axisZ.set(0.0f, 0.0f, 1.0f);
        if (faceCamera) {
            Quaternionf quaternionf = class_310.method_1551().field_1773.method_19418().method_23767();
            quaternionf.transform(right);
            quaternionf.transform(up);
            quaternionf.transform(forward);
        }
        // Length of the matrix's first column, applied to the half sizes because the corners are
        // built after the center has already been transformed; a matrix scaling by 2 turns a half
        // width of 0.5 into 1.0.
        float scale = MathUtil.sqrtF(matrix4f.m00() * matrix4f.m00() + matrix4f.m01() * matrix4f.m01() + matrix4f.m02() * matrix4f.m02());
        for (int i = 0; i < lineCount; ++i) {
            float centerX = lineData[i * 10];
            float centerY = lineData[i * 10 + 1];
            float centerZ = lineData[i * 10 + 2];
            position.set(centerX, centerY, centerZ);
            matrix4f.transformPosition(position);
            // skip sprites too close to the camera
            if (faceCamera && position.lengthSquared() < CULL_DISTANCE_SQUARED) continue;
            float halfWidth = lineData[i * 10 + 3] * scale;
            float halfHeight = lineData[i * 10 + 4] * scale;
            float rotation = lineData[i * 10 + 5];
            float cos = MathUtil.cosF(rotation);
            float sin = MathUtil.sinF(rotation);
            // With cos = 1 and sin = 0 the width and height vectors are right·halfWidth and
            // up·halfHeight; with cos = 0 and sin = 1 they become up·halfWidth and
            // −right·halfHeight, so both turn by the same angle and stay perpendicular.
            float widthX = right.x * cos * halfWidth + up.x * sin * halfWidth;
            float widthY = right.y * cos * halfWidth + up.y * sin * halfWidth;
            float widthZ = right.z * cos * halfWidth + up.z * sin * halfWidth;
            float heightX = up.x * cos * halfHeight - right.x * sin * halfHeight;
            float heightY = up.y * cos * halfHeight - right.y * sin * halfHeight;
            float heightZ = up.z * cos * halfHeight - right.z * sin * halfHeight;
            float u0 = lineData[i * 10 + 6];
            float v0 = lineData[i * 10 + 7];
            float u1 = lineData[i * 10 + 8];
            float v1 = lineData[i * 10 + 9];
            int color = lineColors[i];
            // Corners run from center − width − height round to center − width + height, with v1
            // on the first two and v0 on the last two; all four use forward as the normal.
            MeshRenderer.emitVertex(consumer, directVertices, position.x - widthX - heightX, position.y - widthY - heightY, position.z - widthZ - heightZ, u0, v1, color, overlay, light, forward);
            MeshRenderer.emitVertex(consumer, directVertices, position.x + widthX - heightX, position.y + widthY - heightY, position.z + widthZ - heightZ, u1, v1, color, overlay, light, forward);
            MeshRenderer.emitVertex(consumer, directVertices, position.x + widthX + heightX, position.y + widthY + heightY, position.z + widthZ + heightZ, u1, v0, color, overlay, light, forward);
            MeshRenderer.emitVertex(consumer, directVertices, position.x - widthX + heightX, position.y - widthY + heightY, position.z - widthZ + heightZ, u0, v0, color, overlay, light, forward);
        }
    }

    public static void renderMeshNormals(GeometryBatch geometryBatch, class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, boolean faceCamera) {
        MeshRenderer.renderMesh(geometryBatch, entry, consumer, light, overlay, faceCamera, true);
    }

    public static void renderMeshDefault(GeometryBatch geometryBatch, class_4587.class_4665 entry, class_4588 consumer, int light, int overlay) {
        // faceCamera follows RenderSuppressor.isActive() at the moment of the call.
        MeshRenderer.renderMesh(geometryBatch, entry, consumer, light, overlay, RenderSuppressor.isActive(), true);
    }

    /**
     * Corner positions arrive already transformed, so neither branch passes the pose entry.
     */
    private static void emitVertex(class_4588 consumer, boolean directVertices, float x, float y, float z, float u, float v, int color, int overlay, int light, Vector3f normal) {
        if (directVertices) {
            consumer.method_23919(x, y, z, color, u, v, overlay, light, normal.x, normal.y, normal.z);
        } else {
            consumer.method_22912(x, y, z).method_39415(color).method_22913(u, v).method_22922(overlay).method_60803(light).method_22914(normal.x, normal.y, normal.z);
        }
    }
}
