// Stand-in for the game's class_4066 (ParticlesMode option value); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_4066 {
    field_18197, field_18198, field_18199
}
