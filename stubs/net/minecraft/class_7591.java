// Stand-in for the game's class_7591 (MessageIndicator); not served, so written here from the mod's calls.
package net.minecraft;

public record class_7591(int comp_899) {
}
