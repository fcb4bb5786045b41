// Stand-in for the game's class_12393 (TextureFilteringMode option value); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_12393 {
    field_64663
}
