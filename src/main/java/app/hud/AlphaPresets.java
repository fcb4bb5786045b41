package app.hud;

import gne.InterfaceModule;

/** The watermark's and media card's text and tint colours, from the theme accent and the HUD opacity. */
public final class AlphaPresets {
    private AlphaPresets() {
    }

    /** White at the given opacity. */
    public static int alphaOf(float alpha) {
        return ColorUtils.grayWithAlphaFraction(255, alpha);
    }

    /** The theme accent, opaque. */
    public static int darkColor() {
        return ColorUtils.withAlpha(ColorUtils.getAccentColor(), 1.0f);
    }

    /** The theme accent at the given opacity. */
    public static int fadeColor(float alpha) {
        return ColorUtils.withAlpha(ColorUtils.getAccentColor(), alpha);
    }

    public static int fullAlpha() {
        return alphaOf(1.0f);
    }

    public static int dimAlpha() {
        return alphaOf(0.55f);
    }

    public static int highlightAlpha() {
        return darkColor();
    }

    /** The panel backdrop strength: Interface's "Прозрачность HUD" (0..1). */
    public static float getGlowScale() {
        InterfaceModule hud = Client.instance != null && Client.instance.getModuleManager() != null ? Client.instance.getModuleManager().getModule(InterfaceModule.class) : null;
        return hud != null ? hud.getHudOpacity() : 0.75f;
    }
}
