// Stand-in for the game's class_10789 (a pipeline uniform's type); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_10789 {
    field_60031
}
