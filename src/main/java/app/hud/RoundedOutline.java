/*
 * Draws a rounded-corner border as one quad. emitVertex starts a QuadRenderer quad of the stored
 * size, passes the four corner radii and the smoothness and thickness parameters, emits four
 * corners with their own Palette colours, then draws with the border pipeline.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public record RoundedOutline(Dimensions size, CornerRadius radius, Palette color, float thickness, float internalSmoothness, float externalSmoothness) implements VertexEmitter {
    @Override
    public void emitVertex(Matrix4f matrix, float x, float y, float z) {
        float width = this.size.getWidth();
        float height = this.size.getHeight();
        var quad = QuadRenderer.beginQuad(width, height)
                .radius(this.radius.getTopLeft(), this.radius.getTopRight(), this.radius.getBottomRight(), this.radius.getBottomLeft())
                .params(this.internalSmoothness, this.externalSmoothness, this.thickness, 0);
        // The vertices go (x,y), (x,y+height), (x+width,y+height), (x+width,y) with color1 to
        // color4, an order that differs from the top-left, top-right, bottom-right, bottom-left
        // order of the radii.
        quad.method_22918(matrix, x, y, z).method_39415(this.color.color1());
        quad.method_22918(matrix, x, y + height, z).method_39415(this.color.color2());
        quad.method_22918(matrix, x + width, y + height, z).method_39415(this.color.color3());
        quad.method_22918(matrix, x + width, y, z).method_39415(this.color.color4());
        QuadRenderer.draw(RenderPipelines.borderPipeline);
    }
}
