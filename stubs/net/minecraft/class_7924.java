// Stand-in for the game's class_7924 (RegistryKeys); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = new class_5321<>("item");
    public static final class_5321<class_2378<class_1887>> field_41265 = new class_5321<>("enchantment");
}
