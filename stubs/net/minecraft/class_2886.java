// Stand-in for the game's class_2886 (PlayerInteractItemC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2886(class_1268 method_12551) implements class_2596<Object> {
}
