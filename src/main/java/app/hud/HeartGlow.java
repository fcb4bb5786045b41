/*
 * Draws glow shapes with panels from WidgetFactory. drawHeartGlow approximates a heart with 15
 * stacked horizontal strips, each drawn through drawRoundedShadow. The strip half-widths are
 * computed once, at class load, by buildHeartProfile.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

@Environment(value=EnvType.CLIENT)
public final class HeartGlow {
    private static final int STEPS = 15;
    private static final float[] heartProfile = HeartGlow.buildHeartProfile();

    private HeartGlow() {
    }

    public static void drawRoundedShadow(Matrix4f matrix, float x, float y, float width, float height, float radius, Color shadowColor) {
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // The radius is limited to between 0 and half the smaller side; for example, 10 by 4 with
        // radius 5 gives 2. The panel is then drawn 1 unit larger on every side.
        float clampedRadius = Math.max(0.0f, Math.min(radius, Math.min(width, height) / 2.0f));
        WidgetFactory.createPanel().setSize(new Dimensions(width + 2.0f, height + 2.0f)).setShape(new CornerRadius(clampedRadius)).setScale(1.0f).setColor(new Palette(shadowColor)).build().draw(matrix, x - 1.0f, y - 1.0f);
    }

    public static void drawHeartGlow(Matrix4f matrix, float x, float y, float width, float height, Color shadowColor) {
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        float stripHeight = height / 15.0f;
        float centerX = x + width / 2.0f;
        for (int i = 0; i < 15; ++i) {
            // Profile values lie between 0 and 0.5, so each strip spans at most the full width,
            // centred on centerX, and strips with a half-width of 0.05 or less are skipped. Each
            // strip gains 1 unit on every side, so neighbouring strips overlap.
            float segmentWidth = heartProfile[i] * width;
            if (segmentWidth <= 0.05f) continue;
            float segmentX = centerX - segmentWidth;
            float segmentY = y + (float)i * stripHeight;
            HeartGlow.drawRoundedShadow(matrix, segmentX, segmentY, segmentWidth * 2.0f, stripHeight, 0.0f, shadowColor);
        }
    }

    // Samples the heart curve and keeps the widest half-width found in each horizontal strip.
    private static float[] buildHeartProfile() {
        float[] profile = new float[15];
        int samples = 720;
        for (int i = 0; i < samples; ++i) {
            // 720 samples over one full turn of t.
            double t = 6.283185307179586 * (double)i / (double)samples;
            double xCurve = 16.0 * Math.pow(Math.sin(t), 3.0);
            double yCurve = 13.0 * Math.cos(t) - 5.0 * Math.cos(2.0 * t) - 2.0 * Math.cos(3.0 * t) - Math.cos(4.0 * t);
            // yCurve runs from 5 at t = 0 down to -17 at t = pi. A yCurve of 12 maps to 0 and -17
            // maps to 1, which gives bucket 15, clamped to 14.
            double normalizedY = (12.0 - yCurve) / 29.0;
            int bucket = (int)((float)normalizedY * 15.0f);
            bucket = Math.max(0, Math.min(14, bucket));
            // |xCurve| is at most 16, so the half-width fraction is at most 0.5.
            float value = (float)(Math.abs(xCurve) / 32.0);
            if (!(value > profile[bucket])) continue;
            profile[bucket] = value;
        }
        return profile;
    }
}
