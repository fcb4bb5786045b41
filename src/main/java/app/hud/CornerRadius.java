/*
 * Holds four per-corner radii, with getters that return the record components. The one-argument
 * constructor fills all four with the same value.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Corner radii of a rounded quad, clockwise from top-left. */
@Environment(EnvType.CLIENT)
public record CornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    /**
     * NONE and DEFAULT are the same instance as ZERO, so all three are equal even by reference.
     */
    public static final CornerRadius ZERO = new CornerRadius(0f);
    public static final CornerRadius NONE = ZERO;
    public static final CornerRadius DEFAULT = ZERO;

    public CornerRadius(float radius) {
        this(radius, radius, radius, radius);
    }

    public float getTopLeft() { return topLeft; }
    public float getTopRight() { return topRight; }
    public float getBottomRight() { return bottomRight; }
    public float getBottomLeft() { return bottomLeft; }
}
