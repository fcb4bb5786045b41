// Stand-in for the game's class_324 (BlockColors); not served, so written here from the mod's calls.
package net.minecraft;

public class class_324 {
    /** getColor: no tint (white) in the stand-in */
    public int method_1697(class_2680 state, class_1937 world, class_2338 pos, int tintIndex) {
        return 0xFFFFFF;
    }
}
