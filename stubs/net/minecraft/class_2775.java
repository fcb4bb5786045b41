// Stand-in for the game's class_2775 (ItemPickupAnimationS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2775(int method_11915, int method_11912, int method_11911) implements class_2596<Object> {
}
