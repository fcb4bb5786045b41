package app.hud;

import org.joml.Matrix4f;

/** The one rounded-rect call the GuiRenderContext states share (gui coordinates, identity pose). */
final class Backdrop {
    private static final Matrix4f IDENTITY = new Matrix4f();

    static void rect(float x, float y, float w, float h, Palette color, float[] radii, float smoothness) {
        new RoundedGlowQuad(new Dimensions(w, h), new CornerRadius(radii[0], radii[1], radii[2], radii[3]), color, smoothness)
                .emitFlatVertex(IDENTITY, x, y);
    }

    private Backdrop() {
    }
}
