// Stand-in for the game's class_1893 (Enchantments, the keys); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1893 {
    public static final class_5321<class_1887> field_9118 = new class_5321<>("sharpness");
    public static final class_5321<class_1887> field_9111 = new class_5321<>("protection");
}
