// Stand-in for the game's class_303 (ChatHudLine) and its class_7590 (a visible line); not served, so written here from the mod's calls.
package net.minecraft;

public record class_303(int comp_892, class_2561 comp_893, class_7469 signature, class_7591 indicator) {
    public record class_7590(int comp_895, class_5481 comp_896, class_7591 comp_897, boolean comp_898) {
    }
}
