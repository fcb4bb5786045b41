// Stand-in for the game's class_2464 (BlockRenderType); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_2464 {
    field_11455, field_11458
}
