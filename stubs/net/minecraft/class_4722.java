// Stand-in for the game's class_4722 (TexturedRenderLayers); not served, so written here from the mod's calls.
package net.minecraft;

public final class class_4722 {
    private static final class_1921 LAYER = new class_1921("method_76545", new class_12247(java.util.Map.of(), new class_12246(), new class_12245()));

    /** the layer emissive hand quads draw into */
    public static class_1921 method_76545() {
        return LAYER;
    }
}
