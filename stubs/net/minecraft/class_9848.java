// Stand-in for the game's class_9848 (ColorHelper); not served, so written here from the mod's calls.
package net.minecraft;

public final class class_9848 {
    private class_9848() {
    }

    /** White with the given opacity (0..1) as ARGB. */
    public static int method_61317(float alpha) {
        return Math.round(Math.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24 | 0xFFFFFF;
    }
}
