// Stand-in for the game's class_5636 (CameraSubmersionType); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_5636 {
    field_27885, field_27886, field_27887, field_60563
}
