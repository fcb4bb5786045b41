/*
 * Draws a texture as two stacked rounded quads with smoothing: an inner one at the given size and
 * an outer one 1.12 times larger, centered on it. Each samples a different region of the same
 * texture, and both share one tint and one corner radius.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class TextureRenderer {
    private static final float OUTER_SCALE = 1.12F;
    private static final float CORNER_U = 0.125F;
    private static final float CORNER_V = 0.125F;
    private static final float CORNER_SIZE = 0.125F;
    private static final float CENTER_U = 0.625F;

    public static void drawTexturedQuad(
            Matrix4f matrix,
            class_2960 texture,
            float x,
            float y,
            float size,
            float alpha
    ) {
        class_1044 glTexture = class_310.method_1551().method_1531().method_4619(texture);
        // alpha is scaled to 0–255, clamped and placed in the top byte over white; 0.5 gives 127,
        // or 0x7FFFFFFF, and 1.5 is clamped to 255.
        Palette color = new Palette(0xFFFFFF | (class_3532.method_15340((int) (alpha * 255.0F), 0, 255) << 24));
        // Both layers use this radius, taken from the inner size.
        float radius = size * 0.12F;
        WidgetFactory.createLabel()
                .setSize(new Dimensions(size, size))
                .setRadius(new CornerRadius(radius))
                .setSmooth(true)
                .setTextureRegion(0.125F, 0.125F, 0.125F, 0.125F, glTexture)
                .setTint(color)
                .build()
                .emitFlatVertex(matrix, x, y);
        // Второй слой чуть крупнее и центрирован относительно первого.
        float outerSize = size * 1.12F;
        // Example: a size of 20 gives an outer size of 22.4 and an offset of 1.2, so the outer
        // quad is drawn at x - 1.2, y - 1.2.
        float offset = (outerSize - size) / 2.0F;
        WidgetFactory.createLabel()
                .setSize(new Dimensions(outerSize, outerSize))
                .setRadius(new CornerRadius(radius))
                .setSmooth(true)
                .setTextureRegion(0.625F, 0.125F, 0.125F, 0.125F, glTexture)
                .setTint(color)
                .build()
                .emitFlatVertex(matrix, x - offset, y - offset);
    }

    private TextureRenderer() {
    }
}
