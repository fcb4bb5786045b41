/*
 * Draws and measures text by font id. Every draw and measure call goes through getFont, which
 * creates each id's MsdfFont once, caches it and makes sure it is loaded. The drawing itself is
 * handed to one shared MsdfFontRenderer.
 */
package app.hud;

import java.util.HashMap;
import java.util.Map;

import hud.MsdfFont;
import hud.MsdfFontRenderer;

/**
 * The client's text renderer by font id (WrappingTextRenderer draws through it): each id is an
 * MsdfFont loaded from belrivik:fonts/&lt;id&gt;, drawn by one MsdfFontRenderer.
 */
public final class FontRenderer {
    private final MsdfFontRenderer renderer = new MsdfFontRenderer();
    private final Map<String, MsdfFont> fonts = new HashMap<>();

    /** The font for the id, loaded. */
    public MsdfFont getFont(String id) {
        // Keyed by id, so a second call with the same id reuses the font; ensureLoaded still runs
        // on each lookup.
        MsdfFont font = this.fonts.computeIfAbsent(id, MsdfFont::new);
        font.ensureLoaded();
        return font;
    }

    public void drawRaw(String id, String text, float x, float y, float size, int color) {
        this.renderer.drawText(this.getFont(id), text, x, y, size, color);
    }

    /** Centred on x. */
    public void drawPlain(String id, String text, float x, float y, float size, int color) {
        // Shifts left by half the measured width: a 40-wide string at x 100 starts at 80.
        this.renderer.drawText(this.getFont(id), text, x - this.measureWidth(id, text, size) / 2.0f, y, size, color);
    }

    public void drawShadowed(String id, String text, float x, float y, float size, float maxWidth, int color) {
        this.renderer.drawTextScrolled(this.getFont(id), text, x, y, size, maxWidth, color);
    }

    /**
     * Anchored at rightX, with minX passed on as the fade limit of drawTextRightFade.
     */
    public void drawOutlined(String id, String text, float rightX, float y, float size, float minX, int color) {
        this.renderer.drawTextRightFade(this.getFont(id), text, rightX, y, size, minX, color);
    }

    public void drawStyled(String id, String text, float x, float y, float size, float maxWidth, int color) {
        this.renderer.drawTextEndFade(this.getFont(id), text, x, y, size, maxWidth, color);
    }

    public float measureWidth(String id, String text, float size) {
        return this.renderer.measureWidth(this.getFont(id), text, size);
    }

    public float getLineHeight(String id, float size) {
        // The line height is the measured height of an empty string at this size.
        return this.renderer.measureHeight(this.getFont(id), "", size);
    }
}
