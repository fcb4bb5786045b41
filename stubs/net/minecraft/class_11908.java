// Stand-in for the game's class_11908 (KeyInput); not served, so written here from the mod's calls.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
