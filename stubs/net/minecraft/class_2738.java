// Stand-in for the game's class_2738 (a block-state value the held-item renderer sets); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_2738 {
    field_12475
}
