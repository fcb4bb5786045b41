// Stand-in for the game's class_11910 (MouseInput); not served, so written here from the mod's calls.
package net.minecraft;

public record class_11910(int comp_4801, int comp_4802) {
}
