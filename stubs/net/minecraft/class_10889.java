// Stand-in for the game's class_10889 (BlockModelPart); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_10889 {
    /** getQuads for a face (null: the quads tied to no face) */
    java.util.List<class_777> method_68509(class_2350 face);
}
