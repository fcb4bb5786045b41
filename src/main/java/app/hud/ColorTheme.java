/*
 * Wraps a single Color that every getter returns. The accent, primary, theme and background names
 * all give the same object, so callers can use any of them interchangeably.
 */
package app.hud;

import java.awt.Color;

/** The interface theme: one colour, which every theme colour name reads. */
public final class ColorTheme {
    /**
     * Stored as given and never replaced.
     */
    private final Color color;

    public ColorTheme(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return this.color;
    }

    public Color getAccentColor() {
        return this.color;
    }

    public Color accentColor() {
        return this.color;
    }

    public Color getAccent() {
        return this.color;
    }

    public Color getPrimaryColor() {
        return this.color;
    }

    public Color getThemeColor() {
        return this.color;
    }

    public Color getBackgroundColor() {
        return this.color;
    }

    public Color getBackground() {
        return this.color;
    }
}
