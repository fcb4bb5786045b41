// Stand-in for the game's class_2761 (the world time update packet); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2761 implements class_2596<Object> {
}
