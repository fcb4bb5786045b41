/*
 * Static theme palette. From baseColor it derives five RGB float shades by shifting the HSB hue
 * and scaling saturation and brightness, recomputing only when the base RGB changes and then
 * calling SkyRenderer.init. The static initializer computes the palette at class load. The class
 * also holds overlay color, alpha and range, plus a few global values written by setters or
 * directly.
 */
package app.hud;

import java.awt.Color;

public final class ThemeColors {
    public static Color baseColor = new Color(13, 26, 255);
    /**
     * Sentinel so the first refresh computes the palette instead of returning early.
     */
    private static int cachedRgb = Integer.MIN_VALUE;
    public static float[] darkShade;
    public static float[] baseTint;
    public static float[] highlightShade;
    public static float[] secondaryShade;
    public static float[] accentColor;

    public static float timeOffset = 0.0f;



    public static float unitValue = 1.0f;

    public static final float[] overlayRgb = {0.0f, 0.0f, 0.0f};
    public static float overlayAlpha = 0.0f;
    public static float overlayStart = 0.0f;
    public static float overlayEnd = 192.0f;


    public static float saturationScale = 1.0f;


    private ThemeColors() {
    }

    static {
        ThemeColors.refreshPalette();
    }

    private static float[] hsbToRgb(float h, float s, float b) {
        int rgb = Color.HSBtoRGB(h, s, b);
        // 0.003921569 is 1/255, mapping each 0..255 channel to 0..1.
        float r = (float)(rgb >> 16 & 0xFF) * 0.003921569f;
        float g = (float)(rgb >> 8 & 0xFF) * 0.003921569f;
        float bl = (float)(rgb & 0xFF) * 0.003921569f;
        return new float[]{r, g, bl};
    }

    public static void refreshPalette() {
        int rgb = baseColor.getRGB();
        // Returns early when the RGB, alpha included, is unchanged, which also skips
        // SkyRenderer.init.
        if (rgb == cachedRgb) {
            return;
        }
        cachedRgb = rgb;
        float[] hsv = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
        float h = hsv[0];
        float s = hsv[1];
        float v = hsv[2];
        // Each shade scales the base saturation and brightness; for the default (13, 26, 255),
        // brightness is 1.0, so dark gets 0.12 and accent 0.85.
        darkShade = ThemeColors.hsbToRgb(h, Math.max(0.0f, Math.min(1.0f, s * 0.9f)), ThemeColors.clamp01(v * 0.12f));
        baseTint = ThemeColors.hsbToRgb(h, ThemeColors.clamp01(s * 0.7f), ThemeColors.clamp01(v * 0.28f));
        highlightShade = ThemeColors.hsbToRgb(ThemeColors.shiftHue(h, 20.0f), ThemeColors.clamp01(s * 1.1f), ThemeColors.clamp01(v * 0.65f));
        secondaryShade = ThemeColors.hsbToRgb(ThemeColors.shiftHue(h, -15.0f), ThemeColors.clamp01(s * 0.85f), ThemeColors.clamp01(v * 0.4f));
        accentColor = ThemeColors.hsbToRgb(ThemeColors.shiftHue(h, 40.0f), ThemeColors.clamp01(s * 0.9f), ThemeColors.clamp01(v * 0.85f));
        SkyRenderer.init();
    }

    private static float shiftHue(float base, float deg) {
        float v = base + deg / 360.0f;
        // Wraps the hue into 0..1, so 0.95 shifted by 20 degrees gives about 1.006, then 0.006.
        return v - (float)Math.floor(v);
    }

    public static void setBaseColor(Color c) {
        baseColor = c;
        // Assigning baseColor directly needs a refreshPalette call afterwards, or the shades stay
        // stale.
        ThemeColors.refreshPalette();
    }


    public static void setOverlay(final Color color, final float alpha, final float start, final float end) {
        // A null color or non-positive alpha only zeroes the alpha; the old color and range stay
        // stored.
        if (color == null || alpha <= 0.0f) {
            overlayAlpha = 0.0f;
            return;
        }
        overlayRgb[0] = (float) color.getRed() / 255.0f;
        overlayRgb[1] = (float) color.getGreen() / 255.0f;
        overlayRgb[2] = (float) color.getBlue() / 255.0f;
        overlayAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
        overlayStart = start;
        // end is kept at least start + 1, so start 100 with end 50 stores 101 and the range is
        // never empty or inverted.
        overlayEnd = Math.max(start + 1.0f, end);
    }

    private static float clamp01(float v) {
        return Math.max(0.0f, Math.min(1.0f, v));
    }

    public static void setTimeOffset(int offset) {
        timeOffset = (float)offset;
    }
}
