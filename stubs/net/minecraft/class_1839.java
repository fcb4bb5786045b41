// Stand-in for the game's class_1839 (UseAction); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_1839 {
    field_8952, field_8950, field_8946, field_8949, field_8953, field_8947, field_27079, field_42717, field_63380
}
