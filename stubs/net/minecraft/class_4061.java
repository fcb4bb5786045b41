// Stand-in for the game's class_4061 (AttackIndicator option); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_4061 {
    field_18151, field_18152, field_18153
}
