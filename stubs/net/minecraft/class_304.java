// Stand-in for the game's class_304 (KeyBinding); not served, so written here from the mod's calls. Keeps pressed state.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String id;
    private int key;
    private boolean pressed;
    private int timesPressed;

    public class_304(String id, int key) {
        this.id = id;
        this.key = key;
        ALL.add(this);
    }

    /** setKeyPressed for every binding on that key. */
    public static void method_1416(int key, boolean pressed) {
        for (class_304 b : ALL) if (b.key == key) b.pressed = pressed;
    }

    /** onKeyPressed: counts a press for every binding on that key. */
    public static void method_1420(int key) {
        for (class_304 b : ALL) if (b.key == key) b.timesPressed++;
    }

    /** updatePressedStates: each keyboard binding takes its key's state, as when the game takes the mouse back from a screen. */
    public static void method_1424() {
        for (class_304 b : ALL) if (b.boundKey().method_1442() == class_3675.class_307.field_1668) b.pressed = class_3675.method_15987(class_310.method_1551().method_22683(), b.key);
    }

    /** Stand-in: the bound key as Fabric's KeyBindingHelper reads it (the attack and use keys are mouse buttons 0 and 1). */
    public class_3675.class_306 boundKey() {
        return this.id.equals("key.attack") || this.id.equals("key.use") ? class_3675.class_307.field_1672.method_1447(this.key) : class_3675.class_307.field_1668.method_1447(this.key);
    }

    /** matchesKey */
    public boolean method_1417(class_11908 input) {
        return input.comp_4795() == this.key;
    }

    public boolean method_1434() {
        return this.pressed;
    }

    public boolean method_1436() {
        if (this.timesPressed == 0) return false;
        this.timesPressed--;
        return true;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** getBoundKeyTranslationKey: "key.mouse.<n>" or "key.keyboard.<name>" (letters, digits, space and shift named; others unknown). */
    public String method_1428() {
        if (this.id.equals("key.attack") || this.id.equals("key.use")) return "key.mouse." + (this.key == 0 ? "left" : this.key == 1 ? "right" : String.valueOf(this.key + 1));
        if (this.key >= 65 && this.key <= 90 || this.key >= 48 && this.key <= 57) return "key.keyboard." + Character.toLowerCase((char) this.key);
        return "key.keyboard." + switch (this.key) { case 32 -> "space"; case 340 -> "left.shift"; case 341 -> "left.control"; case 258 -> "tab"; default -> "unknown"; };
    }

    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() {
        String k = method_1428();
        return class_2561.method_43470(k.substring(k.lastIndexOf('.') + 1));
    }
}
