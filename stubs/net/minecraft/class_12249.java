// Stand-in for the game's class_12249 (the game's render layers); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.Map;

public final class class_12249 {
    private static final class_1921 LINES = layer("method_76668");
    private static final class_1921 DEBUG_QUADS = layer("method_76023");
    private static final class_1921 DEBUG_FILLED_BOX = layer("method_76025");

    private class_12249() {
    }

    private static class_1921 layer(String name) {
        return new class_1921(name, new class_12247(Map.of(), new class_12246(), new class_12245()));
    }

    private static final class_1921 LAYER_75999 = layer("method_75999");
    private static final class_1921 LAYER_75972 = layer("method_75972");
    private static final java.util.Map<String, class_1921> TEXTURED = new java.util.concurrent.ConcurrentHashMap<>();

    /** a layer the name tags draw into */
    public static class_1921 method_75999() {
        return LAYER_75999;
    }

    /** a layer the hand's item quads draw into */
    public static class_1921 method_75972() {
        return LAYER_75972;
    }

    /** a layer for a texture (one per texture) */
    public static class_1921 method_76014(class_2960 texture) {
        return TEXTURED.computeIfAbsent("method_76014:" + texture, class_12249::layer);
    }

    /** a layer for a texture (one per texture) */
    public static class_1921 method_75967(class_2960 texture, float u, float v) {
        return TEXTURED.computeIfAbsent("method_75967:" + texture, class_12249::layer);
    }

    /** lines */
    public static class_1921 method_76668() {
        return LINES;
    }

    /** debug quads */
    public static class_1921 method_76023() {
        return DEBUG_QUADS;
    }

    /** debug filled box */
    public static class_1921 method_76025() {
        return DEBUG_FILLED_BOX;
    }
}
