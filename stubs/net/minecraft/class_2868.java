// Stand-in for the game's class_2868 (UpdateSelectedSlotC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2868(int method_12442) implements class_2596<Object> {
}
