/*
 * Draws the menu background chosen by ThemeModule.getBackgroundName(): first a base layer (a
 * nebula quad, a full-screen image, or a gradient with a faint texture, and none for "Панорама"),
 * then, for "Лучи" or "Частицы", an animated overlay of beams or particles. All animation is
 * computed from seconds elapsed since startTimeMillis, with each beam and particle driven by one
 * row of a constant table. renderPanoramaBlur is a separate entry point that acts only for
 * "Панорама", the one case in which renderBackground draws no base layer.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class BackgroundRenderer {
    /**
     * Zero point shared by every animation clock in this class; it is set once when the class is
     * initialized.
     */
    private static final long startTimeMillis = System.currentTimeMillis();

    private BackgroundRenderer() {
    }

    // Image
    private static void drawImage(Matrix4f matrix, int width, int height) {
        // An opaque dark panel goes down first so that transparent pixels in the image show a
        // fixed dark color.
        WidgetFactory.createPanel().setSize(new Dimensions(width, height)).setColor(new Palette(new Color(5, 8, 18, 255))).setShape(new CornerRadius(0F)).setScale(1F).build().render(matrix, 0, 0);
        class_1044 texture = class_310.method_1551().method_1531().method_4619(class_2960.method_60655("belrivik", "images/mainmenu/menu_image.png"));
        // Full texture: u, v, uWidth, vHeight
        WidgetFactory.createImage().setSize(new Dimensions(width, height)).setRadius(new CornerRadius(0F)).setTextureRegion(0F, 0F, 1F, 1F, texture).setTint(new Palette(Color.WHITE)).build().render(matrix, 0, 0);
    }



    private static void drawBeam(class_332 context, float time, float phase, float x, float y, float width, float height, float baseRotation) {
        // Progress cycles through [0,1) at 0.075 per second, about 13.3 s per cycle, with phase
        // staggering the beams; sine squared fades from 0 to 1 at progress 0.5 (alphaInt 68) and
        // back to 0, and near-invisible frames are skipped.
        float progress = (time * 0.075f + phase) % 1f;
        float sine = (float) Math.sin(progress * Math.PI);
        float alpha = sine * sine;
        if (alpha < 0.015f) return;

        // The beam drifts from -21 px to +21 px vertically over one cycle.
        float vertical = (progress - 0.5f) * 42f;
        int alphaInt = Math.round(alpha * 68f);
        // Rotation wobbles by up to ±24 degrees around the row's base angle.
        float rotation = baseRotation + (float) Math.sin(time * 0.72f + phase * 19f) * 24f;

        // Push and pop keep the translate and rotate local to this beam; rendering at -width/2,
        // -height/2 centers the panel on the origin, so it rotates about its own center.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y + vertical);
        context.method_51448().rotate((float) Math.toRadians(rotation));
        Matrix4f matrix = MatrixUtil.poseMatrix(context);
        // A corner radius of half the height gives a pill shape.
        WidgetFactory.createPanel().setSize(new Dimensions(width, height)).setColor(new Palette(new Color(28, 190, 255, alphaInt))).setShape(new CornerRadius(height / 2f)).setScale(1.8F).build().render(matrix, -width / 2f, -height / 2f);
        context.method_51448().popMatrix();
    }
     /**
      * Columns are phase, x as a fraction of width, y as a fraction of height, beam width, beam
      * height and base rotation in degrees; phases step by 0.08, so the beams fade in at different
      * times.
      */
     private static final float[][] glowLayers = new float[][] {
            {0.00f, 0.08f, 0.16f, 250f, 18f, -34f},
            {0.08f, 0.28f, 0.09f, 280f, 16f,  27f},
            {0.16f, 0.53f, 0.15f, 310f, 20f, -18f},
            {0.24f, 0.82f, 0.18f, 270f, 17f,  42f},
            {0.32f, 0.17f, 0.39f, 250f, 22f, -46f},
            {0.40f, 0.75f, 0.37f, 330f, 18f,  31f},
            {0.48f, 0.45f, 0.54f, 290f, 15f, -62f},
            {0.56f, 0.92f, 0.57f, 260f, 20f,  58f},
            {0.64f, 0.10f, 0.73f, 300f, 18f, -24f},
            {0.72f, 0.34f, 0.86f, 260f, 16f,  39f},
            {0.80f, 0.66f, 0.79f, 320f, 21f, -41f},
            {0.88f, 0.88f, 0.88f, 280f, 18f,  22f}
    };

    private static void drawBeams(class_332 context, int width, int height) {
        // Time counts up from class load and never wraps.
        float time = (System.currentTimeMillis() - startTimeMillis) / 1000f;
        for (float[] layer : glowLayers) {
            drawBeam(context, time, layer[0], width * layer[1], height * layer[2], layer[3], layer[4], layer[5]);
        }
    }

    /**
     * Looked up lazily in drawNebula and retried on each call while null, so a module manager that
     * is not ready yet is picked up later.
     */
    private static ThemeModule backgroundModule;

    // Nebula
    private static void drawNebula(Matrix4f matrix, int width, int height, int mouseX, int mouseY) {
        float time = (System.currentTimeMillis() - startTimeMillis) / 1000f;

        Color accent;
        // Without a client or theme manager, the default accent is used.
        if (Client.instance != null && Client.instance.getThemeManager() != null) {
            accent = Client.instance.getThemeManager().getThemeSettings().getAccentColor();
        } else {
            accent = ThemeManager.DEFAULT_COLOR;
        }

        float[] hsb = Color.RGBtoHSB(accent.getRed(), accent.getGreen(), accent.getBlue(), null);
        // The second color is the accent with its hue shifted by 0.085 (about 31 degrees);
        // HSBtoRGB uses only the fractional part of the hue, so a shift past 1 wraps around.
        int colorBrightRgb = Color.HSBtoRGB(hsb[0] + 0.085f, hsb[1], hsb[2]);

        if (backgroundModule == null && Client.instance != null && Client.instance.getModuleManager() != null) {
            backgroundModule = Client.instance.getModuleManager().getModule(ThemeModule.class);
        }

        float intensity = backgroundModule != null ? backgroundModule.intensitySetting.getValue() : 1.0f;

        // The mouse becomes an offset from the screen center in [-0.5, 0.5]; for example, mouseX
        // 480 of width 1920 gives -0.25. A zero size yields 0 instead of dividing by zero.
        float normalizedMouseX = width > 0 ? Math.clamp((float) mouseX / width - 0.5f, -0.5f, 0.5f) : 0f;
        float normalizedMouseY = height > 0 ? Math.clamp((float) mouseY / height - 0.5f, -0.5f, 0.5f) : 0f;

        // Forces alpha to 255 while keeping the accent's RGB.
        int packedBg = -16777216 | (accent.getRGB() & 16777215);

        // Time, mouse offset, intensity and the shifted color go with the quad to the pipeline
        // drawn below.
        VertexWriter v = QuadRenderer.beginQuad(width, height)
                .params(time, normalizedMouseX, normalizedMouseY, intensity)
                .extra(colorBrightRgb);

        // Corners run from top-left to bottom-left, bottom-right and top-right.
        v.method_22918(matrix, 0, 0, 0).method_39415(packedBg);
        v.method_22918(matrix, 0, height, 0).method_39415(packedBg);
        v.method_22918(matrix, width, height, 0).method_39415(packedBg);
        v.method_22918(matrix, width, 0, 0).method_39415(packedBg);

        QuadRenderer.draw(RenderPipelines.menuBgPipeline);
    }

    // Gradient
    private static void drawGradientBackground(Matrix4f matrix, int width, int height) {
        WidgetFactory.createPanel().setSize(new Dimensions(width, height)).setColor(new Palette(
                new Color(5, 8, 18, 255),
                new Color(10, 18, 35, 255),
                new Color(5, 11, 25, 255),
                new Color(4, 7, 15, 255)
        )).setShape(new CornerRadius(0F)).setScale(1.15F).build().render(matrix, 0, 0);

        class_1044 texture = class_310.method_1551().method_1531().method_4619(class_2960.method_60655("belrivik", "images/mainmenu/background.png"));
        // The texture is tinted with white (-1) whose alpha is scaled by 0.22, so it only faintly
        // overlays the gradient.
        WidgetFactory.createImage().setSize(new Dimensions(width, height)).setRadius(new CornerRadius(0F)).setTextureRegion(0F, 0F, 1F, 1F, texture).setTint(new Palette(ColorUtils.scaleAlpha(-1, 0.22D))).build().render(matrix, 0, 0);
    }

    public static void renderBackground(class_332 context, Matrix4f matrix, int width, int height, int mouseX, int mouseY) {
        String bgType = ThemeModule.getBackgroundName();

        // Any name other than "Небула", "Картинка" or "Панорама" gets the gradient base, including
        // "Лучи" and "Частицы", which then add their overlay outside runWithDepth.
        if ("Небула".equals(bgType)) {
            QuadRenderer.runWithDepth(() -> drawNebula(matrix, width, height, mouseX, mouseY));
        } else if ("Картинка".equals(bgType)) {
            QuadRenderer.runWithDepth(() -> drawImage(matrix, width, height));
        } else if (!"Панорама".equals(bgType)) {
            QuadRenderer.runWithDepth(() -> drawGradientBackground(matrix, width, height));
        }

        if ("Лучи".equals(bgType)) {
            drawBeams(context, width, height);
        } else if ("Частицы".equals(bgType)) {
            drawParticles(matrix, width, height);
        }
    }

    /**
     * Columns are phase, x as a fraction of width, diameter in pixels, and speed in cycles per
     * second.
     */
    private static final float[][] particleData = new float[][] {
            {0.00f, 0.05f, 2.6f, 0.055f},
            {0.13f, 0.12f, 1.8f, 0.072f},
            {0.27f, 0.19f, 3.2f, 0.045f},
            {0.41f, 0.26f, 2.1f, 0.063f},
            {0.56f, 0.33f, 1.6f, 0.081f},
            {0.68f, 0.40f, 2.9f, 0.050f},
            {0.82f, 0.47f, 2.2f, 0.069f},
            {0.95f, 0.54f, 1.7f, 0.058f},
            {0.07f, 0.61f, 3.0f, 0.047f},
            {0.21f, 0.68f, 2.4f, 0.075f},
            {0.35f, 0.75f, 1.9f, 0.061f},
            {0.49f, 0.82f, 2.7f, 0.053f},
            {0.62f, 0.89f, 2.0f, 0.078f},
            {0.76f, 0.96f, 3.1f, 0.044f},
            {0.89f, 0.09f, 1.5f, 0.086f},
            {0.04f, 0.23f, 2.5f, 0.056f},
            {0.18f, 0.37f, 1.8f, 0.070f},
            {0.31f, 0.51f, 2.8f, 0.049f},
            {0.45f, 0.65f, 2.3f, 0.066f},
            {0.59f, 0.79f, 1.7f, 0.083f},
            {0.73f, 0.93f, 2.6f, 0.052f},
            {0.86f, 0.16f, 3.3f, 0.042f},
            {0.11f, 0.30f, 1.9f, 0.074f},
            {0.24f, 0.44f, 2.2f, 0.060f},
            {0.38f, 0.58f, 2.9f, 0.048f},
            {0.52f, 0.72f, 1.6f, 0.088f},
            {0.66f, 0.86f, 2.4f, 0.064f},
            {0.79f, 0.02f, 2.0f, 0.057f}
    };

    private static void drawParticles(Matrix4f matrix, int width, int height) {
        // Time counts up from class load and never wraps.
        float time = (System.currentTimeMillis() - startTimeMillis) / 1000f;
        for (float[] p : particleData) {
            // At speed 0.055 one rise takes about 18 s; alpha peaks at 150 mid-cycle, and values
            // of 2 or less are skipped.
            float progress = (time * p[3] + p[0]) % 1f;
            float sine = (float) Math.sin(progress * Math.PI);
            int alpha = Math.round(sine * sine * 150f);
            if (alpha <= 2) continue;
            float size = p[2];
            // Horizontal sway is up to ±14 px, offset per particle by its phase.
            float x = width * p[1] + (float) Math.sin(time * 0.35f + p[0] * 17f) * 14f;
            // y moves from 1.05 × height to -0.05 × height, so each particle starts below the
            // bottom edge and ends above the top.
            float y = height * (1.05f - progress * 1.10f);
            WidgetFactory.createPanel().setSize(new Dimensions(size, size)).setShape(new CornerRadius(size / 2f)).setScale(1f).setColor(new Palette(new Color(126, 208, 255, alpha))).build().render(matrix, x, y);
        }
    }

    public static void renderPanoramaBlur(class_332 context, int width, int height) {
        String bgType = ThemeModule.getBackgroundName();
        if (!"Панорама".equals(bgType)) {
            return;
        }
        // Draws the blurred panorama and then fills the whole screen with a fixed color on top of
        // it.
        class_310.method_1551().field_1773.method_71649().method_3317(context, width, height, true);
        context.method_25294(0, 0, width, height, -1274738414);
    }
}
