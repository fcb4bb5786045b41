package app.hud;

/**
 * The custom interface colours: the Theme module's accent (and the one before it) once the player sets a colour other
 * than its default. 0 means no custom colour is set, and the click GUI's theme colours are used.
 */
public final class CustomColors {
    private CustomColors() {
    }

    public static int getPrimary() {
        ThemeModule theme = ThemeModule.getInstance();
        return theme == null || theme.computeAccentColor().equals(ThemeManager.DEFAULT_COLOR) ? 0 : ThemeModule.getAccentRgb();
    }

    public static int getSecondary() {
        return ThemeModule.getPreviousAccentRgb();
    }
}
