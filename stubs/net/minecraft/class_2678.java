// Stand-in for the game's class_2678 (GameJoinS2CPacket); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2678 implements class_2596<Object> {
}
