/*
 * Gives static entry points for 2D rectangles, gradients, outlines and textured quads, all drawn
 * through the render context that RenderContextHolder returns. Each method either packs its
 * per-corner or per-edge values into a float array and calls one of four stages of that context
 * (buffer, atlas, model or world), or calls a sibling helper with some arguments fixed. Corner
 * arrays always run top-left, top-right, bottom-right, bottom-left, and gradient arrays run top,
 * bottom, left, right. The class holds no state of its own; flushBatch hands flushing to the
 * context.
 */
package app.hud;

import net.minecraft.class_2960;

/** Static 2D draw helpers that forward to the current render context. */
public final class DrawUtil {
    /**
     * Sends thickness as the batch call's length argument and copies the one radius into all four
     * corner slots, so a radius of 4 becomes {4, 4, 4, 4}.
     */
    public static void drawRectOutline(float x, float y, float width, float height, float thickness, float radius, int color) {
        drawRoundedRectBatch(x, y, width, height, thickness, radius, radius, radius, radius, color);
    }

    /**
     * Uses alphaScale as all four corner values of the buffer stage's stop-based rectangle.
     */
    public static void drawRectAlpha(float x, float y, float width, float height, int color, float alphaScale) {
        drawRoundedRectCorners(x, y, width, height, color, alphaScale, alphaScale, alphaScale, alphaScale);
    }

    /**
     * Goes through drawRectAlpha with 0 as the value for every corner.
     */
    public static void drawRect(float x, float y, float width, float height, int color) {
        drawRectAlpha(x, y, width, height, color, 0.0F);
    }

    /**
     * Reaches the atlas stage through drawRoundedRectCornered, with every corner value 0 and only
     * the shared radius kept.
     */
    public static void drawRoundedRectTiny(float x, float y, float width, float height, float radius, int color) {
        drawRoundedRectCornered(x, y, width, height, radius, color, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    /**
     * Packs the edge values in top, bottom, left, right order; the colors array is passed on
     * untouched, so its length must match what the buffer stage reads.
     */
    public static void drawGradientRect(float x, float y, float width, float height, int[] colors, float top, float bottom, float left, float right) {
        float[] alphaScales = {top, bottom, left, right};
        getRenderer().getBufferState().drawGradientColors(x, y, width, height, colors, alphaScales);
    }

    /**
     * Sends radius as the batch call's length argument and 0 to all four corner slots.
     */
    public static void drawSolidRect(float x, float y, float width, float height, float radius, int color) {
        drawRoundedRectBatch(x, y, width, height, radius, 0.0F, 0.0F, 0.0F, 0.0F, color);
    }

    public static void drawRoundedRectCornered(float x, float y, float width, float height, float radius,
                               int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] cornerAlphaScales = {topLeft, topRight, bottomRight, bottomLeft};
        // The trailing 1.0F is a fixed final argument to the atlas stage, and callers cannot
        // change it.
        getRenderer().getAtlasState().drawRoundedRectCornersAlpha(x, y, width, height, color, radius, cornerAlphaScales, 1.0F);
    }

    public static void drawTextureSimple(class_2960 texture, float x, float y, float width, float height, int color) {
        // Maps the whole texture, UV (0,0) to (1,1), at brightness 1 with square corners (radius
        // 0).
        drawTextureQuad(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, color, 1.0F, 0.0F);
    }

    public static void drawTextureQuad(class_2960 texture, float x, float y, float width, float height, float u0, float v0, float u1, float v1, int color, float brightness, float radius) {
        // Repeats the single color and radius into four-element arrays, so the model stage
        // receives equal per-corner values.
        int[] colors = {color, color, color, color};
        float[] radii = {radius, radius, radius, radius};
        getRenderer().getModelState().drawTextureQuadPlain(texture, x, y, width, height, u0, v0, u1, v1, colors, radii, brightness);
    }

    public static void drawTexture(class_2960 texture, float x, float y, float width, float height, float brightness, float radius, int color) {
        // Same full-texture mapping as drawTextureSimple, but the caller picks brightness and
        // corner radius.
        drawTextureQuad(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, color, brightness, radius);
    }

    public static void drawGradientRectFlat(float x, float y, float width, float height, int[] colors, float alphaScale) {
        // One alpha value is applied to all four gradient edges.
        drawGradientRect(x, y, width, height, colors, alphaScale, alphaScale, alphaScale, alphaScale);
    }

    public static void drawRoundedRectShaded(float x, float y, float width, float height, int color, float radius, float texture, float brightness, float alphaMod) {
        // Repeats one radius on every corner and passes alphaMod through unchanged.
        drawRoundedRectEx(x, y, width, height, color, radius, radius, radius, radius, texture, brightness, alphaMod);
    }

    public static void drawRoundedRect(float x, float y, float width, float height, int color, float radius, float texture, float brightness) {
        // Same as drawRoundedRectShaded with alphaMod fixed at 1.0.
        drawRoundedRectEx(x, y, width, height, color, radius, radius, radius, radius, texture, brightness, 1.0F);
    }

    public static void drawRoundedRectCorners(float x, float y, float width, float height, int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] cornerAlphaScales = {topLeft, topRight, bottomRight, bottomLeft};
        // The final 0.0F is a fixed argument to the buffer stage's stop-based rectangle.
        getRenderer().getBufferState().drawRoundedRectStops(x, y, width, height, color, cornerAlphaScales, 0.0F);
    }

    /** A filled bar with rounded ends: the radius is the bar's corner rounding (Render.Render2D.drawLine). */
    public static void drawLine(float x, float y, float width, float height, int color, float radius) {
        // Passes 1.0 for both texture and brightness, and reuses radius for all four corners.
        drawRoundedRect(x, y, width, height, color, radius, 1.0F, 1.0F);
    }

    public static void flushBatch() {
        getRenderer().flushStates();
    }

    private static GuiRenderContext getRenderer() {
        // The context is looked up again on every call, so each helper draws into whatever context
        // the holder returns at that moment.
        return RenderContextHolder.get();
    }

    public static void drawRoundedRectFade(float x, float y, float width, float height, float radius, int color, float alphaScale) {
        // Same value for all four corners through the atlas stage.
        drawRoundedRectCornered(x, y, width, height, radius, color, alphaScale, alphaScale, alphaScale, alphaScale);
    }

    public static void drawRoundedRectEx(float x, float y, float width, float height, int color, float topLeft, float topRight, float bottomRight, float bottomLeft, float texture, float brightness, float alphaMod) {
        float[] cornerAlphaScales = {topLeft, topRight, bottomRight, bottomLeft};
        // The shared path for soft rounded rectangles. The four corner values, texture, brightness
        // and alphaMod all go to the buffer stage in one call.
        getRenderer().getBufferState().drawRoundedRectSoft(x, y, width, height, color, cornerAlphaScales, texture, brightness, alphaMod);
    }

    public static void drawRoundedRectBatch(float x, float y, float width, float height, float length, float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        float[] cornerAlphaScales = {topLeft, topRight, bottomRight, bottomLeft};
        // Here the corner values are preceded by the caller's length argument, and the color comes
        // last.
        getRenderer().getWorldStage().drawRoundedRectRadii(x, y, width, height, length, cornerAlphaScales, color);
    }

    private DrawUtil() {} // static utility – no instantiation
}
