package app.hud;

import BelriVik.Render.Font.FontData;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/** One renderable glyph: atlas UV rectangle plus its plane size, resolved once from {@link FontData}. */
@Environment(EnvType.CLIENT)
public final class GlyphQuad {

    private final int codepoint;
    private final float advance;
    private final float uvLeft;
    private final float uvTop;
    private final float uvRight;
    private final float uvBottom;
    private final float planeWidth;
    private final float planeHeight;
    private final float planeTop;

    public GlyphQuad(FontData.GlyphData glyph, float atlasWidth, float atlasHeight) {
        this.codepoint = glyph.unicode();
        this.advance = glyph.advance();

        FontData.BoundsData uv = glyph.atlasBounds();

        if (uv != null) {
            this.uvLeft = uv.left() / atlasWidth;
            this.uvRight = uv.right() / atlasWidth;
            // V is flipped by subtracting from 1, so a top edge of 100 in a 512-high atlas becomes
            // V ≈ 0.805.
            this.uvTop = 1.0F - uv.top() / atlasHeight;
            this.uvBottom = 1.0F - uv.bottom() / atlasHeight;
        } else {
            // A glyph with no atlas bounds gets a zero UV rectangle but keeps its advance, so it
            // still moves the pen.
            this.uvLeft = this.uvTop = this.uvRight = this.uvBottom = 0.0F;
        }

        FontData.BoundsData plane = glyph.planeBounds();

        if (plane != null) {
            this.planeWidth = plane.right() - plane.left();
            this.planeHeight = plane.top() - plane.bottom();
            this.planeTop = plane.top();
        } else {
            // Without plane bounds the quad collapses to a point and draws nothing visible.
            this.planeWidth = this.planeHeight = this.planeTop = 0.0F;
        }
    }

    public int getCodepoint() {
        return codepoint;
    }

    /** Top edge of the glyph's plane bounds, in font units. */
    public float getPlaneTop() {
        return planeTop;
    }

    public float getPlaneHeight() {
        return planeHeight;
    }

    public float getScaledAdvance(float scale) {
        return advance * scale;
    }

    /**
     * Emits this glyph's textured quad into {@code consumer}.
     *
     * @param matrix  the pose matrix of the current draw
     * @param vc      vertex consumer accepting POSITION_TEXTURE_COLOR quads
     * @param scale   size of one font unit in pixels
     * @param originX horizontal position of the pen on the quad's left edge
     * @param topPlaneY vertical position of plane coordinate zero; the quad's top sits
     *                {@code getPlaneTop() * scale} above it
     * @param z       constant depth of every vertex
     * @return the scaled horizontal advance
     */
    public float drawQuad(Matrix4f matrix, class_4588 vc, float scale,
                          float originX, float topPlaneY, float z, int color) {
        float qx1 = originX;
        // Screen Y grows downward, so the plane top is subtracted to place the quad's top above
        // topPlaneY.
        float qy1 = topPlaneY - planeTop * scale;
        float qx2 = qx1 + planeWidth * scale;
        float qy2 = qy1 + planeHeight * scale;

        // Vertex order is top-left, bottom-left, bottom-right, top-right, and each UV corner pairs
        // with its position; changing the order alone flips the winding or mirrors the texture.
        vc.method_22918(matrix, qx1, qy1, z).method_22913(uvLeft, uvTop).method_39415(color);
        vc.method_22918(matrix, qx1, qy2, z).method_22913(uvLeft, uvBottom).method_39415(color);
        vc.method_22918(matrix, qx2, qy2, z).method_22913(uvRight, uvBottom).method_39415(color);
        vc.method_22918(matrix, qx2, qy1, z).method_22913(uvRight, uvTop).method_39415(color);

        return advance * scale;
    }
}
