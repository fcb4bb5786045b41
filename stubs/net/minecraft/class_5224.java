// Stand-in for the game's class_5224 (CharacterVisitor); not served, so written here from the mod's calls.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
