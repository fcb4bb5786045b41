// Stand-in for the game's class_765 (LightmapTextureManager's packed-light helpers); not served, so written here from the mod's calls.
package net.minecraft;

public final class class_765 {
    /** pack: block light in the low half, sky light in the high half */
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }

    /** applyEmission: raises the block light to at least the luminance */
    public static int method_62228(int light, int luminance) {
        int block = Math.max(light >> 4 & 0xF, luminance);
        return light & 0xFFFF0000 | block << 4;
    }
}
