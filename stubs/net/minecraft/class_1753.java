// Stand-in for the game's class_1753 (BowItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1753 extends class_1792 {
    public class_1753(String id) {
        super(id);
    }

    /** pull progress for ticks of use: (t/20)^2 + 2(t/20), over 3, capped at 1 */
    public static float method_7722(int useTicks) {
        float t = useTicks / 20.0F;
        return Math.min((t * t + t * 2.0F) / 3.0F, 1.0F);
    }
}
