/*
 * Packs, unpacks, blends and adjusts 32-bit colors laid out as alpha in the top byte, then red,
 * green and blue. Most methods split a color into channels with shifts and masks, interpolate or
 * scale each channel, and repack it through packArgb, packRgba, packColor or argb, which differ in
 * how they bound channel values; some go through java.awt.Color instead. The theme helpers read
 * ClickGuiScreen's current and previous themes, its globalAnim value and CustomColors, so their
 * results follow that shared state at call time. The pulse and rainbow methods read the system
 * clock on every call, so repeated calls animate without any stored state.
 */
package app.hud;

import hud.MathUtil;

import it.unimi.dsi.fastutil.chars.Char2IntArrayMap;

import java.awt.Color;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import net.minecraft.class_3532;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Utility methods for ARGB packing, channel extraction and interpolation. */
@Environment(EnvType.CLIENT)
@UtilityClass
public class ColorUtils {

    /**
     * Each constant goes through fromRgb and so packRgba with alpha 255, which makes all six fully
     * opaque; BLACK is therefore the alpha byte alone, not the int 0.
     */
    public final static int BLACK = gray(0), WHITE = gray(255), RED = fromRgb(255, 0, 0), GREEN = fromRgb(0, 255, 0), BLUE = fromRgb(0, 0, 255), YELLOW = fromRgb(255, 255, 0);

    /**
     * Keys are only the digits and the upper-case letters A to F, so a lower-case code must be
     * upper-cased before lookup. Values are 24-bit RGB with an empty alpha byte. A missing key
     * returns the map's default return value, which fastutil sets to 0 unless changed, the same
     * value stored for '0'.
     */
    public Char2IntArrayMap LEGACY_COLORS = new Char2IntArrayMap() {{
        put('0', 0);
        put('1', 0xAA);
        put('2', 0xAA00);
        put('3', 0xAAAA);
        put('4', 0xAA0000);
        put('5', 0xAA00AA);
        put('6', 0xFFAA00);
        put('7', 0xAAAAAA);
        put('8', 0x555555);
        put('9', 0x5555FF);
        put('A', 0x55FF55);
        put('B', 0x55FFFF);
        put('C', 0xFF5555);
        put('D', 0xFF55FF);
        put('E', 0xFFFF55);
        put('F', 0xFFFFFF);
    }};

    /**
     * Case-insensitive through (?i), so upper- and lower-case codes both match; each match is a
     * section sign followed by a single character from the class.
     */
    public final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("(?i)\u00a7[0-9a-f-or]");

    /**
     * Falls back to ThemeColor.BLUE while ClickGuiScreen has no current theme, so callers never
     * get null; the secondary lookup below does the same for the previous theme.
     */
    private ThemeColor getPrimaryColor() {
        return ClickGuiScreen.currentTheme != null ? ClickGuiScreen.currentTheme : ThemeColor.BLUE;
    }

    private ThemeColor getSecondaryColor() {
        return ClickGuiScreen.previousTheme != null ? ClickGuiScreen.previousTheme : ThemeColor.BLUE;
    }

    public int getGradientColor() {
        ThemeColor primary = getPrimaryColor();
        ThemeColor secondary = getSecondaryColor();
        // The blend fraction is 1 minus globalAnim's value, so it moves between the two accent
        // colors as that animation runs.
        return ColorUtils.lerpColor(primary.getAccentColor(), secondary.getAccentColor(), 1 - ClickGuiScreen.globalAnim.getValue());
    }

    public int getAccentColor() {
        int custom = CustomColors.getPrimary();
        // A custom primary of 0 selects the theme path below; any nonzero value, even one whose
        // alpha byte is 0, makes the custom pair win.
        if(custom != 0) return ColorUtils.lerpColor(custom, CustomColors.getSecondary(), 1 - ClickGuiScreen.globalAnim.getValue());
        ThemeColor primary = getPrimaryColor();
        ThemeColor secondary = getSecondaryColor();
        return ColorUtils.lerpColor(primary.getFillColor(), secondary.getFillColor(), 1 - ClickGuiScreen.globalAnim.getValue());
    }

    public static int gray(int brightness) {
        return fromRgb(brightness, brightness, brightness);
    }

    /**
     * No clamping and a boxed result: start 10, end 20, delta 0.3 gives 13.0, and delta 2 gives
     * 30.0.
     */
    public Double lerpDouble(double start, double end, double deltaTime) {
        return start + (end - start) * deltaTime;
    }

    public int pulseColor(float speed, int offset, int baseColor, int pulseColor) {
        // The sine maps into 0..1 and repeats about every 6283 ms at speed 1; offset shifts the
        // phase in milliseconds, so callers can stagger several elements.
        double pulse = (Math.sin((System.currentTimeMillis() + offset) * 0.001 * speed) + 1) / 2;
        int r1 = (baseColor >> 16) & 0xFF;
        int g1 = (baseColor >> 8) & 0xFF;
        int b1 = baseColor & 0xFF;
        int r = (int) (r1 + (((pulseColor >> 16) & 0xFF) - r1) * pulse);
        int g = (int) (g1 + (((pulseColor >> 8) & 0xFF) - g1) * pulse);
        int b = (int) (b1 + ((pulseColor & 0xFF) - b1) * pulse);
        // Only 24 bits are set here, so the returned color's alpha byte is 0 whatever the inputs'
        // alpha.
        return (r << 16) | (g << 8) | b;
    }

    public int fromRgb(int r, int g, int b) {
        return packRgba(r, g, b, 255);
    }

    public int rainbowCycle(int speed, int mod, int color1, int color2, boolean clockwise) {
        // Time is taken modulo 360 and folded below so the ratio rises and falls: at 270 the fold
        // gives 90, and 90 * 2 / 360 gives ratio 0.5.
        int time = (int) ((System.currentTimeMillis() / speed + mod) % 360);
        if (time >= 180) time = 360 - time;

        float ratio = time * 2 / 360f;

        return interpolateRgb(color1, color2, ratio, clockwise);
    }

    public int interpolateRgb(int color1, int color2, float ratio, boolean opt) {
        // Ratio is clamped to 0..1 before use, so no channel can leave 0..255 and the Color
        // constructor cannot reject the values.
        ratio = Math.min(1, Math.max(0, ratio));

        Color firstColor = new Color(color1, true);
        Color secondColor = new Color(color2, true);

        // Channels are truncated toward zero: 0 to 255 at ratio 0.5 gives 127, not 128.
        int r = (int) (firstColor.getRed() + (secondColor.getRed() - firstColor.getRed()) * ratio);
        int g = (int) (firstColor.getGreen() + (secondColor.getGreen() - firstColor.getGreen()) * ratio);
        int b = (int) (firstColor.getBlue() + (secondColor.getBlue() - firstColor.getBlue()) * ratio);
        int a = (int) (firstColor.getAlpha() + (secondColor.getAlpha() - firstColor.getAlpha()) * ratio);
        return new Color(r, g, b, a).getRGB();
    }

    /**
     * The alpha fraction is rounded: 0.5 becomes round(127.5) = 128.
     */
    public int fromRgbAlpha(int r, int g, int b, float a) {
        return packRgba(r, g, b, Math.round(255 * a));
    }

    public int packRgba(int r, int g, int b, int a) {
        return packClamped(r, g, b, a);
    }

    /**
     * Same expression as packArgb; each channel goes through class_3532.method_15340 with bounds 0
     * and 255 before shifting.
     */
    private int packClamped(int r, int g, int b, int a) {
        return class_3532.method_15340(a, 0, 255) << 24 | class_3532.method_15340(r, 0, 255) << 16 | class_3532.method_15340(g, 0, 255) << 8 | class_3532.method_15340(b, 0, 255);
    }

    public int fromFloats(float r, float g, float b, float a) {
        // Inputs are fractions 0..1, scaled and rounded: 1.0 gives 255 and 0.5 gives 128.
        return packClamped(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255), Math.round(a * 255));
    }

    public int fromFloatsArgb(float r, float g, float b, float a) {
        // Unlike fromFloats, inputs are already on the 0..255 scale and are only rounded, never
        // multiplied: 127.6 gives 128.
        return class_3532.method_15340(Math.round(a), 0, 255) << 24 | class_3532.method_15340(Math.round(r), 0, 255) << 16 | class_3532.method_15340(Math.round(g), 0, 255) << 8 | class_3532.method_15340(Math.round(b), 0, 255);
    }

    public int fromFloatsOpaque(float r, float g, float b) {
        return fromFloats(r, g, b, 1.0F);
    }

    public int[] toRgbArray(int argb) {
        return new int[]{getRed(argb), getGreen(argb), getBlue(argb)};
    }

    public float getRedFloat(int argb) {
        return getRed(argb) / 255.0F;
    }

    public float getGreenFloat(int argb) {
        return getGreen(argb) / 255f;
    }

    public int getBlue(int argb) {
        return argb & 0xFF;
    }

    public float getBlueFloat(int argb) {
        return getBlue(argb) / 255.0F;
    }

    public int getGreen(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public int getRed(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public int withAlpha(int argb, float a) {
        // Takes alpha as a fraction 0..1; withAlphaValue below takes it on the 0..255 scale.
        return packArgb(ColorUtils.getRed(argb), ColorUtils.getGreen(argb), ColorUtils.getBlue(argb), Math.round(a * 255));
    }

    public int withAlphaValue(int argb, int a) {
        return packArgb(ColorUtils.getRed(argb), ColorUtils.getGreen(argb), ColorUtils.getBlue(argb), a);
    }

    /** The grey of level gray (0..255 in every channel) with alpha given as a fraction 0..1. */
    public int grayWithAlphaFraction(int gray, float alpha) {
        return grayWithAlpha(gray, Math.round(alpha * 255));
    }

    public int getAlpha(int colorVal) {
        // The mask is needed because >> sign-extends: 0x80000000 >> 24 is 0xFFFFFF80, and masking
        // leaves 128.
        return (colorVal >> 24) & 0xff;
    }

    public float getAlphaFloat(int argb) {
        return getAlpha(argb) / 255.0F;
    }

    public float[] toFloatArgb(int argb) {
        // Order is red, green, blue, alpha, although the name puts alpha first; toArgbArray below
        // uses the same order.
        return new float[]{getRedFloat(argb), getGreenFloat(argb), getBlueFloat(argb), getAlphaFloat(argb)};
    }

    public int[] toArgbArray(int argb) {
        return new int[]{getRed(argb), getGreen(argb), getBlue(argb), getAlpha(argb)};
    }

    public float[] toFloatRgb(int argb) {
        return new float[]{getRedFloat(argb), getGreenFloat(argb), getBlueFloat(argb)};
    }

    public int lerpInt(int start, int end, double delta) {
        float deltaFloat = (float) delta;
        // Delta is narrowed to float before the double arithmetic, so doubles finer than float
        // precision are rounded first.
        double interpolated = ((double) start + ((double) end - (double) start) * deltaFloat);

        // intValue truncates toward zero: 0 to 10 at 0.25 gives 2, and 0 to -5 at 0.5 gives -2.
        return Double.valueOf(interpolated).intValue();
    }

    public int interpolate(int color1, int color2, float amount) {
        // The amount goes through class_3532.method_15363 with bounds 0 and 1; like
        // interpolateRgb, channels then go through java.awt.Color and are truncated.
        amount = class_3532.method_15363(amount, 0, 1);
        Color cColor1 = new Color(color1, true);
        Color cColor2 = new Color(color2, true);
        int r = (int) (cColor1.getRed() + (cColor2.getRed() - cColor1.getRed()) * amount);
        int g = (int) (cColor1.getGreen() + (cColor2.getGreen() - cColor1.getGreen()) * amount);
        int b = (int) (cColor1.getBlue() + (cColor2.getBlue() - cColor1.getBlue()) * amount);
        int a = (int) (cColor1.getAlpha() + (cColor2.getAlpha() - cColor1.getAlpha()) * amount);
        Color color = new Color(r, g, b, a);
        return color.getRGB();
    }

    public int lerpColor(int start, int end, double delta) {
        // The delta passes through class_3532.method_15350 with bounds 0 and 1 and is narrowed to
        // float and widened back before each channel goes to MathUtil.lerpNumber.
        double deltaFloat = (float) class_3532.method_15350(delta, 0, 1);
        int r = MathUtil.lerpNumber(ColorUtils.getRed(start), ColorUtils.getRed(end), deltaFloat).intValue();
        int g = MathUtil.lerpNumber(ColorUtils.getGreen(start), ColorUtils.getGreen(end), deltaFloat).intValue();
        int b = MathUtil.lerpNumber(ColorUtils.getBlue(start), ColorUtils.getBlue(end), deltaFloat).intValue();
        int a = MathUtil.lerpNumber(ColorUtils.getAlpha(start), ColorUtils.getAlpha(end), deltaFloat).intValue();
        return packArgb(r, g, b, a);
    }

    public int mix(int color1, int color2) {
        return blendArgb(color1, color2, 0.5f);
    }

    public int lerpColorArgb(int color1, int color2, float delta) {
        delta = Math.min(1, Math.max(0, delta));
        int ca1 = (color1 >> 24) & 0xFF, cr1 = (color1 >> 16) & 0xFF, cg1 = (color1 >> 8) & 0xFF, cb1 = (color1) & 0xFF;
        int ca2 = (color2 >> 24) & 0xFF, cr2 = (color2 >> 16) & 0xFF, cg2 = (color2 >> 8) & 0xFF, cb2 = (color2) & 0xFF;
        // Alpha is shifted without a mask; with delta clamped and channels in 0..255 each result
        // fits its byte. Example: alpha 0x00 to 0xFF at 0.5 gives 127, or 0x7F.
        return (int) (ca1 + ((ca2 - ca1) * delta)) << 24 | (int) (cr1 + ((cr2 - cr1) * delta)) << 16 | (int) (cg1 + ((cg2 - cg1) * delta)) << 8 | (int) (cb1 + ((cb2 - cb1) * delta));
    }

    public int blendColors(int color1, int color2, float progress) {
        progress = clampUnit(progress);
        int a1 = (color1 >> 24) & 0xff;
        int r1 = (color1 >> 16) & 0xff;
        int g1 = (color1 >> 8) & 0xff;
        int b1 = color1 & 0xff;
        int a2 = (color2 >> 24) & 0xff;
        int r2 = (color2 >> 16) & 0xff;
        int g2 = (color2 >> 8) & 0xff;
        int b2 = color2 & 0xff;
        // Each interpolated channel is masked to one byte before shifting; progress was clamped to
        // 0..1 by clampUnit.
        return ((int) (a1 + (a2 - a1) * progress) & 0xff) << 24 |
                ((int) (r1 + (r2 - r1) * progress) & 0xff) << 16 |
                ((int) (g1 + (g2 - g1) * progress) & 0xff) << 8 |
                (int) (b1 + (b2 - b1) * progress) & 0xff;
    }

    public int blendArgb(int color1, int color2, float ratio) {
        // Float counterpart of lerpColor; mix calls it with ratio 0.5 for an even blend.
        ratio = class_3532.method_15363(ratio, 0, 1);
        int r = MathUtil.lerpNumber(ColorUtils.getRed(color1), ColorUtils.getRed(color2), ratio).intValue();
        int g = MathUtil.lerpNumber(ColorUtils.getGreen(color1), ColorUtils.getGreen(color2), ratio).intValue();
        int b = MathUtil.lerpNumber(ColorUtils.getBlue(color1), ColorUtils.getBlue(color2), ratio).intValue();
        int a = MathUtil.lerpNumber(ColorUtils.getAlpha(color1), ColorUtils.getAlpha(color2), ratio).intValue();
        return packArgb(r, g, b, a);
    }

    public int withAlphaRaw(int color, float alpha) {
        // Alpha is on the 0..255 scale and truncated, not a fraction: 128.9 gives 128. packColor
        // does no bounding, so it must already be in range.
        return packColor((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, (int) alpha);
    }

    public int packArgb(int r, int g, int b, int a) {
        return class_3532.method_15340(a, 0, 255) << 24 | class_3532.method_15340(r, 0, 255) << 16 | class_3532.method_15340(g, 0, 255) << 8 | class_3532.method_15340(b, 0, 255);
    }

    private float clampUnit(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }

    public int packColor(int r, int g, int b, int a) {
        // No masking: a channel above 255 spills into the next byte, e.g. blue 256 sets green's
        // low bit.
        return 0 | a << 24 | r << 16 | g << 8 | b;
    }

    public int grayWithAlpha(int gray, int alpha) {
        return ColorUtils.packRgba(gray, gray, gray, alpha);
    }

    public int scaleAlpha(int argb, float alphaFactor) {
        // Alpha 200 with factor 0.5 gives round(100.0) = 100; RGB is kept.
        return packArgb(getRed(argb), getGreen(argb), getBlue(argb), Math.round(getAlpha(argb) * alphaFactor));
    }

    public int scaleBrightness(int color, float brightness) {
        // Only RGB is scaled and alpha is kept; a product such as 200 * 1.5 = 300 is handed to
        // packArgb, whose bounds are 0 and 255.
        return packArgb(Math.round(getRed(color) * brightness), Math.round(getGreen(color) * brightness), Math.round(getBlue(color) * brightness), getAlpha(color));
    }

    public int getHealthColor(float health, float maxHealth) {
        float healthPercentage = health / maxHealth;
        healthPercentage = class_3532.method_15363(healthPercentage, 0, 1);

        // Two halves: 0..0.5 runs red to yellow and 0.5..1 yellow to green, each remapped to 0..1.
        // At 15 of 20 health the ratio is 0.75, the factor is 0.5, and red becomes 127 with green
        // 255, a yellow-green.
        if (healthPercentage <= 0.5f) {
            float mappedFactor = healthPercentage / 0.5f;
            return interpolate(new Color(255, 0, 0).getRGB(), new Color(255, 255, 0).getRGB(), mappedFactor);
        } else {
            float mappedFactor = (healthPercentage - 0.5f) / 0.5f;
            return interpolate(new Color(255, 255, 0).getRGB(), new Color(0, 255, 0).getRGB(), mappedFactor);
        }
    }

    public int withScaledAlpha(int color, float alphaFactor) {
        // Alpha is truncated then bounded with Math: 255 at factor 0.5 gives 127, and any factor
        // above 1 stops at 255.
        int a = Math.max(0, Math.min(255, (int) (((color >> 24) & 0xFF) * alphaFactor)));
        int rgb = color & 0x00FFFFFF;
        return rgb | (a << 24);
    }

    /** Replaces the alpha channel of {@code color} with {@code alpha} (0..255). */
    public static int withAlpha(int color, int alpha) {
        // Out-of-range alpha is clamped rather than wrapped, so 300 gives 255 and -1 gives 0; the
        // low 24 bits of color are kept as they are.
        if (alpha > 255) alpha = 255;
        else if (alpha < 0) alpha = 0;
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /** Hue-shifts a color by the given angle in degrees. */
    public static java.awt.Color shiftHue(java.awt.Color baseColor, float shiftAmount) {
        float[] hsb = java.awt.Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), null);
        // Hue is a fraction of a turn, so degrees are divided by 360; 0.9 plus 90 degrees gives
        // 1.15 and the modulo leaves 0.15.
        hsb[0] = (hsb[0] + shiftAmount / 360f) % 1.0f;
        // Java's % keeps the sign of the dividend, so a negative shift needs this wrap: 0.1 minus
        // 90 degrees gives -0.15, then 0.85.
        if (hsb[0] < 0f) hsb[0] += 1.0f;
        int rgbColor = java.awt.Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        // HSBtoRGB always sets alpha to 255, so the returned color is opaque whatever the alpha of
        // baseColor.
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

        if (r > 0 && r < 3) r = 3;
        if (g > 0 && g < 3) g = 3;
        if (b > 0 && b < 3) b = 3;

        // Example: red 2 is first raised to 3, and 3 / 0.70 truncates to 4; red 200 gives 285,
        // capped at 255.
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
        // The unsigned shift needs no mask: 0xFF000000 >>> 24 is 255, not -1.
        int aF = from >>> 24;
        int rT = (to >> 16) & 0xFF;
        int gT = (to >> 8) & 0xFF;
        int bT = to & 0xFF;
        int aT = to >>> 24;
        // t is not clamped here; with from alpha 255, to alpha 0 and t 0.5 the alpha is (int)
        // 127.5 = 127.
        return (int) (aT + (double) (aF - aT) * t) << 24
                | (int) (rT + (double) (rF - rT) * t) << 16
                | (int) (gT + (double) (gF - gT) * t) << 8
                | (int) (bT + (double) (bF - bT) * t);
    }

    /** Scales the alpha channel of {@code color} by {@code factor} (0.0..1.0), preserving RGB. */
    public static int scaleAlpha(int color, double factor) {
        int alpha = color >>> 24;
        double scaledAlpha = factor * alpha;
        // The cap at the original alpha means a factor above 1 never raises opacity: alpha 200 at
        // factor 1.5 stays 200.
        if (scaledAlpha > alpha) {
            scaledAlpha = alpha;
        } else if (scaledAlpha < 0) {
            scaledAlpha = 0;
        }
        return (color & 0xFFFFFF) | ((int) scaledAlpha << 24);
    }

    /** Packs four channel values (0..255) into ARGB without masking them. */
    public static int argb(int r, int g, int b, int a) {
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Alpha channel from ARGB (0..255). */
    public static int alpha(int argb) {
        return (argb >> 24) & 0xFF;
    }

    /** Passes the color on with its alpha channel as opacity. */
    public static void setGlColor(int argb) {
        // The alpha byte becomes a fraction: 0x80 gives 128 / 255, about 0.502.
        setGlColor(argb, (argb >> 24 & 0xFF) / 255.0F);
    }

    /** Scales the alpha channel of a {@link Color} by {@code factor} (0.0..1.0). */
    public static java.awt.Color scaleAlpha(double factor, java.awt.Color color) {
        // A negative factor gives a negative alpha, which the Color constructor rejects with
        // IllegalArgumentException, so factor must not be negative.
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
        // The double is narrowed to float before lerpArgb, so t keeps only float precision.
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
        int rSrc = src >> 16 & 0xFF, rDst = dst >> 16 & 0xFF;
        int gSrc = src >> 8 & 0xFF, gDst = green(dst);
        int bSrc = src & 0xFF, bDst = blue(dst);
        int aSrc = src >> 24 & 0xFF, aDst = alpha(dst);
        // Each channel value 0..255 lands in the blue byte of lerpArgb with the other bytes zero,
        // so each result is dst + (src - dst) * t, truncated; src 200, dst 100 at 0.5 gives 150.
        int rOut = lerpArgbDouble(rSrc, rDst, clampedT);
        int gOut = lerpArgbDouble(gSrc, gDst, clampedT);
        int bOut = lerpArgbDouble(bSrc, bDst, clampedT);
        int aOut = lerpArgbDouble(aSrc, aDst, clampedT);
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

    /** Computes the normalized RGB channels of {@code argb}; the values are not used further. */
    public static void setGlColor(int argb, float alpha) {
        float red = (argb >> 16 & 0xFF) / 255f;
        float green = (argb >> 8 & 0xFF) / 255f;
        float blue = (argb & 0xFF) / 255f;

    }
}
