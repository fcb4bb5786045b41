package app.hud;

import java.awt.Color;

/**
 * Holds the selected interface theme (ThemeModule applies its colour; theme.json restores it).
 * The getters are the names the callers use for the same theme.
 */
public final class ThemeManager {
    public static final Color DEFAULT_COLOR = new Color(0, 174, 255);
    private ColorTheme theme = new ColorTheme(DEFAULT_COLOR);

    public void setSelected(ColorTheme theme) {
        this.theme = theme;
    }

    public void applyTheme(ColorTheme theme) {
        this.theme = theme;
    }

    public ColorTheme getTheme() {
        return this.theme;
    }

    public ColorTheme getActiveTheme() {
        return this.theme;
    }

    public ColorTheme getCurrentTheme() {
        return this.theme;
    }

    public ColorTheme currentTheme() {
        return this.theme;
    }

    public ColorTheme activeTheme() {
        return this.theme;
    }

    public ColorTheme getThemeSettings() {
        return this.theme;
    }

    public ColorTheme getPalette() {
        return this.theme;
    }

    public ColorTheme getColorTheme() {
        return this.theme;
    }
}
