// Stand-in for the game's class_1140 (SoundSystem) and its class_11518 (the result of playing a sound); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1140 {
    public enum class_11518 {
        field_60954, field_60955, field_60956
    }
}
