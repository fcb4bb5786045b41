/*
 * Static helpers write coloured geometry straight into a class_4588 consumer through a
 * class_4587.class_4665 entry: ribbons, rings, beams and cross sprites are built from vertex math.
 * Each vertex gets an ARGB int packed by colorWithAlpha. The outer shapes all go through
 * emitTriangle, three vertices per call, so they need a consumer set up for triangles. The nested
 * Sprites class instead emits four-vertex quads with UVs, built from a right/up basis fixed when
 * it is constructed. Most draw methods return early when opacity is at or below 0.004, and a few
 * pure-math helpers supply easing, colour blending and seeded random values to the callers.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Vector3fc;

/**
 * Stateless helpers that emit coloured triangles and camera-facing sprites
 * into a vertex consumer.
 */
@Environment(EnvType.CLIENT)
public final class ShapeRenderer {

    /**
     * Three texture identifiers under one shared namespace, built once and exposed for callers.
     * Nothing in this class binds or samples them; the Sprites quads only emit the UVs that a
     * texture would use.
     */
    public static final class_2960 splatTexture =
            class_2960.method_60655("belrivik", "images/particles/splat.png");
    public static final class_2960 softGlowTexture =
            class_2960.method_60655("belrivik", "images/particles/soft_glow.png");
    public static final class_2960 dropTexture =
            class_2960.method_60655("belrivik", "images/particles/drop.png");

    /**
     * Private constructor: the class only holds static helpers and the nested Sprites type, so it
     * is never instantiated.
     */
    private ShapeRenderer() {
    }

    /** Cubic ease-out of the value clamped to [0, 1]. */
    public static float easeOutCubic(float value) {
        // Clamping first keeps the cube in range, so inputs such as 2 give 1 and -1 gives 0.
        // Example: value 0.5 gives t = 0.5 and 1 - 0.125 = 0.875, so the curve has already covered
        // most of its rise by the halfway point.
        float t = 1.0F - Math.clamp(value, 0.0F, 1.0F);
        return 1.0F - t * t * t;
    }

    /**
     * Emits the quad (a, b, c, d) as the two triangles (a, b, c) and (a, c, d),
     * all vertices in the same colour.
     */
    public static void emitUniformQuad(
            class_4588 consumer,
            class_4587.class_4665 entry,
            double ax, double ay, double az,
            double bx, double by, double bz,
            double cx, double cy, double cz,
            double dx, double dy, double dz,
            int color
    ) {
        // Both triangles share vertex a and the diagonal a to c, and both keep the a, b, c, d
        // winding order. That way the two halves face the same way and meet without a gap.
        emitTriangle(consumer, entry, ax, ay, az, bx, by, bz, cx, cy, cz, color, color, color);
        emitTriangle(consumer, entry, ax, ay, az, cx, cy, cz, dx, dy, dz, color, color, color);
    }

    /**
     * Draws a ribbon from start to start + forward whose width along right and
     * opacity both follow a sine over the length.
     */
    public static void drawArcRibbon(
            class_4588 consumer,
            class_4587.class_4665 entry,
            class_243 start,
            class_243 forward,
            class_243 right,
            float length,
            Color color,
            float opacity
    ) {
        // Near-invisible calls emit nothing, rather than 40 transparent triangles.
        if (opacity <= 0.004F) {
            return;
        }

        // Twenty segments of two triangles each give 40 triangles, or 120 vertices, per ribbon.
        final int segments = 20;
        final double sx = start.field_1352;
        final double sy = start.field_1351;
        final double sz = start.field_1350;
        final double fx = forward.field_1352;
        final double fy = forward.field_1351;
        final double fz = forward.field_1350;
        final double rx = right.field_1352;
        final double ry = right.field_1351;
        final double rz = right.field_1350;

        // Width follows a sine, peaking at the midpoint.
        float prevT = 0.0F;
        // sin(0) is 0, so the ribbon starts with zero half-width and zero alpha. At t = 1, sin(pi)
        // is effectively zero again, so both ends taper to a point.
        float prevWidth = (float) Math.sin(prevT * Math.PI);
        for (int i = 0; i < segments; i++) {
            // t steps through 0.05, 0.10, ... 1.0. At i = 9, t is 0.5 and sin(pi/2) is 1, which is
            // the widest and most opaque slice.
            float t = (float) (i + 1) / segments;
            float width = (float) Math.sin(t * Math.PI);
            // Only forward sets how far the ribbon extends, because the positions use fx * t.
            // length only scales the sideways offset along right. Example: with a unit right and
            // length 0.5, the midpoint offset is 0.5 each side, giving a full width of 1.0.
            float px0 = length * prevWidth;
            float px1 = length * width;

            double x0 = sx + fx * prevT;
            double y0 = sy + fy * prevT;
            double z0 = sz + fz * prevT;
            double x1 = sx + fx * t;
            double y1 = sy + fy * t;
            double z1 = sz + fz * t;

            // Alpha follows the same sine as the width. Example: opacity 0.8 gives alpha 0.8 * 255
            // = 204 at the midpoint, and 0 at both ends.
            int startColor = colorWithAlpha(color, opacity * prevWidth);
            int endColor = colorWithAlpha(color, opacity * width);

            // The two triangles cover the trapezoid between the previous slice (±px0) and the next
            // slice (±px1). Start colours sit on the previous edge and end colours on the next, so
            // alpha is interpolated along the length.
            emitTriangle(consumer, entry,
                    x0 + rx * px0, y0 + ry * px0, z0 + rz * px0,
                    x0 - rx * px0, y0 - ry * px0, z0 - rz * px0,
                    x1 - rx * px1, y1 - ry * px1, z1 - rz * px1,
                    startColor, startColor, endColor);
            emitTriangle(consumer, entry,
                    x0 + rx * px0, y0 + ry * px0, z0 + rz * px0,
                    x1 - rx * px1, y1 - ry * px1, z1 - rz * px1,
                    x1 + rx * px1, y1 + ry * px1, z1 + rz * px1,
                    startColor, endColor, endColor);

            // Carrying t and width forward makes each segment start exactly where the last one
            // ended, so neighbouring segments share edges without cracks.
            prevT = t;
            prevWidth = width;
        }
    }

    /**
     * Copies the three float components into a new class_243 and returns the result of method_1029
     * on it. Sprites.fromCamera sends both camera vectors through here before building its basis.
     */
    public static class_243 toNormalizedVec3(Vector3fc vector) {
        return new class_243(vector.x(), vector.y(), vector.z()).method_1029();
    }

    /** Converts spherical angles (in radians) and a radius to a vector. */
    public static class_243 fromSpherical(double yaw, double pitch, float radius) {
        // yaw decides the split between the second component, sin(yaw) * radius, and the
        // horizontal part. pitch then turns that horizontal part between the first and third
        // components. Example: yaw 0, pitch 0, radius 2 gives (2, 0, 0); yaw pi/2 gives roughly
        // (0, 2, 0).
        double horiz = Math.cos(yaw) * radius;
        return new class_243(Math.cos(pitch) * horiz, Math.sin(yaw) * radius, Math.sin(pitch) * horiz);
    }

    /**
     * Writes one triangle as three vertices, each with a float-cast position and its own colour
     * and no UV. Colour interpolation across the face comes from passing different colours per
     * corner.
     */
    public static void emitTriangle(
            class_4588 consumer,
            class_4587.class_4665 entry,
            double x0, double y0, double z0,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            int color0, int color1, int color2
    ) {
        consumer.method_56824(entry, (float) x0, (float) y0, (float) z0).method_39415(color0);
        consumer.method_56824(entry, (float) x1, (float) y1, (float) z1).method_39415(color1);
        consumer.method_56824(entry, (float) x2, (float) y2, (float) z2).method_39415(color2);
    }

    /**
     * Same as emitTriangle but reads the positions from class_243 values. It saves unpacking at
     * call sites that already hold vectors.
     */
    public static void emitTriangleVec(
            class_4588 consumer,
            class_4587.class_4665 entry,
            class_243 v0, class_243 v1, class_243 v2,
            int color0, int color1, int color2
    ) {
        consumer.method_56824(entry, (float) v0.field_1352, (float) v0.field_1351, (float) v0.field_1350).method_39415(color0);
        consumer.method_56824(entry, (float) v1.field_1352, (float) v1.field_1351, (float) v1.field_1350).method_39415(color1);
        consumer.method_56824(entry, (float) v2.field_1352, (float) v2.field_1351, (float) v2.field_1350).method_39415(color2);
    }

    public static int colorWithAlpha(Color baseColor, float alpha) {
        // Rounds and clamps, so alpha outside 0..1 still yields a valid byte. The base colour's
        // own alpha is masked off and replaced. Example: Color(255, 0, 0) with alpha 0.5 gives
        // round(127.5) = 128, so the result is 0x80FF0000.
        int a = Math.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (a << 24) | (baseColor.getRGB() & 0x00FFFFFF);
    }

    /** Blends a towards b by t (0..1), alpha included; the effect renderers' colour fades. */
    public static Color lerpColor(Color a, Color b, float t) {
        // The true flag keeps the interpolated int's top byte as the new Color's alpha instead of
        // forcing it opaque.
        return new Color(ColorUtils.interpolate(a.getRGB(), b.getRGB(), t), true);
    }

    public static Color dimColor(Color source, float factor) {
        // The factor is clamped to 0..1, so this only darkens. The three-argument Color
        // constructor makes the result fully opaque, whatever the source alpha. Example: (200,
        // 100, 50) with factor 0.5 gives (100, 50, 25).
        float f = Math.clamp(factor, 0.0F, 1.0F);
        return new Color(
                Math.round(source.getRed() * f),
                Math.round(source.getGreen() * f),
                Math.round(source.getBlue() * f)
        );
    }

    /**
     * Draws a ring in the plane spanned by u and v: a band fading inward from
     * the radius and a thinner band fading outward.
     */
    public static void drawRingBand(
            class_4588 consumer,
            class_4587.class_4665 entry,
            double cx, double cy, double cz,
            class_243 u, class_243 v,
            float radius,
            float thickness,
            Color color,
            float opacity
    ) {
        // A zero or negative radius would produce no visible ring, so it is skipped along with
        // near-zero opacity.
        if (opacity <= 0.004F || radius <= 0.0F) {
            return;
        }

        // Alpha 0 sits at innerR and outerR, and full opacity sits exactly at radius. This gives
        // the band its glow profile.
        int centerColor = colorWithAlpha(color, 0.0F);
        int edgeColor = colorWithAlpha(color, opacity);
        // innerR is floored at 0 so a thick band never crosses the centre. Example: radius 1 and
        // thickness 0.2 give an inner radius of 0.8 and an outer radius of 1.07.
        double innerR = Math.max(0.0, radius - thickness);
        double outerR = radius + thickness * 0.35;

        // The previous direction starts along u and advances around the circle.
        int total = CIRCLE_SEGMENTS;
        double ux = u.field_1352, uy = u.field_1351, uz = u.field_1350;
        double vx = v.field_1352, vy = v.field_1351, vz = v.field_1350;
        // Points on the circle are u * cos + v * sin, so u and v should be unit length and at
        // right angles. Otherwise the ring comes out as an ellipse. The first direction is u
        // itself, at angle 0.
        double prevX = ux, prevY = uy, prevZ = uz;
        for (int i = 0; i < total; i++) {
            // Using i + 1 means the final step lands at 2 pi, back on u, which closes the ring.
            // With 32 segments each step is 11.25 degrees.
            double t = 2.0 * Math.PI * (i + 1) / total;
            double cosT = Math.cos(t);
            double sinT = Math.sin(t);
            double nextX = ux * cosT + vx * sinT;
            double nextY = uy * cosT + vy * sinT;
            double nextZ = uz * cosT + vz * sinT;

            double innerPrevX = cx + prevX * innerR;
            double innerPrevY = cy + prevY * innerR;
            double innerPrevZ = cz + prevZ * innerR;
            double outerPrevX = cx + prevX * radius;
            double outerPrevY = cy + prevY * radius;
            double outerPrevZ = cz + prevZ * radius;
            double outerNextX = cx + nextX * radius;
            double outerNextY = cy + nextY * radius;
            double outerNextZ = cz + nextZ * radius;
            double innerNextX = cx + nextX * innerR;
            double innerNextY = cy + nextY * innerR;
            double innerNextZ = cz + nextZ * innerR;

            // These points lie on outerR, the outer edge of the thinner band that fades outward
            // from radius.
            double midPrevX = cx + prevX * outerR;
            double midPrevY = cy + prevY * outerR;
            double midPrevZ = cz + prevZ * outerR;
            double midNextX = cx + nextX * outerR;
            double midNextY = cy + nextY * outerR;
            double midNextZ = cz + nextZ * outerR;

            // The first two triangles fill innerR to radius, fading from transparent inside to
            // opaque at radius. The last two fill radius to outerR, fading back out. Each step
            // emits 4 triangles, 128 in all.
            emitTriangle(consumer, entry, innerPrevX, innerPrevY, innerPrevZ, outerPrevX, outerPrevY, outerPrevZ, outerNextX, outerNextY, outerNextZ, centerColor, edgeColor, edgeColor);
            emitTriangle(consumer, entry, innerPrevX, innerPrevY, innerPrevZ, outerNextX, outerNextY, outerNextZ, innerNextX, innerNextY, innerNextZ, centerColor, edgeColor, centerColor);
            emitTriangle(consumer, entry, outerPrevX, outerPrevY, outerPrevZ, midPrevX, midPrevY, midPrevZ, midNextX, midNextY, midNextZ, edgeColor, centerColor, centerColor);
            emitTriangle(consumer, entry, outerPrevX, outerPrevY, outerPrevZ, midNextX, midNextY, midNextZ, outerNextX, outerNextY, outerNextZ, edgeColor, centerColor, edgeColor);

            prevX = nextX;
            prevY = nextY;
            prevZ = nextZ;
        }
    }

    /**
     * Segment count for drawRingBand, and so for drawRing. drawRingGlow uses RING_SEGMENTS
     * instead.
     */
    private static final int CIRCLE_SEGMENTS = 32;

    /**
     * Emits a tapered beam from start to end, offset along the perpendicular
     * by halfWidth at the start and by headWidth at the end.
     */
    public static void emitBeamQuads(
            class_4588 consumer,
            class_4587.class_4665 entry,
            double sx, double sy, double sz,
            double ex, double ey, double ez,
            double px, double py, double pz,
            float halfWidth,
            float headWidth,
            int centerColor,
            int endColor
    ) {
        // The perpendicular is scaled by halfWidth at the start and headWidth at the end, so the
        // full widths are 2 * halfWidth and 2 * headWidth. If p is not unit length, both widths
        // scale with it. There is no opacity check here, so callers decide whether to draw.
        double ddx = px * halfWidth;
        double ddy = py * halfWidth;
        double ddz = pz * halfWidth;
        double headX = px * headWidth;
        double headY = py * headWidth;
        double headZ = pz * headWidth;
        // Same diagonal split as emitUniformQuad. The start edge takes centerColor and the end
        // edge takes endColor, so colour and alpha blend along the beam.
        emitTriangle(consumer, entry,
                sx + ddx, sy + ddy, sz + ddz,
                sx - ddx, sy - ddy, sz - ddz,
                ex - headX, ey - headY, ez - headZ,
                centerColor, centerColor, endColor);
        emitTriangle(consumer, entry,
                sx + ddx, sy + ddy, sz + ddz,
                ex - headX, ey - headY, ez - headZ,
                ex + headX, ey + headY, ez + headZ,
                centerColor, endColor, endColor);
    }

    /**
     * Draws four vertical quads rotated around the centre, opaque at the base
     * and fading out at the top.
     */
    public static void drawCrossSprite(
            class_4588 consumer,
            class_4587.class_4665 entry,
            class_243 center,
            float width,
            float height,
            Color color,
            float opacity
    ) {
        // A zero or negative height would give flat quads, so it is skipped along with near-zero
        // opacity.
        if (opacity <= 0.004F || height <= 0.0F) {
            return;
        }

        // Base vertices get the requested opacity and top vertices get alpha 0, so each fin fades
        // upward.
        int centerColor = colorWithAlpha(color, opacity);
        int edgeColor = colorWithAlpha(color, 0.0F);
        double cx = center.field_1352;
        double cy = center.field_1351;
        double cz = center.field_1350;
        for (int i = 0; i < 4; i++) {
            // Angles are 0, 45, 90 and 135 degrees. Each quad spans ±width through the centre, so
            // four quads already give eight fins spaced 45 degrees apart. The full horizontal
            // extent is 2 * width.
            double angle = Math.PI * i / 4.0;
            double dx = Math.cos(angle) * width;
            double dz = Math.sin(angle) * width;
            double x0 = cx - dx;
            // Only y changes between the bottom and top rows: x2/x3 reuse the bottom x and z, and
            // y rises by height.
            double y0 = cy - 0.0;
            double z0 = cz - dz;
            double x1 = cx + dx;
            double y1 = cy + 0.0;
            double z1 = cz + dz;
            double x2 = x1 + 0.0;
            double y2 = y1 + height;
            double z2 = z1 + 0.0;
            double x3 = x0 + 0.0;
            double y3 = y0 + height;
            double z3 = z0 + 0.0;
            // The two triangles split the vertical quad along the x0 to x2 diagonal. The bottom
            // corners are opaque and the top corners transparent.
            emitTriangle(consumer, entry, x0, y0, z0, x1, y1, z1, x2, y2, z2, centerColor, centerColor, edgeColor);
            emitTriangle(consumer, entry, x0, y0, z0, x2, y2, z2, x3, y3, z3, centerColor, edgeColor, edgeColor);
        }
    }

    /** SplitMix64 mixing step. */
    public static long mixSeed(long seed) {
        // A pure function with no state: the same seed always gives the same output. Its result is
        // meant to feed toUnitDouble for a seeded sample.
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Maps the top 53 bits of the value to a double in [0, 1). */
    public static double toUnitDouble(long value) {
        // The unsigned shift makes negative inputs work too. Example: -1 becomes 2^53 - 1, which
        // maps just below 1.0, while 0 maps to 0.0. 2^53 is exact as a double, so the scale never
        // reaches 1.
        long sample = (value >>> 11);
        return sample * (1.0 / (1L << 53));
    }

    /**
     * This class emits camera-facing quads bound to one consumer, matrix entry and right/up basis.
     * Unlike the outer helpers, its vertices also carry UVs.
     */
    // The names the effect renderers call the methods above by.
    public static void drawSpark(class_4588 c, class_4587.class_4665 e, class_243 start, class_243 end, class_243 normal, float width, Color color, float opacity) { drawArcRibbon(c, e, start, end.method_1020(start), normal, width, color, opacity); }
    /**
     * Delegates with fixed axes (1, 0, 0) and (0, 0, 1), so the ring lies flat at the centre's
     * height. It starts along the first axis and turns towards the third, using 32 segments.
     */
    public static void drawRing(class_4588 c, class_4587.class_4665 e, class_243 center, float radius, float thickness, Color color, float opacity) { drawRingBand(c, e, center.field_1352, center.field_1351, center.field_1350, new class_243(1, 0, 0), new class_243(0, 0, 1), radius, thickness, color, opacity); }

    /**
     * Holds one consumer, matrix entry and basis for a batch of quads. The basis components and
     * their method_1036 product are unpacked once into doubles, so the per-quad methods only do
     * arithmetic. All fields are final, so after the camera moves a new instance has to be built.
     * Each quad is emitted as four vertices with UVs (0,0), (0,1), (1,1) and (1,0).
     */
    public static final class Sprites {
        /**
         * Cached components of right and up, read by every quad method, so per-call math avoids
         * reading them from the vectors.
         */
        private final double rightX;
        private final double rightY;
        private final double rightZ;
        private final double upX;
        private final double upY;
        private final double upZ;
        private final class_4588 consumer;
        private final class_4587.class_4665 entry;
        private final class_243 right;
        private final class_243 up;
        /**
         * Components of right.method_1036(up). drawSegment and drawBeamAt combine these with the
         * segment direction to find the widening offset.
         */
        private final double crossX;
        private final double crossY;
        private final double crossZ;

        public final class_4588 getConsumer() {
            return consumer;
        }
        public final class_4587.class_4665 getEntry() {
            return entry;
        }
        public final class_243 getRight() {
            return right;
        }
        public final class_243 getUp() {
            return up;
        }
        /**
         * The four corners are pos ± right*size ± up*size, so the sprite spans 2 * size along each
         * axis. Example: size 0.25 with a unit basis gives a 0.5 by 0.5 quad. A single colour is
         * used at every corner.
         */
        public final void drawSpriteAt(class_243 pos, float size, Color color, float alpha) {
            if (alpha <= 0.004F || size <= 0.0F) return;
            int c = colorWithAlpha(color, alpha);
            double r = rightX * size; double ry = rightY * size; double rz = rightZ * size;
            double u = upX * size; double uy = upY * size; double uz = upZ * size;
            double px = pos.field_1352; double py = pos.field_1351; double pz = pos.field_1350;
            // The corners run (-r-u), (-r+u), (+r+u), (+r-u), which traces the square as a loop.
            // emitQuad relies on this order to form a quad rather than a bow-tie.
            double botLX = px - r - u; double botLY = py - ry - uy; double botLZ = pz - rz - uz;
            double botRX = px - r + u; double botRY = py - ry + uy; double botRZ = pz - rz + uz;
            double topRX = px + r + u; double topRY = py + ry + uy; double topRZ = pz + rz + uz;
            double topLX = px + r - u; double topLY = py + ry - uy; double topLZ = pz + rz - uz;
            emitQuad(botLX, botLY, botLZ, botRX, botRY, botRZ, topRX, topRY, topRZ, topLX, topLY, topLZ, c);
        }

        /**
         * right and up are stored as given, with no normalising here. fromCamera is the path that
         * passes them through toNormalizedVec3 first.
         */
        public Sprites(class_4588 consumer, class_4587.class_4665 entry, class_243 right, class_243 up) {
            this.consumer = consumer;
            this.entry = entry;
            this.right = right;
            this.up = up;
            this.rightX = right.field_1352;
            this.rightY = right.field_1351;
            this.rightZ = right.field_1350;
            this.upX = up.field_1352;
            this.upY = up.field_1351;
            this.upZ = up.field_1350;
            class_243 cross = right.method_1036(up);
            this.crossX = cross.field_1352;
            this.crossY = cross.field_1351;
            this.crossZ = cross.field_1350;
        }

        /**
         * Writes exactly four vertices with UVs in loop order. The consumer therefore has to
         * expect textured quads, not the triangles the outer helpers emit.
         */
        private void emitQuad(double botLX, double botLY, double botLZ, double botRX, double botRY, double botRZ, double topRX, double topRY, double topRZ, double topLX, double topLY, double topLZ, int color) {
            consumer.method_56824(entry, (float) botLX, (float) botLY, (float) botLZ).method_22913(0.0F, 0.0F).method_39415(color);
            consumer.method_56824(entry, (float) botRX, (float) botRY, (float) botRZ).method_22913(0.0F, 1.0F).method_39415(color);
            consumer.method_56824(entry, (float) topRX, (float) topRY, (float) topRZ).method_22913(1.0F, 1.0F).method_39415(color);
            consumer.method_56824(entry, (float) topLX, (float) topLY, (float) topLZ).method_22913(1.0F, 0.0F).method_39415(color);
        }

        /**
         * alpha only decides whether to draw. The packed tint, with its own alpha byte, goes
         * unchanged to all four corners.
         */
        public final void drawQuadAt(double px, double py, double pz, float size, float alpha, int tint) {
            if (alpha <= 0.004F || size <= 0.0F) return;
            double r = rightX * size; double ry = rightY * size; double rz = rightZ * size;
            double u = upX * size; double uy = upY * size; double uz = upZ * size;
            double botLX = px - r - u; double botLY = py - ry - uy; double botLZ = pz - rz - uz;
            double botRX = px - r + u; double botRY = py - ry + uy; double botRZ = pz - rz + uz;
            double topRX = px + r + u; double topRY = py + ry + uy; double topRZ = pz + rz + uz;
            double topLX = px + r - u; double topLY = py + ry - uy; double topLZ = pz + rz - uz;
            emitQuad(botLX, botLY, botLZ, botRX, botRY, botRZ, topRX, topRY, topRZ, topLX, topLY, topLZ, tint);
        }

        /**
         * Draws a textured strip from start to end, widened perpendicular to
         * both the segment and the view direction. It is transparent at the
         * start and reaches the given alpha at the end.
         */
        public final void drawSegment(class_243 start, class_243 end, float halfWidth, Color color, float alpha) {
            // Nothing is drawn below the shared opacity cutoff.
            if (alpha <= 0.004F) return;

            double dx = end.field_1352 - start.field_1352;
            double dy = end.field_1351 - start.field_1351;
            double dz = end.field_1350 - start.field_1350;
            double lenSq = dx * dx + dy * dy + dz * dz;
            // Segments shorter than about 3.2e-4 (the square root of 1e-7) are skipped, so
            // normalising never divides by a near-zero length.
            if (lenSq < 1.0e-7) return;
            double len = Math.sqrt(lenSq);

            double ndx = 0.0;
            double ndy = 0.0;
            double ndz = 0.0;
            if (len >= 1.0e-5f) {
                ndx = dx / len;
                ndy = dy / len;
                ndz = dz / len;
            }

            // perp is the unit direction crossed with the cached cross vector. That makes perp
            // perpendicular to both the segment and the cross axis, so the strip widens sideways
            // across the view.
            double perpX = ndy * crossZ - ndz * crossY;
            double perpY = ndz * crossX - ndx * crossZ;
            double perpZ = ndx * crossY - ndy * crossX;
            double perpLensSq = perpX * perpX + perpY * perpY + perpZ * perpZ;
            double offsetX, offsetY, offsetZ;
            // When the segment runs nearly parallel to the cross axis, the product collapses. The
            // strip then falls back to widening along right.
            if (perpLensSq < 1.0e-9) {
                offsetX = rightX * halfWidth;
                offsetY = rightY * halfWidth;
                offsetZ = rightZ * halfWidth;
            } else {
                double pl = Math.sqrt(perpLensSq);
                if (pl < 1.0e-5f) {
                    offsetX = 0.0; offsetY = 0.0; offsetZ = 0.0;
                } else {
                    offsetX = perpX / pl * halfWidth;
                    offsetY = perpY / pl * halfWidth;
                    offsetZ = perpZ / pl * halfWidth;
                }
            }

            // Start vertices get alpha 0 and end vertices get the requested alpha. Example: alpha
            // 0.6 gives 153 at the end edge, fading to 0 at the start.
            int edge = colorWithAlpha(color, alpha);
            int center = colorWithAlpha(color, 0.0F);
            // The order start+, start-, end-, end+ loops around the strip. U runs from 0 at the
            // start to 1 at the end, and V runs across the width.
            consumer.method_56824(entry, (float) (start.field_1352 + offsetX), (float) (start.field_1351 + offsetY), (float) (start.field_1350 + offsetZ)).method_22913(0.0F, 0.0F).method_39415(center);
            consumer.method_56824(entry, (float) (start.field_1352 - offsetX), (float) (start.field_1351 - offsetY), (float) (start.field_1350 - offsetZ)).method_22913(0.0F, 1.0F).method_39415(center);
            consumer.method_56824(entry, (float) (end.field_1352 - offsetX), (float) (end.field_1351 - offsetY), (float) (end.field_1350 - offsetZ)).method_22913(1.0F, 1.0F).method_39415(edge);
            consumer.method_56824(entry, (float) (end.field_1352 + offsetX), (float) (end.field_1351 + offsetY), (float) (end.field_1350 + offsetZ)).method_22913(1.0F, 0.0F).method_39415(edge);
        }

        /**
         * Takes the camera's method_35689 and method_19336 vectors, runs each through
         * toNormalizedVec3, and uses them as right and up. The basis is frozen for this instance.
         */
        public static Sprites fromCamera(class_4588 consumer, class_4587.class_4665 stack, class_4184 camera) {
            return new Sprites(consumer, stack, toNormalizedVec3(camera.method_35689()), toNormalizedVec3(camera.method_19336()));
        }

        /**
         * Same as fromCamera, under the name the effect renderers call.
         */
        public static Sprites create(class_4588 consumer, class_4587.class_4665 stack, class_4184 camera) {
            return fromCamera(consumer, stack, camera);
        }

        /**
         * Same as drawSpriteAt, under the name the effect renderers call.
         */
        public final void addSprite(class_243 pos, float size, Color color, float alpha) {
            drawSpriteAt(pos, size, color, alpha);
        }

        /**
         * Same direction, cutoff, fallback and colour logic as drawSegment, but takes raw
         * coordinates. A change to one of the two should be mirrored in the other.
         */
        public final void drawBeamAt(double sx, double sy, double sz, double ex, double ey, double ez, float halfWidth, Color color, float alpha) {
            if (alpha <= 0.004F) return;

            double dx = ex - sx;
            double dy = ey - sy;
            double dz = ez - sz;
            double lenSq = dx * dx + dy * dy + dz * dz;
            if (lenSq < 1.0e-7) return;
            double len = Math.sqrt(lenSq);

            double ndx = 0.0;
            double ndy = 0.0;
            double ndz = 0.0;
            if (len >= 1.0e-5f) {
                ndx = dx / len;
                ndy = dy / len;
                ndz = dz / len;
            }

            double perpX = ndy * crossZ - ndz * crossY;
            double perpY = ndz * crossX - ndx * crossZ;
            double perpZ = ndx * crossY - ndy * crossX;
            double perpLensSq = perpX * perpX + perpY * perpY + perpZ * perpZ;
            double offsetX, offsetY, offsetZ;
            if (perpLensSq < 1.0e-9) {
                offsetX = rightX * halfWidth;
                offsetY = rightY * halfWidth;
                offsetZ = rightZ * halfWidth;
            } else {
                double pl = Math.sqrt(perpLensSq);
                if (pl < 1.0e-5f) {
                    offsetX = 0.0; offsetY = 0.0; offsetZ = 0.0;
                } else {
                    offsetX = perpX / pl * halfWidth;
                    offsetY = perpY / pl * halfWidth;
                    offsetZ = perpZ / pl * halfWidth;
                }
            }

            int edge = colorWithAlpha(color, alpha);
            int center = colorWithAlpha(color, 0.0F);
            consumer.method_56824(entry, (float) (sx + offsetX), (float) (sy + offsetY), (float) (sz + offsetZ)).method_22913(0.0F, 0.0F).method_39415(center);
            consumer.method_56824(entry, (float) (sx - offsetX), (float) (sy - offsetY), (float) (sz - offsetZ)).method_22913(0.0F, 1.0F).method_39415(center);
            consumer.method_56824(entry, (float) (ex - offsetX), (float) (ey - offsetY), (float) (ez - offsetZ)).method_22913(1.0F, 1.0F).method_39415(edge);
            consumer.method_56824(entry, (float) (ex + offsetX), (float) (ey + offsetY), (float) (ez + offsetZ)).method_22913(1.0F, 0.0F).method_39415(edge);
        }

        /**
         * The unsigned shift reads the colour's top byte as 0..255, so alpha 0xFF is not negative.
         * The caller passes half-axes that are already scaled, and nothing here checks size.
         */
        public final void emitQuadIfVisible(double cx, double cy, double cz, double rxx, double rxy, double rxz, double uxx, double uxy, double uxz, int color) {
            int a = (color >>> 24);
            if (a == 0) return;
            double botLX = cx - rxx - uxx;
            double botLY = cy - rxy - uxy;
            double botLZ = cz - rxz - uxz;
            double botRX = cx - rxx + uxx;
            double botRY = cy - rxy + uxy;
            double botRZ = cz - rxz + uxz;
            double topRX = cx + rxx + uxx;
            double topRY = cy + rxy + uxy;
            double topRZ = cz + rxz + uxz;
            double topLX = cx + rxx - uxx;
            double topLY = cy + rxy - uxy;
            double topLZ = cz + rxz - uxz;
            emitQuad(botLX, botLY, botLZ, botRX, botRY, botRZ, topRX, topRY, topRZ, topLX, topLY, topLZ, color);
        }
    }

    /**
     * Draws a horizontal ring around the anchor: a band fading inward from the
     * radius and a thinner band fading outward.
     */
    public static void drawRingGlow(
            class_4588 consumer,
            class_4587.class_4665 entry,
            class_243 anchor,
            float radius,
            float thickness,
            Color color,
            float opacity
    ) {
        // Skips near-invisible or zero-radius rings, as drawRingBand does.
        if (opacity <= 0.004F || radius <= 0.0F) {
            return;
        }

        // Zero alpha goes to the inner and far radii and full opacity to radius, matching
        // drawRingBand's profile.
        int edgeColor = colorWithAlpha(color, 0.0F);
        int centerColor = colorWithAlpha(color, opacity);
        // Example: radius 1 and thickness 0.2 give an inner radius of 0.8 and an outer radius of
        // 1.07. The inner radius is floored at 0.
        float innerRadius = Math.max(0.0F, radius - thickness);
        float outerRadius = radius + thickness * 0.35F;

        double cx = anchor.field_1352;
        // Every vertex uses this one height, so the ring is flat and horizontal at the anchor's
        // level.
        double cy = anchor.field_1351 + 0.0;
        double cz = anchor.field_1350;

        int total = RING_SEGMENTS;
        double ux = 1.0;
        double uz = 0.0;
        double pX = ux;
        double pZ = uz;
        // The previous ring points start at angle 0, along +x. Each step then computes only the
        // next points and reuses the previous ones.
        double innerPrevX = cx + innerRadius * pX;
        double innerPrevZ = cz + innerRadius * pZ;
        double outerPrevX = cx + radius * pX;
        double outerPrevZ = cz + radius * pZ;
        double farPrevX = cx + outerRadius * pX;
        double farPrevZ = cz + outerRadius * pZ;

        for (int i = 0; i < total; i++) {
            // With 48 segments each step is 7.5 degrees, and the last step at 2 pi closes the
            // ring.
            double t = 2.0 * Math.PI * (i + 1) / total;
            double cosT = Math.cos(t);
            double sinT = Math.sin(t);
            double nextInnerX = cx + innerRadius * cosT;
            double nextInnerZ = cz + innerRadius * sinT;
            double nextOuterX = cx + radius * cosT;
            double nextOuterZ = cz + radius * sinT;
            double nextFarX = cx + outerRadius * cosT;
            double nextFarZ = cz + outerRadius * sinT;

            // Inner band first, then outer band, as in drawRingBand. That is four triangles per
            // step, 192 in all.
            emitTriangle(consumer, entry, innerPrevX, cy, innerPrevZ, outerPrevX, cy, outerPrevZ, nextOuterX, cy, nextOuterZ, edgeColor, centerColor, centerColor);
            emitTriangle(consumer, entry, innerPrevX, cy, innerPrevZ, nextOuterX, cy, nextOuterZ, nextInnerX, cy, nextInnerZ, edgeColor, centerColor, edgeColor);
            emitTriangle(consumer, entry, outerPrevX, cy, outerPrevZ, farPrevX, cy, farPrevZ, nextFarX, cy, nextFarZ, centerColor, edgeColor, edgeColor);
            emitTriangle(consumer, entry, outerPrevX, cy, outerPrevZ, nextFarX, cy, nextFarZ, nextOuterX, cy, nextOuterZ, centerColor, edgeColor, centerColor);

            // Carrying the next points forward makes neighbouring segments share edges exactly.
            innerPrevX = nextInnerX;
            innerPrevZ = nextInnerZ;
            outerPrevX = nextOuterX;
            outerPrevZ = nextOuterZ;
            farPrevX = nextFarX;
            farPrevZ = nextFarZ;
        }
    }

    /**
     * Segment count for drawRingGlow, finer than the 32 used by drawRingBand.
     */
    private static final int RING_SEGMENTS = 48;

    /** Quick fade-in over the first 6% of progress, then a quadratic fade-out. */
    public static float flashFalloff(float progress) {
        // Example: progress 0.03 gives fadeIn 0.5 and 0.97 squared, about 0.47. Progress 0.06
        // gives about 0.88, which is the peak, and 0.5 gives 0.25. Progress 1 or more gives 0.
        float t = Math.clamp(progress, 0.0F, 1.0F);
        float fadeIn = Math.min(1.0F, t / 0.06F);
        float inv = 1.0F - t;
        return fadeIn * inv * inv;
    }
}
