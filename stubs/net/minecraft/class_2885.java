// Stand-in for the game's class_2885 (PlayerInteractBlockC2SPacket); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2885 implements class_2596<Object> {
}
