// Stand-in for the game's class_1944 (LightType); not served, so written here from the mod's calls (CosmeticRenderer).
package net.minecraft;

public enum class_1944 {
    /** sky light */
    field_9284,
    /** block light */
    field_9282
}
