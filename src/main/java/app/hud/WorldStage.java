/*
 * Draws rounded-rectangle outlines at once: each call builds a RoundedOutline and emits it at the
 * given origin with an identity matrix, and flush and reset do nothing.
 */
package app.hud;

import org.joml.Matrix4f;

/** GuiRenderContext's outline state: a rounded outline of the given thickness. */
public final class WorldStage {
    private static final Matrix4f IDENTITY = new Matrix4f();

    /**
     * radii must hold at least four entries, read in order 0 to 3.
     */
    public void drawRoundedRectRadii(float x, float y, float w, float h, float thickness, float[] radii, int color) {
        new RoundedOutline(new Dimensions(w, h), new CornerRadius(radii[0], radii[1], radii[2], radii[3]), new Palette(color), thickness, 1.0F, 1.0F)
                .emitFlatVertex(IDENTITY, x, y);
    }

    public void flush() {
    }

    public void reset() {
    }
}
