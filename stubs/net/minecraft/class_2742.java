// Stand-in for the game's class_2742 (BedPart); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_2742 {
    field_12560, field_12557
}
