// Stand-in for the game's class_8589 (CommonPlayerSpawnInfo); not served, so written here from the mod's calls.
package net.minecraft;

public record class_8589(class_5321<class_1937> comp_1554) {
}
