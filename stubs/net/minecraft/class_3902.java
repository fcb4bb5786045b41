// Stand-in for the game's class_3902 (Unit); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_3902 {
    field_17274
}
