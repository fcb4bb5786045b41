// Stand-in for the game's class_2846 (PlayerActionC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2846(class_2847 method_12363, class_2338 method_12362, class_2350 method_12360) implements class_2596<Object> {
    public enum class_2847 {
        field_12969
    }
}
