// Stand-in for the game's class_12079 (a player's skin asset info); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_12079 {
    /** A texture asset: its texture id. */
    record class_12081(class_2960 comp_3627) implements class_12079 {
    }
}
