/*
 * Forwards rectangle draws to Backdrop.rect with a Palette built from the given colours.
 * flushIfPending and releaseResources do nothing.
 */
package app.hud;

/** GuiRenderContext's rectangle state: gradients and rounded rects go straight to QuadRenderer. */
public final class RectRenderer {
    public void drawGradientColors(float x, float y, float w, float h, int[] colors, float[] alphaScales) {
        // The four colours are passed in array order, and zero radii give square corners.
        Backdrop.rect(x, y, w, h, new Palette(colors[0], colors[1], colors[2], colors[3]), new float[4], 1.0F);
    }

    public void drawRoundedRectStops(float x, float y, float w, float h, int color, float[] radii, float extra) {
        Backdrop.rect(x, y, w, h, new Palette(color), radii, 1.0F);
    }

    public void drawRoundedRectSoft(float x, float y, float w, float h, int color, float[] radii, float softness, float brightness, float alpha) {
        // Alpha is folded into the colour. A softness below 1 is raised to 1, so 0.3 becomes 1.
        Backdrop.rect(x, y, w, h, new Palette(ColorUtils.scaleAlpha(color, (double) alpha)), radii, Math.max(1.0F, softness));
    }

    public void flushIfPending() {
    }

    public void releaseResources() {
    }
}
