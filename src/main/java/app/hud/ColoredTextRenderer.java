package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class ColoredTextRenderer implements KeyListener {
    /**
     * getColors returns this array itself, so callers fill it in place.
     */
    private int[] colors = new int[2500];

    public void reset() {

    }

    public int[] getColors() {
        return this.colors;
    }

    public final void drawText(Matrix4f matrix, BitmapFont font, String text, int x, int y, float size) {
        int index = 0;
        char[] characters = text.toCharArray();

        for (char character : characters) {
            WidgetFactory.createSlider().setIcon(font).setText(String.valueOf(character))
                    .setColor(new Color(this.colors[(index * 4) % this.colors.length])).setWidth(size).setHeight(0.05f)
                    .build().render(matrix, x + index, y);

            // Advances by the glyph width plus 0.7, truncated, so a width of 5.5 moves 6. The same
            // offset picks the color at four times its value, wrapping around the end of the array.
            index = (int) (index + font.getStringWidth(String.valueOf(character), size) + 0.7f);
        }
    }
}
