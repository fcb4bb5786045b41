// Stand-in for the game's class_2767 (PlaySoundS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2767(class_6880<class_3414> method_11894) implements class_2596<Object> {
}
