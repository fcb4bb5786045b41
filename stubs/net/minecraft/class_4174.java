// Stand-in for the game's class_4174 (FoodComponent); not served, so written here from the mod's calls.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493) {
}
