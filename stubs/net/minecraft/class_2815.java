// Stand-in for the game's class_2815 (CloseHandledScreenC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public record class_2815(int method_36168) implements class_2596<Object> {
}
