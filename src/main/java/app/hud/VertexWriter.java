/*
 * Vertex consumer that packs each vertex into a custom layout in a QuadRenderer's byte buffer,
 * tracking the x/y bounds of what it writes. It keeps one pending vertex: each position call first
 * flushes the previous one, then resets position, UV and color. Size, radius, params and extra
 * color persist and are copied into every vertex until changed. The caller must call flush after
 * the last vertex, or discard to drop it, since nothing else writes the pending one.
 */
package app.hud;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

import org.joml.Matrix4fc;

@Environment(value=EnvType.CLIENT)
public final class VertexWriter
implements class_4588 {
    private final QuadRenderer backing;
    private float posX;
    private float posY;
    private float posZ;
    /**
     * -1 has every bit set, which is opaque white in ARGB; it is restored for each new vertex.
     */
    private int packedColor = -1;
    private float texU;
    private float texV;
    private boolean hasVertex;
    /**
     * Bounds start at opposite extremes so the first flushed vertex sets both; hasBounds relies on
     * this.
     */
    public float minX = Float.MAX_VALUE;
    public float minY = Float.MAX_VALUE;
    public float maxX = -3.4028235E38f;
    public float maxY = -3.4028235E38f;
    public float sizeWidth;
    public float sizeHeight;
    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomRight;
    public float radiusBottomLeft;
    public float paramX;
    public float paramY;
    public float paramZ;
    public float paramW;
    private float colorRed;
    private float colorGreen;
    private float colorBlue;
    private float colorAlpha;

    public VertexWriter(QuadRenderer backing) {
        this.backing = backing;
    }

    @Override
    public final class_4588 method_22912(float x, float y, float z) {
        this.flush();
        this.hasVertex = true;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.texU = 0.0f;
        this.texV = 0.0f;
        this.packedColor = -1;
        return this;
    }

    @Override
    public final class_4588 method_22918(Matrix4fc matrix, float x, float y, float z) {
        // Applies the matrix's affine part (column-major, translation in m30..m32) before starting
        // the vertex; no w is computed.
        float worldX = matrix.m00() * x + matrix.m10() * y + matrix.m20() * z + matrix.m30();
        float worldY = matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31();
        float worldZ = matrix.m02() * x + matrix.m12() * y + matrix.m22() * z + matrix.m32();
        return this.method_22912(worldX, worldY, worldZ);
    }

    @Override
    public final class_4588 method_22914(float r, float g, float b) {
        return this;
    }

    @Override
    public final class_4588 method_1336(int r, int g, int b, int alpha) {
        // Channels are expected in 0..255; larger values would spill into neighbouring bytes.
        this.packedColor = alpha << 24 | r << 16 | g << 8 | b;
        return this;
    }

    @Override
    public final class_4588 method_39415(int color) {
        this.packedColor = color;
        return this;
    }

    public final class_4588 method_60796(int u, int v) {
        return this;
    }

    public final class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public final class_4588 method_22913(float u, float v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    @Override
    public final class_4588 method_75298(float width) {
        return this;
    }

    public final VertexWriter size(float width, float height) {
        this.sizeWidth = width;
        this.sizeHeight = height;
        return this;
    }

    public final VertexWriter radius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.radiusTopLeft = topLeft;
        this.radiusTopRight = topRight;
        this.radiusBottomRight = bottomRight;
        this.radiusBottomLeft = bottomLeft;
        return this;
    }

    public final VertexWriter params(float p0, float p1, float p2, float p3) {
        this.paramX = p0;
        this.paramY = p1;
        this.paramZ = p2;
        this.paramW = p3;
        return this;
    }

    public final VertexWriter extra(int color) {
        // Unpacks an ARGB int into 0..1 floats; e.g. 0x80FF0000 gives red 1.0, green and blue 0,
        // alpha about 0.502.
        this.colorRed = (float) (color >> 16 & 255) / 255.0f;
        this.colorGreen = (float) (color >> 8 & 255) / 255.0f;
        this.colorBlue = (float) (color & 255) / 255.0f;
        this.colorAlpha = (float) (color >>> 24 & 255) / 255.0f;
        return this;
    }

    public final void resetBounds() {
        this.minX = Float.MAX_VALUE;
        this.minY = Float.MAX_VALUE;
        this.maxX = -3.4028235E38f;
        this.maxY = -3.4028235E38f;
    }

    public final boolean hasBounds() {
        // True once a vertex has been flushed since the last reset, because only then can maxX
        // reach minX.
        return this.maxX >= this.minX;
    }

    public final void discard() {
        // Drops the pending vertex without touching bounds or the buffer.
        this.hasVertex = false;
    }

    public final void flush() {
        if (!this.hasVertex) {
            return;
        }
        this.hasVertex = false;
        if (this.posX < this.minX) this.minX = this.posX;
        if (this.posX > this.maxX) this.maxX = this.posX;
        if (this.posY < this.minY) this.minY = this.posY;
        if (this.posY > this.maxY) this.maxY = this.posY;
        ByteBuffer buf = this.backing.growVertexBuffer();
        int pos = buf.position();
        buf.putFloat(pos, this.posX).putFloat(pos + 4, this.posY).putFloat(pos + 8, this.posZ);
        // Color bytes are written in R, G, B, A order from the ARGB int.
        buf.put(pos + 12, (byte) (this.packedColor >> 16 & 255));
        buf.put(pos + 13, (byte) (this.packedColor >> 8 & 255));
        buf.put(pos + 14, (byte) (this.packedColor & 255));
        buf.put(pos + 15, (byte) (this.packedColor >>> 24 & 255));
        buf.putFloat(pos + 16, this.texU).putFloat(pos + 20, this.texV);
        // Offsets 24 to 76 carry the per-shape attributes, identical for all vertices until their
        // setters are called again.
        buf.putFloat(pos + 24, this.sizeWidth).putFloat(pos + 28, this.sizeHeight);
        buf.putFloat(pos + 32, this.radiusTopLeft).putFloat(pos + 36, this.radiusTopRight)
           .putFloat(pos + 40, this.radiusBottomRight).putFloat(pos + 44, this.radiusBottomLeft);
        buf.putFloat(pos + 48, this.paramX).putFloat(pos + 52, this.paramY)
           .putFloat(pos + 56, this.paramZ).putFloat(pos + 60, this.paramW);
        buf.putFloat(pos + 64, this.colorRed).putFloat(pos + 68, this.colorGreen)
           .putFloat(pos + 72, this.colorBlue).putFloat(pos + 76, this.colorAlpha);
        // The absolute puts leave the buffer position unchanged, so it is advanced here by
        // VertexFormats.vertexSize before the vertex is counted.
        buf.position(pos + VertexFormats.vertexSize);
        this.backing.countVertex();
    }
}
