// Stand-in for the game's class_3721 (a block entity the hand renderer borrows the renderer of); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3721 extends class_2586 {
    public class_3721(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
