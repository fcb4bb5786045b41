// Stand-in for the game's class_9274 (AttributeModifierSlot); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_9274 {
    field_49216, field_49223, field_49224
}
