/*
 * Holds four ARGB corner colours for drawing quads, with constructors that fill every corner from
 * one Color, four Colors or one packed int.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record Palette(int color1, int color2, int color3, int color4) {
    /**
     * Zero alpha in every corner, so anything drawn with it is fully see-through.
     */
    public static final Palette TRANSPARENT = new Palette(0);
    /**
     * Opaque white: alpha 255 with full red, green and blue.
     */
    public static final Palette WHITE = new Palette(0xFFFFFFFF);
    public Palette(Color color) {
        this(color, color, color, color);
    }
    public Palette(Color color1, Color color2, Color color3, Color color4) {
        this(color1.getRGB(), color2.getRGB(), color3.getRGB(), color4.getRGB());
    }
    public Palette(int argb) {
        this(argb, argb, argb, argb);
    }
    // Corner order of the quads: color1 top-left, color2 bottom-left, color3 bottom-right, color4 top-right.
    public int topLeft() { return color1; }
    public int bottomLeft() { return color2; }
    public int bottomRight() { return color3; }
    public int topRight() { return color4; }
}
