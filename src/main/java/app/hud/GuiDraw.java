/*
 * Static drawing helpers that build each panel, row, text run and progress bar from fresh
 * WidgetFactory widgets. Every helper takes one fade factor, which reaches the colour through
 * withAlpha. Many methods only forward to another: drawPanelBackground to drawPanel,
 * drawRowBackground and drawBar to drawBackground, panelHeight to computeHeight, drawPanelTitle to
 * drawHeader, and drawProgressBar to drawProgress. The Color overloads pass getRGB(). A panel is
 * sized with computeHeight and drawn with drawPanel, then drawHeader returns the y where rows
 * begin. No state is kept between calls.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

/** The shared look of the small HUD panels (potions, cooldowns, inventory, binds, keystrokes, toasts). */
@Environment(EnvType.CLIENT)
public final class GuiDraw {
    /**
     * Several constants are the same Color objects under a second name: MUTED and emptyText are
     * MUTED_TEXT_COLOR, ALERT is ALERT_COLOR, and valueText is TEXT_COLOR.
     */
    public static final Color TEXT_COLOR = new Color(236, 239, 246), MUTED_TEXT_COLOR = new Color(150, 157, 172),
            ALERT_COLOR = new Color(110, 226, 140), lightColor = new Color(246, 248, 252), shadowColor = new Color(200, 206, 220),
            criticalColor = new Color(255, 92, 92), warningColor = new Color(255, 196, 86), MUTED = MUTED_TEXT_COLOR,
            ALERT = ALERT_COLOR, emptyText = MUTED_TEXT_COLOR, valueText = TEXT_COLOR;
    /**
     * The space drawHeader reserves above the first row; computeHeight counts it too, so the two
     * must agree.
     */
    private static final float HEADER_HEIGHT = 18.0F;
    private static final float RADIUS = 5.0F;

    public static Color getDefaultColor() {
        return TEXT_COLOR;
    }

    public static Color secondaryTextColor() {
        return MUTED_TEXT_COLOR;
    }

    /**
     * Read from ColorUtils on each call, so icons follow theme changes without caching.
     */
    public static int getIconColor() {
        return ColorUtils.getAccentColor();
    }

    /**
     * Every helper's fade goes through here, with alpha widened to double for
     * ColorUtils.scaleAlpha.
     */
    public static int withAlpha(int color, float alpha) {
        return ColorUtils.scaleAlpha(color, (double) alpha);
    }

    public static int withAlpha(Color color, float alpha) {
        return withAlpha(color.getRGB(), alpha);
    }

    /**
     * Builds and draws a new panel widget on each call; nothing is reused between frames.
     */
    private static void rect(Matrix4f m, float x, float y, float w, float h, float radius, int color) {
        WidgetFactory.createPanel().setSize(new Dimensions(w, h)).setShape(new CornerRadius(radius))
                .setColor(new Palette(color)).build().draw(m, x, y);
    }

    /**
     * The dark base (alpha 200 of 255) is drawn first, so the faint white button layer lies on
     * top; both are faded by the same alpha.
     */
    public static void drawPanel(Matrix4f m, float x, float y, float w, float h, float alpha) {
        rect(m, x, y, w, h, RADIUS, withAlpha(new Color(10, 12, 18, 200), alpha));
        WidgetFactory.createButton().withAnchor(new Dimensions(w, h)).withShape(new CornerRadius(RADIUS))
                .withAlpha(0.6F).withScaleRange(0.8F, 0.8F).withPattern(new Palette(withAlpha(new Color(255, 255, 255, 24), alpha)))
                .build().draw(m, x, y);
    }

    public static void drawPanelBackground(Matrix4f m, float x, float y, float w, float h, float alpha) {
        drawPanel(m, x, y, w, h, alpha);
    }

    public static void drawBackground(Matrix4f m, float x, float y, float w, float h, float alpha) {
        // A faint white fill (alpha 12 of 255) with a smaller 3 px radius, used for rows and bar
        // tracks.
        rect(m, x, y, w, h, 3.0F, withAlpha(new Color(255, 255, 255, 12), alpha));
    }

    public static void drawRowBackground(Matrix4f m, float x, float y, float w, float h, float alpha) {
        drawBackground(m, x, y, w, h, alpha);
    }

    public static void drawBar(Matrix4f m, float x, float y, float w, float h, float alpha) {
        drawBackground(m, x, y, w, h, alpha);
    }

    /**
     * Header, rows and a 4 px bottom margin: 3 rows of 10 give 18 + 30 + 4 = 52.
     */
    public static float computeHeight(int rows, float rowHeight) {
        return HEADER_HEIGHT + rows * rowHeight + 4.0F;
    }

    public static float panelHeight(int rows, float rowHeight) {
        return computeHeight(rows, rowHeight);
    }

    /** Title left, count right; returns the y where the first row starts. */
    public static float drawHeader(Matrix4f m, float x, float y, float w, String title, Object count, float alpha) {
        // The title is inset 6 px from the left and top, at font size 6.6.
        drawText(m, title, x + 6.0F, y + 6.0F, 6.6F, TEXT_COLOR, alpha);
        // A null count or one whose string is empty draws no label; any other object is shown
        // through String.valueOf, so 0 shows as "0".
        if (count != null && !String.valueOf(count).isEmpty()) {
            String text = String.valueOf(count);
            // Right-aligned by subtracting its measured width, so its right edge sits 6 px in from
            // the panel edge.
            drawText(m, text, x + w - 6.0F - textWidth(text, 6.6F), y + 6.0F, 6.6F, ColorUtils.getAccentColor(), alpha);
        }
        // The result is the same whether or not a count was drawn.
        return y + HEADER_HEIGHT;
    }

    public static float drawPanelTitle(Matrix4f m, float x, float y, float w, String title, Object count, float alpha) {
        return drawHeader(m, x, y, w, title, count, alpha);
    }

    public static void drawText(Matrix4f m, String text, float x, float y, float size, int color, float alpha) {
        // The font size is passed through setWidth; textWidth measures with the same font, so the
        // widths drawHeader computes line up.
        WidgetFactory.createSlider().setIcon(FontHolder.regular.get()).setText(text).setWidth(size)
                .setColor(withAlpha(color, alpha)).build().draw(m, x, y);
    }

    public static void drawText(Matrix4f m, String text, float x, float y, float size, Color color, float alpha) {
        drawText(m, text, x, y, size, color.getRGB(), alpha);
    }

    public static float textWidth(String text, float size) {
        return FontHolder.regular.get().getWidth(text, size);
    }

    /**
     * A 2 px track across the full width, then the fill over it.
     */
    public static void drawProgress(Matrix4f m, float x, float y, float w, float ratio, int color, float alpha) {
        rect(m, x, y, w, 2.0F, 1.0F, withAlpha(new Color(255, 255, 255, 20), alpha));
        // The ratio is clamped to 0..1, so 1.5 fills the whole track and -0.2 draws a zero-width
        // fill.
        rect(m, x, y, w * Math.clamp(ratio, 0.0F, 1.0F), 2.0F, 1.0F, withAlpha(color, alpha));
    }

    public static void drawProgress(Matrix4f m, float x, float y, float w, float ratio, Color color, float alpha) {
        drawProgress(m, x, y, w, ratio, color.getRGB(), alpha);
    }

    public static void drawProgressBar(Matrix4f m, float x, float y, float w, float ratio, int color, float alpha) {
        drawProgress(m, x, y, w, ratio, color, alpha);
    }

    public static void drawProgressBar(Matrix4f m, float x, float y, float w, float ratio, Color color, float alpha) {
        drawProgress(m, x, y, w, ratio, color.getRGB(), alpha);
    }

    /**
     * Only static helpers; no instances.
     */
    private GuiDraw() {
    }
}
