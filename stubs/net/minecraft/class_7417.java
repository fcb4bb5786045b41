// Stand-in for the game's class_7417 (TextContent); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_7417 {
}
