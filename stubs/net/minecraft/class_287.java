// Stand-in for the game's class_287 (BufferBuilder); not served. No GPU storage: it counts the vertices a layer receives.
package net.minecraft;

public class class_287 implements class_4588 {
    /** Stand-in: vertices written since the layer was last drawn. */
    public int vertexCount;

    public class_4588 method_22912(float x, float y, float z) {
        this.vertexCount++;
        return this;
    }

    public class_4588 method_1336(int r, int g, int b, int a) {
        return this;
    }

    public class_4588 method_39415(int argb) {
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_60796(int u, int v) {
        return this;
    }

    public class_4588 method_22921(int u, int v) {
        return this;
    }

    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    public class_4588 method_75298(float width) {
        return this;
    }
}
