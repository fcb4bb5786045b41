// Stand-in for the game's class_3419 (SoundCategory); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_3419 {
    field_15250, field_15248
}
