// Stand-in for the game's class_2765 (PlaySoundFromEntityS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2765(class_6880<class_3414> method_11882) implements class_2596<Object> {
}
