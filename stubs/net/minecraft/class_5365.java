// Stand-in for the game's class_5365 (GraphicsMode option value); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_5365 {
    field_25428, field_63461
}
