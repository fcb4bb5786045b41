/*
 * A textured sprite with rounded corners that, when asked for a vertex at a position, writes one
 * textured quad through QuadRenderer and submits it with its own texture and nearest flag.
 */
package app.hud;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

@Environment(value=EnvType.CLIENT)
public record GlowSprite(Dimensions size, CornerRadius radius, Palette color, float smoothness, float u, float v, float texWidth, float texHeight, @Nullable GpuTextureView texture, boolean nearest) implements VertexEmitter
{
    @Override
    public void emitVertex(Matrix4f matrix4f, float x, float y, float z) {
        // Without a texture, nothing is written and no draw is submitted.
        if (this.texture == null) {
            return;
        }
        float width = this.size.getWidth();
        float height = this.size.getHeight();
        // Radii are passed in topLeft, topRight, bottomRight, bottomLeft order. The vertices below
        // go (x, y), (x, y+height), (x+width, y+height), (x+width, y) with color1 to color4 in
        // that order, and their UVs span u..u+texWidth and v..v+texHeight.
        VertexWriter quad = QuadRenderer.beginQuad(width, height).radius(this.radius.topLeft(), this.radius.topRight(), this.radius.bottomRight(), this.radius.bottomLeft()).params(this.smoothness, 0.0f, 0.0f, 0.0f);
        quad.method_22918(matrix4f, x, y, z).method_22913(this.u, this.v).method_39415(this.color.color1());
        quad.method_22918(matrix4f, x, y + height, z).method_22913(this.u, this.v + this.texHeight).method_39415(this.color.color2());
        quad.method_22918(matrix4f, x + width, y + height, z).method_22913(this.u + this.texWidth, this.v + this.texHeight).method_39415(this.color.color3());
        quad.method_22918(matrix4f, x + width, y, z).method_22913(this.u + this.texWidth, this.v).method_39415(this.color.color4());
        // Submission comes only after all four vertices are written.
        QuadRenderer.drawTextured(RenderPipelines.texturePipeline, this.texture, this.nearest);
    }
}
