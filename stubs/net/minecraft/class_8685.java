// Stand-in for the game's class_8685 (a player's skin textures); not served, so written here from the mod's calls.
package net.minecraft;

public record class_8685(class_12079.class_12081 comp_1626) {
}
