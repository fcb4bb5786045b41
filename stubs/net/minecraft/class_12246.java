// Stand-in for the game's class_12246 (a render layer's output target); not served, so written here from the mod's calls.
package net.minecraft;

public class class_12246 {
    /** Stand-in: the target's name and where its framebuffer comes from (null: the main one). */
    public final String name;
    public final java.util.function.Supplier<? extends class_276> target;

    public class_12246() {
        this("main", null);
    }

    public class_12246(String name, java.util.function.Supplier<? extends class_276> target) {
        this.name = name;
        this.target = target;
    }
}
