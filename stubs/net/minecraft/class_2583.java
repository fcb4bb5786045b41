// Stand-in for the game's class_2583 (Style); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583();
    public boolean underlined;
    public class_2558 clickEvent;
    public class_2568 hoverEvent;
    /** Text colour as 0xRRGGBB, or null for none. */
    public Integer color;

    /** getClickEvent */
    public class_2558 method_10969() {
        return this.clickEvent;
    }

    private class_2583 copy() {
        class_2583 s = new class_2583();
        s.underlined = this.underlined;
        s.clickEvent = this.clickEvent;
        s.hoverEvent = this.hoverEvent;
        s.color = this.color;
        return s;
    }

    public class_2583 method_30938(boolean underlined) {
        class_2583 s = copy();
        s.underlined = underlined;
        return s;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        class_2583 s = copy();
        s.clickEvent = clickEvent;
        return s;
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        class_2583 s = copy();
        s.hoverEvent = hoverEvent;
        return s;
    }

    public class_2583 method_36139(int rgb) {
        class_2583 s = copy();
        s.color = rgb & 0xFFFFFF;
        return s;
    }
}
