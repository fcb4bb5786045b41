// Stand-in for the game's class_3944 (OpenScreenS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_3944(int method_17592, class_3917<?> method_17593, class_2561 method_17594) implements class_2596<Object> {
}
