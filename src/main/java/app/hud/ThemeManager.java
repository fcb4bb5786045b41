package app.hud;

import java.awt.Color;

/**
 * Holds the interface theme: the selected one (the click GUI's pick, which theme.json keeps and restores), or
 * ThemeModule's colour while it is a custom one. The getters but getSelected are the names the callers use for it.
 */
public final class ThemeManager {
    public static final Color DEFAULT_COLOR = new Color(0, 174, 255);
    private ColorTheme theme = new ColorTheme(DEFAULT_COLOR), selected = this.theme;

    /** The theme loaded from theme.json or picked in the click GUI; the GUI's theme of that colour becomes current. */
    public void setSelected(ColorTheme theme) {
        this.theme = this.selected = theme;
        for (ThemeColor color : ThemeColor.values()) {
            if (color.getAccentColor() == theme.getColor().getRGB()) {
                ClickGuiScreen.currentTheme = color;
            }
        }
    }

    /** The Theme module's colour takes the selected theme's place only while it is a custom one. */
    public void applyTheme(ColorTheme theme) {
        this.theme = CustomColors.getPrimary() != 0 ? theme : this.selected;
    }

    /** The selected theme, which theme.json keeps whatever the Theme module's colour. */
    public ColorTheme getSelected() {
        return this.selected;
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
