// Stand-in for the game's class_1887 (Enchantment); not served, so written here from the mod's calls.
package net.minecraft;

public record class_1887(class_2561 comp_2686) {
}
