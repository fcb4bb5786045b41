// Stand-in for the game's class_11735 (how a text line is aligned: the x it starts at); not served, so written here from the
// mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_11735 {
    int method_75792(int x, class_327 textRenderer, class_5481 text);
}
