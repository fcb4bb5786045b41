// Stand-in for the game's class_4588 (VertexConsumer); not served, so written here from the mod's calls and VertexWriter's overrides.
package net.minecraft;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

public interface class_4588 {
    /** vertex */
    class_4588 method_22912(float x, float y, float z);

    /** color (0..255 each) */
    class_4588 method_1336(int r, int g, int b, int a);

    /** color (argb) */
    class_4588 method_39415(int argb);

    /** texture */
    class_4588 method_22913(float u, float v);

    /** overlay */
    class_4588 method_60796(int u, int v);

    /** light */
    class_4588 method_22921(int u, int v);

    /** normal */
    class_4588 method_22914(float x, float y, float z);

    /** line width */
    class_4588 method_75298(float width);

    /** vertex through a matrix */
    default class_4588 method_22918(Matrix4fc matrix, float x, float y, float z) {
        Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
        return this.method_22912(v.x, v.y, v.z);
    }

    /** vertex through a pose entry */
    default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
        return this.method_22918(pose.method_23761(), x, y, z);
    }

    /** color (0..1 each) */
    default class_4588 method_22915(float r, float g, float b, float a) {
        return this.method_1336((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    /** overlay (packed) */
    default class_4588 method_22922(int overlay) {
        return this.method_60796(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
    }

    /** light (packed) */
    default class_4588 method_60803(int light) {
        return this.method_22921(light & 0xFFFF, light >> 16 & 0xFFFF);
    }

    /** normal through a pose entry */
    default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
        Vector3f n = pose.method_23762().transform(x, y, z, new Vector3f());
        return this.method_22914(n.x, n.y, n.z);
    }

    /** vertex through a pose entry */
    default class_4588 method_61032(class_4587.class_4665 pose, Vector3f pos) {
        return this.method_56824(pose, pos.x, pos.y, pos.z);
    }

    /** a whole vertex: position, colour, texture, overlay, light and normal */
    default void method_23919(float x, float y, float z, int argb, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        this.method_22912(x, y, z).method_39415(argb).method_22913(u, v).method_22922(overlay).method_60803(light).method_22914(nx, ny, nz);
    }

    /** quad: a baked quad's vertices, tinted and lit (the stand-in has no vertex data in quads) */
    default void method_22920(class_4587.class_4665 entry, class_777 quad, float[] brightness, float r, float g, float b, float a, int[] light, int overlay) {
    }
}
