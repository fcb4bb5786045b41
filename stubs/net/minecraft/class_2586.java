// Stand-in for the game's class_2586 (BlockEntity); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private final class_2680 state;
    /** Stand-in: removed from the world. */
    public boolean removed;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    /** getPos */
    public class_2338 method_11016() {
        return this.pos;
    }

    /** isRemoved */
    public boolean method_11015() {
        return this.removed;
    }
}
