package app.hud;

import java.awt.Color;

/**
 * Holds the selected interface theme (the click GUI's pick, or ThemeModule's custom colour; theme.json restores it).
 * The getters are the names the callers use for the same theme.
 */
public final class ThemeManager {
    public static final Color DEFAULT_COLOR = new Color(0, 174, 255);
    private ColorTheme theme = new ColorTheme(DEFAULT_COLOR);

    /** The theme loaded from theme.json or picked in the click GUI; the GUI's theme of that colour becomes current. */
    public void setSelected(ColorTheme theme) {
        this.theme = theme;
        for (ThemeColor color : ThemeColor.values()) {
            if (color.getAccentColor() == theme.getColor().getRGB()) {
                ClickGuiScreen.currentTheme = color;
            }
        }
    }

    /** The Theme module's colour takes the selected theme's place only while it is a custom one. */
    public void applyTheme(ColorTheme theme) {
        if (CustomColors.getPrimary() != 0) {
            this.theme = theme;
        }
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
