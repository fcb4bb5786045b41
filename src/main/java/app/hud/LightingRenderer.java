/*
 * Lights and emits triangle meshes into a vertex consumer for on-screen display. setup must run
 * first: it stores the consumer, material, side mode and a 4x4 matrix. renderMesh then rotates,
 * scales and places the mesh vertices into reused scratch arrays. It lights each vertex (smooth
 * meshes) or each face from a direction derived from the mesh centre, and culls faces turned away
 * from the origin unless the material is GLASS. emitVertex applies the stored matrix to each
 * vertex and hands its position and packed ARGB colour to the consumer.
 */
package app.hud;

import net.minecraft.class_4588;

import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public final class LightingRenderer {
    /**
     * Picks the lighting formula used in shadeColor; GLASS also makes renderMesh keep back faces
     * and gives vertices a computed alpha instead of 255.
     */
    public enum Material {
        GLOSSY("Глянец"),
        MATTE("Матовый"),
        NEON("Неон"),
        GLASS("Стекло");

        private final String label;

        Material(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public boolean isGlass() {
            return this == GLASS;
        }
    }

    /**
     * Holds the consumer, material and matrix from the last setup call; renderMesh reads them, so
     * they must be set before it runs.
     */
    private class_4588 vertexConsumer;
    private Material material = Material.GLOSSY;
    private boolean doubleSided;
    private boolean identity;
    /**
     * Matrix entries follow JOML naming, column then row, and only the first three rows are kept
     * because emitVertex drops the w coordinate.
     */
    private float matrixM00;
    private float matrixM10;
    private float matrixM20;
    private float matrixM30;
    private float matrixM01;
    private float matrixM11;
    private float matrixM21;
    private float matrixM31;
    private float matrixM02;
    private float matrixM12;
    private float matrixM22;
    private float matrixM32;
    /**
     * Unit light direction, rebuilt by each renderMesh call as the direction from the mesh centre
     * back toward the origin.
     */
    private float lightX;
    private float lightY;
    private float lightZ;
    /**
     * Normalised sum of the light direction and the fixed bias vector, used as the highlight axis
     * in specular.
     */
    private float halfX;
    private float halfY;
    private float halfZ;
    /**
     * Channels of the input colour as floats in 0 to 255.
     */
    private float baseR;
    private float baseG;
    private float baseB;
    private float glassStrength;
    /**
     * Scratch buffers indexed by vertex number, reused across calls and replaced by ensureCapacity
     * when a mesh has more vertices.
     */
    private float[] transformedX = new float[64];
    private float[] transformedY = new float[64];
    private float[] transformedZ = new float[64];
    private int[] frontColors = new int[64];
    private int[] backColors = new int[64];

    /**
     * Fixed fill direction with length about 0.998, so for unit normals fill lands in roughly 0 to
     * 1.
     */
    private static final float biasX = 0.32f;
    private static final float biasY = 0.9f;
    private static final float biasZ = 0.29f;

    public final void setup(class_4588 vertexConsumer, Matrix4fc matrix4fc, Material material, boolean doubleSided) {
        this.vertexConsumer = vertexConsumer;
        this.material = material;
        this.doubleSided = doubleSided;
        // property bit 4 marks an identity matrix, so vertices can pass through untransformed
        this.identity = (matrix4fc.properties() & 4) != 0;
        this.matrixM00 = matrix4fc.m00();
        this.matrixM10 = matrix4fc.m10();
        this.matrixM20 = matrix4fc.m20();
        this.matrixM30 = matrix4fc.m30();
        this.matrixM01 = matrix4fc.m01();
        this.matrixM11 = matrix4fc.m11();
        this.matrixM21 = matrix4fc.m21();
        this.matrixM31 = matrix4fc.m31();
        this.matrixM02 = matrix4fc.m02();
        this.matrixM12 = matrix4fc.m12();
        this.matrixM22 = matrix4fc.m22();
        this.matrixM32 = matrix4fc.m32();
    }

    /**
     * Returns a packed ARGB colour for a normal that should be unit length; diffuse is clamped at
     * zero, so surfaces facing away from the light only get fill.
     */
    private int shadeColor(float nx, float ny, float nz) {
        float diffuse = nx * this.lightX + ny * this.lightY + nz * this.lightZ;
        if (diffuse < 0f) {
            diffuse = 0f;
        }
        float fill = 0.5f + 0.5f * (nx * biasX + ny * biasY + nz * biasZ);

        float brightness;
        float shine;
        int alpha = 255;
        switch (this.material) {
            // Brightness can reach 1.08 here (and 1.06 in the default branch); blendChannel clamps
            // any overshoot to 255.
            case MATTE -> {
                brightness = 0.4f + 0.28f * diffuse + 0.4f * fill;
                shine = 0f;
            }
            case NEON -> {
                brightness = 0.8f + 0.2f * fill;
                float highlight = diffuse * diffuse;
                shine = 0.55f * highlight * highlight;
            }
            case GLASS -> {
                float specular = specular(nx, ny, nz);
                brightness = 0.62f + 0.38f * fill;
                shine = 0.85f * specular;
                float grazing = 1f - diffuse;
                // Alpha grows toward edge-on and highlighted surfaces; with strength 1, diffuse 1
                // and no specular it is 0.16*255+0.5, giving 41, while diffuse 0 gives 0.68,
                // giving 173.
                float alphaValue = this.glassStrength * (0.16f + 0.52f * grazing * grazing + 0.70f * specular);
                alpha = alphaValue >= 1f ? 255 : (int) (alphaValue * 255f + 0.5f);
            }
            default -> {
                brightness = 0.36f + 0.4f * diffuse + 0.3f * fill;
                float specular = specular(nx, ny, nz);
                shine = 0.9f * specular;
            }
        }

        // Each channel is scaled by brightness, then pushed toward white by shine.
        int r = blendChannel(this.baseR * brightness, shine);
        int g = blendChannel(this.baseG * brightness, shine);
        int b = blendChannel(this.baseB * brightness, shine);
        return alpha << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Returns the half-vector dot raised to the 24th power by repeated squaring and a cube, zero
     * when the normal faces away; a dot of 0.9 gives about 0.08.
     */
    private float specular(float nx, float ny, float nz) {
        float d = nx * this.halfX + ny * this.halfY + nz * this.halfZ;
        if (d <= 0f) {
            return 0f;
        }
        float p2 = d * d;
        float p4 = p2 * p2;
        float p8 = p4 * p4;
        return p8 * p8 * p8;
    }

    /**
     * Blends base toward 255 by amount and truncates; base 100 with amount 0.5 gives 177.5, so
     * 177.
     */
    private static int blendChannel(float base, float amount) {
        float result = base + (255f - base) * amount;
        if (result >= 255f) {
            return 255;
        }
        if (result <= 0f) {
            return 0;
        }
        return (int) result;
    }

    /**
     * With no identity flag, the point is multiplied by the stored matrix as (x, y, z, 1) before
     * being passed to method_22912, and the colour goes to method_39415.
     */
    private void emitVertex(class_4588 consumer, float x, float y, float z, int color) {
        if (this.identity) {
            consumer.method_22912(x, y, z).method_39415(color);
        } else {
            consumer.method_22912(
                    this.matrixM00 * x + this.matrixM10 * y + this.matrixM20 * z + this.matrixM30,
                    this.matrixM01 * x + this.matrixM11 * y + this.matrixM21 * z + this.matrixM31,
                    this.matrixM02 * x + this.matrixM12 * y + this.matrixM22 * z + this.matrixM32
            ).method_39415(color);
        }
    }

    /**
     * New arrays are at least double the old length, for example 64 growing to 128 when 100 are
     * needed; contents are not copied, and renderMesh calls this before writing any entry.
     */
    private void ensureCapacity(int capacity) {
        int n = Math.max(capacity, this.transformedX.length * 2);
        this.transformedX = new float[n];
        this.transformedY = new float[n];
        this.transformedZ = new float[n];
        this.frontColors = new int[n];
        this.backColors = new int[n];
    }

    /**
     * Mesh arrays use three floats or ints per entry: vertices and vertexNormals per vertex,
     * indices and faceNormals per triangle.
     */
    public final void renderMesh(TriangleMesh mesh, float cx, float cy, float cz, float size, Quaternionfc orientation, int color, float glassAlpha) {
        float dist;
        // A near-zero size, or a centre within 1e-4 of the origin, leaves no usable light
        // direction, so nothing is drawn.
        if (size <= 1.0E-4f || (dist = (float) Math.sqrt(cx * cx + cy * cy + cz * cz)) < 1.0E-4f) {
            return;
        }
        this.lightX = -cx / dist;
        this.lightY = -cy / dist;
        this.lightZ = -cz / dist;
        float hx = this.lightX + biasX;
        float hy = this.lightY + biasY;
        float hz = this.lightZ + biasZ;
        float hl = (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
        // Guards the division below when the light direction is nearly opposite the bias vector.
        if (hl < 1.0E-4f) {
            hl = 1f;
        }
        this.halfX = hx / hl;
        this.halfY = hy / hl;
        this.halfZ = hz / hl;
        this.baseR = (color >> 16 & 0xFF);
        this.baseG = (color >> 8 & 0xFF);
        this.baseB = (color & 0xFF);
        this.glassStrength = glassAlpha;

        float qx = orientation.x();
        float qy = orientation.y();
        float qz = orientation.z();
        float qw = orientation.w();
        // Rotation matrix of the quaternion, correct when the quaternion has unit length; it turns
        // both positions and normals.
        float r00 = 1f - 2f * (qy * qy + qz * qz);
        float r01 = 2f * (qx * qy - qw * qz);
        float r02 = 2f * (qx * qz + qw * qy);
        float r10 = 2f * (qx * qy + qw * qz);
        float r11 = 1f - 2f * (qx * qx + qz * qz);
        float r12 = 2f * (qy * qz - qw * qx);
        float r20 = 2f * (qx * qz - qw * qy);
        float r21 = 2f * (qy * qz + qw * qx);
        float r22 = 1f - 2f * (qx * qx + qy * qy);

        int vertexCount = mesh.vertexCount;
        if (this.transformedX.length < vertexCount) {
            ensureCapacity(vertexCount);
        }
        float[] tx = this.transformedX;
        float[] ty = this.transformedY;
        float[] tz = this.transformedZ;
        float[] vertices = mesh.vertices;
        int v = 0;
        int vi = 0;
        // Each vertex is rotated, scaled by size and moved to the centre, in that order.
        while (v < vertexCount) {
            float vx = vertices[vi];
            float vy = vertices[vi + 1];
            float vz = vertices[vi + 2];
            tx[v] = cx + size * (r00 * vx + r01 * vy + r02 * vz);
            ty[v] = cy + size * (r10 * vx + r11 * vy + r12 * vz);
            tz[v] = cz + size * (r20 * vx + r21 * vy + r22 * vz);
            v++;
            vi += 3;
        }

        boolean perVertex = this.material.isGlass();
        boolean smooth = mesh.smoothNormals;
        int[] frontColors = this.frontColors;
        int[] backColors = this.backColors;
        // Smooth meshes are lit once per vertex; back colours are filled only for GLASS, since
        // other materials skip back faces before reading them.
        if (smooth) {
            float[] vertexNormals = mesh.vertexNormals;
            int i = 0;
            int ni = 0;
            while (i < vertexCount) {
                float nx = vertexNormals[ni];
                float ny = vertexNormals[ni + 1];
                float nz = vertexNormals[ni + 2];
                float rnx = r00 * nx + r01 * ny + r02 * nz;
                float rny = r10 * nx + r11 * ny + r12 * nz;
                float rnz = r20 * nx + r21 * ny + r22 * nz;
                frontColors[i] = shadeColor(rnx, rny, rnz);
                if (perVertex) {
                    backColors[i] = shadeColor(-rnx, -rny, -rnz);
                }
                i++;
                ni += 3;
            }
        }

        class_4588 consumer = this.vertexConsumer;
        boolean doubleSided = this.doubleSided;
        int[] indices = mesh.indices;
        float[] faceNormals = mesh.faceNormals;
        int triangleCount = mesh.triangleCount;
        for (int t = 0; t < triangleCount; t++) {
            int base = t * 3;
            int ia = indices[base];
            int ib = indices[base + 1];
            int ic = indices[base + 2];

            float nx = faceNormals[base];
            float ny = faceNormals[base + 1];
            float nz = faceNormals[base + 2];
            float rnx = r00 * nx + r01 * ny + r02 * nz;
            float rny = r10 * nx + r11 * ny + r12 * nz;
            float rnz = r20 * nx + r21 * ny + r22 * nz;

            float avx = tx[ia];
            float avy = ty[ia];
            float avz = tz[ia];
            // A face is front-facing when its rotated normal points back toward the origin, tested
            // against its first vertex.
            boolean front = rnx * avx + rny * avy + rnz * avz < 0f;

            if (!perVertex && !front) {
                continue;
            }

            int ca;
            int cb;
            int cc;
            if (smooth) {
                int[] source = front ? frontColors : backColors;
                ca = source[ia];
                cb = source[ib];
                cc = source[ic];
            } else {
                // Flat meshes light the whole face with one colour, using the flipped normal for a
                // kept back face.
                if (front) {
                    ca = shadeColor(rnx, rny, rnz);
                } else {
                    ca = shadeColor(-rnx, -rny, -rnz);
                }
                cb = ca;
                cc = ca;
            }

            emitVertex(consumer, tx[ia], ty[ia], tz[ia], ca);
            emitVertex(consumer, tx[ib], ty[ib], tz[ib], cb);
            emitVertex(consumer, tx[ic], ty[ic], tz[ic], cc);
            if (doubleSided) {
                // repeat the last vertex so the triangle fills a four-vertex primitive
                emitVertex(consumer, tx[ic], ty[ic], tz[ic], cc);
            }
        }
    }
}
