/*
 * Stateless coordinate math over BitmapFont metrics, where each method combines string width,
 * height or baseline offset with a given position.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pure helper for positioning text relative to a box.
 */
@Environment(value=EnvType.CLIENT)
public final class TextLayout {

    /**
     * With position 10, size 100 and text width 40, this gives 10 + 30 = 40.
     */
    public static float centerX(BitmapFont textMetrics, String string, float scale, float position, float size) {
        return position + (size - textMetrics.getWidth(string, scale)) / 2f;
    }

    /**
     * Shifts the position so the second string's baseline offset plus height ends level with the
     * first string's.
     */
    public static float alignRight(BitmapFont textMetrics, String string, float scale, String string2, float scale2, float position) {
        return position + textMetrics.getBaselineOffset(string, scale) + textMetrics.getHeight(string, scale)
                - textMetrics.getBaselineOffset(string2, scale2) - textMetrics.getHeight(string2, scale2);
    }

    public static float alignLeft(BitmapFont textMetrics, String string, float scale, float position) {
        return position - textMetrics.getWidth(string, scale);
    }

    /**
     * Subtracting the baseline offset centres the measured glyph height rather than the baseline.
     */
    public static float centerY(BitmapFont textMetrics, String string, float scale, float position, float size) {
        return position + (size - textMetrics.getHeight(string, scale)) / 2f
                - textMetrics.getBaselineOffset(string, scale);
    }

    private TextLayout() {
    }
}
