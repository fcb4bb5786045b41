// Stand-in for the game's class_5611 (a 2D float vector); not served, so written here from the mod's calls.
package net.minecraft;

public record class_5611(float comp_5231, float comp_5232) {
}
