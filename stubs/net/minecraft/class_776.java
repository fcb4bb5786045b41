// Stand-in for the game's class_776 (BlockRenderManager); not served, so written here from the mod's calls.
package net.minecraft;

public class class_776 {
    /** getModel: the stand-in has no baked models, so every state has an empty one */
    public class_1087 method_3349(class_2680 state) {
        return random -> java.util.List.of();
    }
}
