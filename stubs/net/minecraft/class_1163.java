// Stand-in for the game's class_1163 (BiomeColors); not served, so written here from WaterColorHook's target. The stand-in world
// has one biome, with the game's default water colour.
package net.minecraft;

public final class class_1163 {
    private class_1163() {
    }

    /** getWaterColor: the colour water is tinted with at a position */
    public static int method_4961(class_1920 world, class_2338 pos) {
        return 0x3F76E4;
    }
}
