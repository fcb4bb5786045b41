// Stand-in for the game's class_1890 (EnchantmentHelper); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1890 {
    /** getLevel: the stack's level of the enchantment (0 without). */
    public static int method_8225(class_6880<class_1887> enchantment, class_1799 stack) {
        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        return enchantments == null ? 0 : enchantments.method_57536(enchantment);
    }
}
