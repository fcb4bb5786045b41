/*
 * Draws one line of MSDF text. emitVertex opens a quad batch that carries the font's distance
 * range, corner radius, outline width, padding and outline colour. It then lets the font write the
 * glyph quads and submits them with the outline or the plain pipeline.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

/**
 * One line of MSDF text built by NotificationBuilder: the glyph quads go through QuadRenderer on the
 * msdf_font pipeline (the outline variant when an outline width is set).
 */
@Environment(EnvType.CLIENT)
public record Notification(BitmapFont font, String text, float size, float spacing, int color, float radius,
                           float padding, int outlineColor, float outlineWidth, boolean animated,
                           boolean durationSet, double duration) implements VertexEmitter {
    @Override
    public void emitVertex(Matrix4f matrix, float x, float y, float z) {
        // A missing font, missing text or empty text draws nothing.
        if (this.font == null || this.text == null || this.text.isEmpty()) {
            return;
        }
        // The distance range is taken as a fraction of the atlas size and then scaled by the text
        // size. For example, range 4 on a 256 atlas gives 0.015625. A zero-size atlas gives 0
        // instead of dividing by zero.
        float range = this.font.getAtlas().size() > 0f ? this.font.getAtlas().range() / this.font.getAtlas().size() : 0f;
        VertexWriter writer = QuadRenderer.beginQuad(0f, 0f)
                .params(range * this.size, this.radius, this.outlineWidth, this.padding).extra(this.outlineColor);
        // The text starts inside the padding and is shifted down by the font's baseline offset.
        this.font.draw(matrix, writer, this.text, this.size, this.spacing, 0f, x + this.padding,
                y + this.padding + this.font.getBaselineOffset(this.text, this.size), z, this.color, this.animated, false, x);
        QuadRenderer.drawTextured(this.outlineWidth > 0f ? RenderPipelines.msdfFontOutlinePipeline : RenderPipelines.msdfFontPipeline,
                this.font.getTextureView(), false);
    }
}
