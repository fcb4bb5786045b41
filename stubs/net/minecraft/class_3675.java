// Stand-in for the game's class_3675 (InputUtil); not served, so written here from the mod's calls. Knows which keyboard keys
// are down (the keyboard handler reports each press and release).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> keysDown = new HashSet<>();

    /** Stand-in: the keyboard handler reports a key going down or up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    /** isKeyPressed(window, key) */
    public static boolean method_15987(class_1041 window, int key) {
        return keysDown.contains(key);
    }

    /** Key: an input type and a code. */
    public record class_306(class_307 method_1442, int method_1444) {
    }

    /** Type */
    public enum class_307 {
        field_1668, field_1672;

        /** createFromCode */
        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }
}
