package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pure bounding-box math for player shapes. Two shapes:
 *
 * <ul>
 *   <li><b>AABB mode</b> — single axis-aligned box at the entity's hitbox.</li>
 *   <li><b>Detail mode</b> — player-model silhouette built from six cuboids (two legs,
 *       body, two arms, head) in pixel space and scaled to the entity's size.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class PlayerBoxes {

    private PlayerBoxes() {}

    /** Player silhouette as six cuboids: two legs, body, two arms, head.
     *  Coordinates in model pixel units centred on the entity origin, feet at y = 0. */
    private static final double[][] SHAPE_BOXES = {
        /* LEG  */ { -4,  0, -2,   0, 12,  2 },
        /* LEG  */ {  0,  0, -2,   4, 12,  2 },
        /* BODY */ { -4, 12, -2,  4, 24,  2 },
        /* ARM  */ { -8, 12, -2, -4, 24,  2 },
        /* ARM  */ {  4, 12, -2,  8, 24,  2 },
        /* HEAD */ { -4, 24, -4,  4, 32,  4 }
    };

    /** Divisor turning entity width into the horizontal pixel scale. */
    private static final double WIDTH_DIVISOR  = 32.0 / 3.0;
    /** Model height in pixels. */
    private static final double HEIGHT_DIVISOR = 32.0;

    /** Height-to-width ratio from which the segmented shape is used. */
    private static final float TALL_RATIO = 2.2f;

    /** Cos/sin of {@code yaw} in radians, packed as {@code {cosY, sinY, -sinY, cosY}} for
     *  a 2D rotation matrix. */
    public static double[] rotation2d(float yaw) {
        // c holds the sine and s the cosine. The returned order is still {cos, sin, -sin, cos};
        // yaw 90 gives about {0, 1, -1, 0}.
        double r = Math.toRadians(yaw);
        double c = Math.sin(r);
        double s = Math.cos(r);
        return new double[] { s, c, -c, s };
    }

    /** Returns {@code true} when the entity is tall enough (≥ {@value #TALL_RATIO}× width)
     *  for the segmented shape. */
    public static boolean isTall(float width, float height) {
        // A zero or negative width is never tall. For 0.6 × 1.8, 1.8 ≥ 1.32, so the segmented
        // shape is used.
        return width > 0 && height >= width * TALL_RATIO;
    }

    /** Returns bounding boxes for an entity of the given size (defaults 0.6 × 1.8 for
     *  non-positive values). Each row is {@code {minX,minY,minZ,maxX,maxY,maxZ}} relative
     *  to the entity origin. */
    public static double[][] getBoundingBoxes(float width, float height) {
        // Defaults are applied before the ratio test, so non-positive sizes behave like 0.6 × 1.8.
        float w = width  <= 0 ? .6f  : width;
        float h = height <= 0 ? 1.8f : height;

        if (!isTall(w, h)) {
            // This builds a box centred on the origin from half the width: width 0.6 spans ±0.3.
            double r = w * .5;
            return new double[][] { { -r, 0, -r, r, h, r } };
        }

        // Vertical scale is height/32; horizontal scale is the smaller of that and
        // width/(32/3).
        double yScale = h / HEIGHT_DIVISOR;
        // For 0.6 × 1.8, both terms are 0.05625, so the 16-pixel arm span becomes 0.9 blocks. A
        // narrower entity is squeezed horizontally, while a wider one keeps the model's
        // proportions.
        double xzScale = Math.min(yScale, w / WIDTH_DIVISOR);

        // There is one row per cuboid, in the same layout as the single AABB row.
        double[][] out = new double[SHAPE_BOXES.length][6];
        for (int i = 0; i < SHAPE_BOXES.length; i++) {
            double[] src = SHAPE_BOXES[i];
            out[i][0] = src[0] * xzScale;
            out[i][1] = src[1] * yScale;
            out[i][2] = src[2] * xzScale;
            out[i][3] = src[3] * xzScale;
            out[i][4] = src[4] * yScale;
            out[i][5] = src[5] * xzScale;
        }
        return out;
    }

}
