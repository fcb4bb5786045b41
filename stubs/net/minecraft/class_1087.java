// Stand-in for the game's class_1087 (BlockStateModel); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_1087 {
    /** the parts, picked with the random */
    java.util.List<class_10889> method_68512(class_5819 random);
}
