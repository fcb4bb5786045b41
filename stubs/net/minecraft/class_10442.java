// Stand-in for the game's class_10442 (ItemModelManager); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10442 {
    /** Stand-in: how many item render states were filled. */
    public int updates;

    /** update an item render state for a stack */
    public void method_65598(class_10444 state, class_1799 stack, class_811 mode, class_1937 world, class_1309 entity, int seed) {
        this.updates++;
        state.stack = stack;
        state.particleSprite = stack.method_7960() ? null : new class_1058();
    }
}
