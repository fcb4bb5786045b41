// Stand-in for the game's class_8030 (ScreenRect); not served, so written here from the mod's calls (WardrobeRenderer).
package net.minecraft;

public record class_8030(int x, int y, int width, int height) {
}
