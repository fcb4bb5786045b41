package app.hud;

import java.awt.Color;

/**
 * The palette gradient-filled text reads per glyph: the theme colour fading to white and back,
 * rebuilt when the theme colour changes.
 */
public final class GradientText {
    private static final int SIZE = 4096;
    private static final int PERIOD = 512;
    private final int[] gradientColors = new int[SIZE];
    private int builtFor;

    public int[] getGradientColors() {
        int accent = Client.instance.getThemeManager().getTheme().getAccentColor().getRGB();
        if (accent != this.builtFor || this.gradientColors[0] == 0) {
            Color c = new Color(accent);
            for (int i = 0; i < SIZE; i++) {
                float t = 1.0f - Math.abs((i % PERIOD) / (PERIOD / 2.0f) - 1.0f);
                int r = Math.round(c.getRed() + (255 - c.getRed()) * t);
                int g = Math.round(c.getGreen() + (255 - c.getGreen()) * t);
                int b = Math.round(c.getBlue() + (255 - c.getBlue()) * t);
                this.gradientColors[i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
            this.builtFor = accent;
        }
        return this.gradientColors;
    }
}
