/*
 * Defines a fixed set of color themes, each bundling a label and six packed ARGB ints (fill,
 * outline, alphaTop, alphaBottom, background and accent) plus one animation object. Constants are
 * built once when the enum loads, so the getters return the same values for the life of the
 * program.
 */
package app.hud;

import java.awt.Color;

public enum ThemeColor {
    /**
     * new Color(int).getRGB() ignores the top byte and returns the color fully opaque, while new
     * Color(int, true) keeps the top byte as alpha, so only the outline values carry their own
     * transparency. Accent repeats the fill color in every theme except GREEN.
     */
    BLUE("Blue", new Color(9151231).getRGB(), new Color(-1726867157, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(9151231).getRGB()),
    RED("Red", new Color(16747403).getRGB(), new Color(-1726280692, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(16747403).getRGB()),
    VIOLET("Violet", new Color(10521599).getRGB(), new Color(-1726672860, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(10521599).getRGB()),
    GREEN("Green", new Color(9961355).getRGB(), new Color(-1726996979, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(12189579).getRGB()),
    White("White", new Color(14671839).getRGB(), new Color(-1728053248, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(14671839).getRGB()),
    Turquoise("Turquoise", new Color(96, 255, 198).getRGB(), new Color(-1726797010, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(96, 255, 198).getRGB()),
    Purple("Purple", new Color(216, 68, 234).getRGB(), new Color(-1725690581, true).getRGB(), ColorUtils.gray(240), ColorUtils.gray(160), ColorUtils.fromRgb(24, 24, 27), new Color(216, 68, 234).getRGB());

    private final String label;
    private final int fillColor;
    private final int outlineColor;
    private final int alphaTop;
    private final int alphaBottom;
    private final int backgroundColor;
    private final int accentColor;
    /**
     * One instance per constant, created with the arguments 300 and 1.0. Since each enum constant
     * is a single object, every caller using the same theme shares this instance and sees any
     * change to this public field.
     */
    public Animation strategy = new EaseOutAnimation(300, 1.0);

    ThemeColor(String label, int fillColor, int outlineColor, int alphaTop, int alphaBottom, int backgroundColor, int accentColor) {
        this.label = label;
        this.fillColor = fillColor;
        this.outlineColor = outlineColor;
        this.alphaTop = alphaTop;
        this.alphaBottom = alphaBottom;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
    }

    public String getLabel() {
        return this.label;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getOutlineColor() {
        return this.outlineColor;
    }

    public int getAlphaTop() {
        return this.alphaTop;
    }

    public int getAlphaBottom() {
        return this.alphaBottom;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getAccentColor() {
        return this.accentColor;
    }

}
