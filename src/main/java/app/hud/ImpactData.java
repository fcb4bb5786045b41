package app.hud;

import net.minecraft.class_243;

/**
 * Where and how a hit landed, shared by the hit-effect renderers (their Source, SurfaceFrame,
 * ParticleFrame, SparkParams and RibbonParams): the face normal with two tangents across it, the
 * look direction, the ground height, the target's size and the seed that replays the layout.
 */
public record ImpactData(class_243 normal, class_243 tangentU, class_243 tangentV, class_243 direction,
                         double ground, double lift, float columnHeight, float radius, long seed) {

    public static ImpactData create(class_243 faceNormal, class_243 lookDir, double groundY, float bbWidth, float bbHeight, long seed) {
        class_243 helper = Math.abs(faceNormal.field_1351) < 0.9 ? new class_243(0.0, 1.0, 0.0) : new class_243(1.0, 0.0, 0.0);
        class_243 u = faceNormal.method_1036(helper).method_1029();
        class_243 v = faceNormal.method_1036(u).method_1029();
        return new ImpactData(faceNormal, u, v, lookDir, groundY, bbWidth * 0.25, bbHeight, bbWidth * 0.5F, seed);
    }

    /** Size of an effect for the given size setting; kept as is. */
    public static float scaleFactor(float size) {
        return size;
    }

    public long getSeed() { return seed; }

    /** Column height: the target's height. */
    public float getColumnHeight() { return columnHeight; }

    /** Radius: half the target's width. */
    public float getRadius() { return radius; }

    public double sideSpread() { return radius * 2.0; }

    public double maxSpread() { return columnHeight; }
}
