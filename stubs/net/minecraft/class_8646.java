// Stand-in for the game's class_8646 (ScoreboardDisplaySlot); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_8646 {
    field_45157
}
