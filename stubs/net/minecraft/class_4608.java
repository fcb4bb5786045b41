// Stand-in for the game's class_4608 (OverlayTexture); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;

    public static int method_23624(float whiteOverlayProgress, boolean hurt) {
        return ((int) (whiteOverlayProgress * 15.0F)) | (hurt ? 3 : 10) << 16;
    }
}
