// Stand-in for the game's class_4063 (CloudRenderMode option value); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_4063 {
    field_18162, field_18163, field_18164
}
