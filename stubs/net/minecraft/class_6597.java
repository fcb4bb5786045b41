// Stand-in for the game's class_6597 (ChunkBuilderMode option value); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_6597 {
    field_34788
}
