// Stand-in for the game's class_2596 (Packet); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_2596<T> {
}
