/*
 * Draws one blurred, rounded rectangle with a four-colour gradient by building a quad through
 * QuadRenderer and submitting it with the blur pipeline; in cheap mode nothing is drawn.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public record GlowBox(Dimensions size, CornerRadius radius, Palette color, float smoothness, float blurRadius) implements VertexEmitter {

    @Override
    public void emitVertex(Matrix4f matrix, float x, float y, float z) {
        if (QuadRenderer.isCheapMode()) {
            return;
        }
        float width = size.getWidth();
        float height = size.getHeight();

        float level = BlurChain.levelForScale(blurRadius);
        // Only the fractional part of the blur level is passed on, so a level of 2.25 gives a
        // blend of 0.25.
        float blend = level - (float) Math.floor(level);

        VertexWriter builder = QuadRenderer.beginQuad(width, height)
                .radius(radius.topLeft(), radius.topRight(), radius.bottomRight(), radius.bottomLeft())
                .params(smoothness, blurRadius, blend, 0f);

        // Corners go top-left, bottom-left, bottom-right, top-right, and take color1 to color4 in
        // that order.
        builder.method_22918(matrix, x, y, z).method_39415(color.color1());
        builder.method_22918(matrix, x, y + height, z).method_39415(color.color2());
        builder.method_22918(matrix, x + width, y + height, z).method_39415(color.color3());
        builder.method_22918(matrix, x + width, y, z).method_39415(color.color4());

        QuadRenderer.drawBlurred(RenderPipelines.blurPipeline);
    }
}
