// Stand-in for the game's class_1713 (SlotActionType); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_1713 {
    field_7790, field_7794, field_7791
}
