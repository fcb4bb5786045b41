package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Utility methods for ARGB packing, channel extraction and interpolation. */
@Environment(EnvType.CLIENT)
public final class ColorUtils {


    /** Replaces the alpha channel of {@code color} with {@code alpha} (0..255). */
    public static int withAlpha(int color, int alpha) {
        // Out-of-range alpha is clamped, not wrapped. Example: withAlpha(0x12345678, 300) gives
        // 0xFF345678.
        if (alpha > 255) alpha = 255;
        else if (alpha < 0) alpha = 0;
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /** Hue-shifts a color by the given angle in degrees. */
    public static java.awt.Color shiftHue(java.awt.Color baseColor, float shiftAmount) {
        float[] hsb = java.awt.Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
        // Java's % keeps the sign of the dividend, so a negative shift needs the +1 below.
        // Example: hue 0.05 shifted by -30 gives -0.0333, wrapped to 0.9667.
        hsb[0] = (hsb[0] + shiftAmount / 360f) % 1.0f;
        if (hsb[0] < 0f) hsb[0] += 1.0f;
        // HSBtoRGB always sets alpha to 0xFF, so the result is opaque whatever the input alpha
        // was.
        int rgbColor = java.awt.Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        return new java.awt.Color(rgbColor, true);
    }

    /**
     * Brightens a color by dividing each RGB channel by 0.7 (capped at 255). Nonzero channels below 3 are raised to
     * 3 first, and pure black becomes 0x030303. The alpha channel is kept.
     */
    public static int brighten(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;

        if (r == 0 && g == 0 && b == 0) {
            return (argb & 0xFF000000) | (0x030303);
        }

        // Without this floor, 1 and 2 would never grow: 1 / 0.7 truncates to 1 and 2 / 0.7 to 2,
        // while 3 becomes 4. Example: 0x80010000 gives 0x80040000.
        if (r > 0 && r < 3) r = 3;
        if (g > 0 && g < 3) g = 3;
        if (b > 0 && b < 3) b = 3;

        r = Math.min((int) (r / 0.70), 255);
        g = Math.min((int) (g / 0.70), 255);
        b = Math.min((int) (b / 0.70), 255);

        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Red channel from ARGB (0..255). */
    public static int red(int argb) {
        return (argb >> 16) & 0xFF;
    }

    /**
     * Linear interpolation between two ARGB colors. Each channel is lerped independently
     * and the alpha channel follows the same {@code t}.
     *
     * @param from color returned at t = 1
     * @param to   color returned at t = 0
     * @param t    interpolation amount, 0..1
     * @return interpolated ARGB color
     */
    public static int lerpArgb(int from, int to, float t) {
        int rF = (from >> 16) & 0xFF;
        int gF = (from >> 8) & 0xFF;
        int bF = from & 0xFF;
        int aF = from >>> 24;
        int rT = (to >> 16) & 0xFF;
        int gT = (to >> 8) & 0xFF;
        int bT = to & 0xFF;
        int aT = to >>> 24;
        // Casts bind before shifts, and each channel is truncated toward zero. Example:
        // lerpArgb(0xFFFFFFFF, 0xFF000000, 0.5f) gives 0xFF7F7F7F. t must stay within 0..1, since
        // a channel outside 0..255 is not masked and spills into its neighbours.
        return (int) (aT + (double) (aF - aT) * t) << 24
                | (int) (rT + (double) (rF - rT) * t) << 16
                | (int) (gT + (double) (gF - gT) * t) << 8
                | (int) (bT + (double) (bF - bT) * t);
    }

    /** Packs four channel values (0..255) into ARGB. */
    public static int packArgb(int red, int green, int blue, int alpha) {
        // Masking keeps each channel in its own byte, so 256 becomes 0 rather than spilling into
        // the next channel.
        return ((alpha & 0xFF) << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 0);
    }

    /** Scales the alpha channel of {@code color} by {@code factor} (0.0..1.0), preserving RGB. */
    public static int scaleAlpha(int color, double factor) {
        int alpha = color >>> 24;
        double scaledAlpha = factor * alpha;
        // A factor above 1 cannot raise alpha and a negative factor yields 0. Example: 0x80FFFFFF
        // with 0.5 gives 0x40FFFFFF.
        if (scaledAlpha > alpha) {
            scaledAlpha = alpha;
        } else if (scaledAlpha < 0) {
            scaledAlpha = 0;
        }
        return (color & 0xFFFFFF) | ((int) scaledAlpha << 24);
    }

    /** Packs four channel values (0..255) into ARGB without masking them. */
    public static int argb(int r, int g, int b, int a) {
        // Inputs must already be 0..255, since anything larger or negative overwrites neighbouring
        // channels.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Alpha channel from ARGB (0..255). */
    public static int alpha(int argb) {
        return (argb >> 24) & 0xFF;
    }

    /** Passes the color on with its alpha channel as opacity. */
    public static void setGlColor(int argb) {
        setGlColor(argb, (argb >> 24 & 0xFF) / 255.0F);
    }

    /** Scales the alpha channel of a {@link Color} by {@code factor} (0.0..1.0). */
    public static java.awt.Color scaleAlpha(double factor, java.awt.Color color) {
        // Only the upper bound is clamped. A negative factor reaches the Color constructor, which
        // throws IllegalArgumentException.
        double scaledAlpha = factor * color.getAlpha();
        if (scaledAlpha > color.getAlpha()) {
            scaledAlpha = color.getAlpha();
        }
        return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), (int) scaledAlpha);
    }

    /**
     * Same as {@link #lerpArgb} with a double interpolation amount.
     *
     * @param from color returned at t = 1
     * @param to   color returned at t = 0
     * @param t    interpolation amount, 0..1
     * @return interpolated color
     */
    public static int lerpArgbDouble(int from, int to, double t) {
        return lerpArgb(from, to, (float) t);
    }

    /**
     * Per-channel linear interpolation. Unlike {@link #lerpArgb}, this clamps
     * {@code t} to [0, 1] and lerps all four channels from the respective source values.
     *
     * @param src color returned at t = 1
     * @param dst color returned at t = 0
     * @param t   interpolation factor 0..1
     * @return interpolated color
     */
    public static int lerpArgbClamped(int src, int dst, float t) {
        float clampedT = Math.min(1f, Math.max(0f, t));
        int aSrc = src >> 16 & 0xFF, aDst = dst >> 16 & 0xFF;
        int rSrc = src >> 8 & 0xFF, rDst = green(dst);
        int gSrc = src & 0xFF, gDst = blue(dst);
        int bSrc = src >> 24 & 0xFF, bDst = alpha(dst);
        int rOut = lerpArgbDouble(aSrc, aDst, clampedT);
        int gOut = lerpArgbDouble(rSrc, rDst, clampedT);
        int bOut = lerpArgbDouble(gSrc, gDst, clampedT);
        int aOut = lerpArgbDouble(bSrc, bDst, clampedT);
        return (aOut << 24) | (rOut << 16) | (gOut << 8) | bOut;
    }

    /** Green channel from ARGB (0..255). */
    public static int green(int argb) {
        return (argb >> 8) & 0xFF;
    }

    /** Blue channel from ARGB (0..255). */
    public static int blue(int argb) {
        return argb & 0xFF;
    }

    private ColorUtils() {
    }

    /** Computes the normalized RGB channels of {@code argb}; the values are not used further. */
    public static void setGlColor(int argb, float alpha) {
        float red = (argb >> 16 & 0xFF) / 255f;
        float green = (argb >> 8 & 0xFF) / 255f;
        float blue = (argb & 0xFF) / 255f;

    }
}
