package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * A radar dome over a position: a wire hemisphere of latitude rings and meridians, and a sweep
 * plane that turns about the upright axis with a fading afterglow behind it. The sweep lights each
 * meridian as it passes. With the base, a faint disc fills the ground under the dome.
 */
@Environment(EnvType.CLIENT)
public final class RadarRenderer {
    private static final int colorRed = 0xFFFF0000;
    /** Seconds per sweep turn at speed 1. */
    private static final double cycleLength = 2.0;
    private static final double fullCircle = Math.PI * 2.0;
    private static final int latitudeCount = 3;
    private static final int meridianCount = 8;
    /** Afterglow copies of the sweep behind it, and the angle between two of them. */
    private static final int afterglowCount = 6;
    private static final double afterglowStep = Math.toRadians(7.0);

    private RadarRenderer() {}

    public static void render(class_4587 matrices, class_4184 camera, class_243 pos, float size, float height,
                              int baseColor, float intensity, float movementSpeed, float alpha, float speed, boolean withBase) {
        if (intensity <= 0.004f) return;
        class_243 camPos = camera.method_71156();
        float radius = Math.max(0.8f, size * 1.5f);
        // The dome is squashed or stretched upright to clear the entity's height.
        float domeHeight = Math.max(radius * 0.6f, height * 1.15f);
        double cycle = cycleLength / (double) Math.max(0.05f, speed);
        double phase = (double) System.currentTimeMillis() / 1000.0 % cycle / cycle * fullCircle;
        // Hurt (movementSpeed) turns the colour towards red.
        int color = ColorUtils.lerpArgbClamped(0xFF000000 | baseColor, colorRed, class_3532.method_15363(movementSpeed, 0.0f, 1.0f));
        // Detail follows alpha: 48 segments at 1, never fewer than 8.
        int segments = Math.max(8, Math.round(48.0f * alpha));
        float band = Math.max(0.012f, radius * 0.012f);

        matrices.method_22903();
        try {
            matrices.method_22904(pos.field_1352 - camPos.field_1352, pos.field_1351 - camPos.field_1351, pos.field_1350 - camPos.field_1350);
            Matrix4f matrix = matrices.method_23760().method_23761();
            class_1921 type = RenderTypes.getTrianglesType(false);
            class_4588 builder = VertexBuffers.begin(type);
            try {
                int wire = withAlpha(color, intensity * 0.35f);
                for (int i = 0; i < latitudeCount; i++) {
                    double latitude = Math.PI * 0.5 * i / latitudeCount;
                    drawLatitude(builder, matrix, radius, domeHeight, latitude, band, wire, segments);
                }
                for (int i = 0; i < meridianCount; i++) {
                    double angle = fullCircle * i / meridianCount;
                    // A meridian flares as the sweep crosses it and fades over the next quarter turn.
                    double behind = ((phase - angle) % fullCircle + fullCircle) % fullCircle;
                    float flare = (float) Math.max(0.0, 1.0 - behind / (Math.PI * 0.5));
                    drawMeridian(builder, matrix, radius, domeHeight, angle, band, withAlpha(color, intensity * (0.3f + 0.6f * flare)), segments / 4);
                }
                for (int i = afterglowCount; i >= 0; i--) {
                    float fade = 1.0f - (float) i / (afterglowCount + 1);
                    drawSweep(builder, matrix, radius, domeHeight, phase - afterglowStep * i, withAlpha(color, intensity * 0.45f * fade * fade), segments / 4);
                }
                if (withBase) {
                    drawDisc(builder, matrix, radius, withAlpha(color, intensity * 0.12f), segments);
                }
            } finally {
                VertexBuffers.end(type);
            }
        } finally {
            matrices.method_22909();
        }
    }

    /** A point on the dome: latitude 0 is the ground ring, π/2 the top. */
    private static void vertex(class_4588 builder, Matrix4f matrix, float radius, float domeHeight, double angle, double latitude, int color) {
        float r = radius * (float) Math.cos(latitude);
        builder.method_22918(matrix, r * (float) Math.cos(angle), domeHeight * (float) Math.sin(latitude), r * (float) Math.sin(angle)).method_39415(color);
    }

    private static void quad(class_4588 builder, Matrix4f matrix, float radius, float domeHeight,
                             double angle0, double lat0, double angle1, double lat1, int color) {
        // Two triangles over the patch between the two angles and the two latitudes.
        vertex(builder, matrix, radius, domeHeight, angle0, lat0, color);
        vertex(builder, matrix, radius, domeHeight, angle1, lat0, color);
        vertex(builder, matrix, radius, domeHeight, angle1, lat1, color);
        vertex(builder, matrix, radius, domeHeight, angle0, lat0, color);
        vertex(builder, matrix, radius, domeHeight, angle1, lat1, color);
        vertex(builder, matrix, radius, domeHeight, angle0, lat1, color);
    }

    private static void drawLatitude(class_4588 builder, Matrix4f matrix, float radius, float domeHeight,
                                     double latitude, float band, int color, int segments) {
        // The band is given in blocks and turned into an angle on the dome.
        double half = band / radius;
        for (int i = 0; i < segments; i++) {
            quad(builder, matrix, radius, domeHeight, fullCircle * i / segments, Math.max(0.0, latitude - half),
                    fullCircle * (i + 1) / segments, latitude + half, color);
        }
    }

    private static void drawMeridian(class_4588 builder, Matrix4f matrix, float radius, float domeHeight,
                                     double angle, float band, int color, int segments) {
        double half = band / radius;
        int steps = Math.max(2, segments);
        for (int i = 0; i < steps; i++) {
            quad(builder, matrix, radius, domeHeight, angle - half, Math.PI * 0.5 * i / steps,
                    angle + half, Math.PI * 0.5 * (i + 1) / steps, color);
        }
    }

    /** The sweep: a quarter disc standing in the plane of the angle, from the axis to the dome. */
    private static void drawSweep(class_4588 builder, Matrix4f matrix, float radius, float domeHeight,
                                  double angle, int color, int segments) {
        int steps = Math.max(2, segments);
        // The axis end is a third as bright as the rim.
        int centre = ColorUtils.withAlpha(color, (color >>> 24) / 3);
        for (int i = 0; i < steps; i++) {
            builder.method_22918(matrix, 0.0f, 0.0f, 0.0f).method_39415(centre);
            vertex(builder, matrix, radius, domeHeight, angle, Math.PI * 0.5 * i / steps, color);
            vertex(builder, matrix, radius, domeHeight, angle, Math.PI * 0.5 * (i + 1) / steps, color);
        }
    }

    private static void drawDisc(class_4588 builder, Matrix4f matrix, float radius, int color, int segments) {
        for (int i = 0; i < segments; i++) {
            builder.method_22918(matrix, 0.0f, 0.0f, 0.0f).method_39415(color);
            vertex(builder, matrix, radius, 0.0f, fullCircle * i / segments, 0.0, color);
            vertex(builder, matrix, radius, 0.0f, fullCircle * (i + 1) / segments, 0.0, color);
        }
    }

    private static int withAlpha(int color, float alpha) {
        return ColorUtils.withAlpha(color, Math.round(alpha * 255.0f));
    }
}
