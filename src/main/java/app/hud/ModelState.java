/*
 * Draws a registered texture as a rounded quad tinted by four colours. It builds a GlowSprite and
 * emits its flat vertices at the given position. reset holds nothing to clear.
 */
package app.hud;

import org.joml.Matrix4f;

import net.minecraft.class_2960;
import net.minecraft.class_310;

/** GuiRenderContext's texture state: a textured rounded quad of a registered texture. */
public final class ModelState {
    private static final Matrix4f IDENTITY = new Matrix4f();

    public void drawTextureQuadPlain(class_2960 texture, float x, float y, float w, float h, float u0, float v0, float u1, float v1,
                                     int[] colors, float[] radii, float brightness) {
        // The UV rectangle is passed as origin plus extent. colors and radii must each hold at
        // least four entries.
        new GlowSprite(new Dimensions(w, h), new CornerRadius(radii[0], radii[1], radii[2], radii[3]),
                new Palette(colors[0], colors[1], colors[2], colors[3]), 1.0F, u0, v0, u1 - u0, v1 - v0,
                class_310.method_1551().method_1531().method_4619(texture).method_71659(), false).emitFlatVertex(IDENTITY, x, y);
    }

    public void reset() {
    }
}
