/*
 * Draws a rounded rectangle with one radius on every corner, each corner's colour scaled by that
 * corner's cornerAlpha times alpha.
 */
package app.hud;

/** GuiRenderContext's rounded-rect state with one radius and per-corner alpha. */
public final class AtlasState {
    public void drawRoundedRectCornersAlpha(float x, float y, float w, float h, int color, float radius, float[] cornerAlpha, float alpha) {
        // cornerAlpha entries 0, 3, 2 and 1 fill the Palette in that order; with alpha 0.5 and
        // cornerAlpha[0] 0.4, the first entry gets scale 0.2.
        Backdrop.rect(x, y, w, h, new Palette(ColorUtils.scaleAlpha(color, (double) (alpha * cornerAlpha[0])),
                ColorUtils.scaleAlpha(color, (double) (alpha * cornerAlpha[3])), ColorUtils.scaleAlpha(color, (double) (alpha * cornerAlpha[2])),
                ColorUtils.scaleAlpha(color, (double) (alpha * cornerAlpha[1]))), new float[]{radius, radius, radius, radius}, 1.0F);
    }

    public void releaseResources() {
    }
}
