// Stand-in for the game's class_327 (TextRenderer); not served, so written here from the mod's calls. Widths are 6 px a character.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    /** getWidth of a text */
    public int method_27525(class_5348 text) {
        return this.method_1727(text.getString());
    }

    /** TextLayerType */
    public enum class_6415 {
        field_33993, field_33994, field_33995
    }

    /** Stand-in: the strings drawn, in order. */
    public final java.util.List<String> drawn = new java.util.ArrayList<>();

    /** draw a text */
    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix, class_4597 consumers, class_6415 layerType, int background, int light) {
        this.drawn.add(text.getString());
    }

    /** draw a string */
    public void method_27521(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix, class_4597 consumers, class_6415 layerType, int background, int light) {
        this.drawn.add(text);
    }
}
