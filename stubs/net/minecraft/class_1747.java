// Stand-in for the game's class_1747 (BlockItem, an item that places a block); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(String id, class_2248 block) {
        super(id);
        this.block = block;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return this.block;
    }
}
