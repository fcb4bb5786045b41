package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

/**
 * A rounded rectangle with per-corner colours and no border, emitted through {@link QuadRenderer}.
 *
 * @param radius         corner radii
 * @param color          corner colours
 * @param smoothness     edge antialias feather width
 */
@Environment(EnvType.CLIENT)
public record RoundedGlowQuad(Dimensions size, CornerRadius radius, Palette color,
                              float smoothness) implements VertexEmitter {

	@Override
	public void emitVertex(Matrix4f m4f, float dx, float dy, float z) {
		float h = size.getHeight();
		float w = size.getWidth();
		VertexWriter c = QuadRenderer.beginQuad(w, h)
				.radius(radius.topLeft(), radius.topRight(), radius.bottomRight(), radius.bottomLeft())
				.params(smoothness, 0, 0, 0);

		// Corners go top-left, bottom-left, bottom-right, top-right, each with its own colour. The
		// shader receives the size through beginQuad.
		c.method_22918(m4f, dx, dy, z).method_39415(color.topLeft());
		c.method_22918(m4f, dx, dy + h, z).method_39415(color.bottomLeft());
		c.method_22918(m4f, dx + w, dy + h, z).method_39415(color.bottomRight());
		c.method_22918(m4f, dx + w, dy, z).method_39415(color.topRight());

		QuadRenderer.draw(RenderPipelines.rectanglePipeline);
	}

	/** Emits a degenerate quad from (x1, y1, z1) to (x2, y2, z2) with the rectangle shader. */
	public void drawQuad(Matrix4f m4f, float x1, float y1, float z1, float x2, float y2, float z2) {
		VertexWriter c = QuadRenderer.beginQuad(size.getWidth(), size.getHeight())
				.radius(radius.topLeft(), radius.topRight(), radius.bottomRight(), radius.bottomLeft())
				.params(smoothness, 0, 0, 0);

		// Each endpoint is emitted twice, so the four vertices cover only the line between the two
		// points. Only the top-left and bottom-left colours are used.
		c.method_22918(m4f, x1, y1, z1).method_39415(color.topLeft());
		c.method_22918(m4f, x2, y2, z2).method_39415(color.bottomLeft());
		c.method_22918(m4f, x2, y2, z2).method_39415(color.bottomLeft());
		c.method_22918(m4f, x1, y1, z1).method_39415(color.topLeft());

		QuadRenderer.draw(RenderPipelines.rectanglePipeline);
	}
}
