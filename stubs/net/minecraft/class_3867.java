// Stand-in for the game's class_3867 (a block-state value the hand renderer sets on its dummy block); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_3867 {
    field_17099
}
