/*
 * Holds one MSDF font's atlas location and its glyph metrics keyed by code point, filled lazily by
 * ensureLoaded from the JSON beside the atlas image. JSON metrics are in em and are scaled by the
 * atlas size into font pixels, and atlas pixel bounds become UVs flipped to a top-left origin.
 * Until ensureLoaded runs, the getters return the defaults (size 32, line height 38, a 1x1 atlas,
 * range 2) and getGlyph finds nothing, so callers need it first.
 */
package hud;

import java.util.HashMap;
import java.util.Map;

import BelriVik.Render.Font.FontData;
import app.hud.ResourceReader;
import net.minecraft.class_2960;

/** An MSDF font for MsdfFontRenderer, loaded on first use from belrivik:fonts/<name>.png and .json (msdf-atlas-gen layout). */
public final class MsdfFont {
    private final class_2960 atlasTexture;
    private final class_2960 metricsId;
    private final Map<Integer, Glyph> glyphs = new HashMap<>();
    public final Map<String, Float> widthCache = new HashMap<>();
    private boolean loaded;
    private float size = 32.0f, lineHeight = 38.0f, atlasWidth = 1.0f, atlasHeight = 1.0f, pixelRange = 2.0f;

    public MsdfFont(String name) {
        this.atlasTexture = class_2960.method_60655("belrivik", "fonts/" + name + ".png");
        this.metricsId = class_2960.method_60655("belrivik", "fonts/" + name + ".json");
    }

    public void ensureLoaded() {
        if (this.loaded) {
            return;
        }
        // The flag is set before reading, so a missing or malformed JSON is never retried and the
        // defaults stay.
        this.loaded = true;
        FontData data = ResourceReader.readJson(this.metricsId, FontData.class);
        if (data == null || data.atlas() == null || data.glyphs() == null) {
            return;
        }
        this.size = data.atlas().size();
        this.atlasWidth = data.atlas().width();
        this.atlasHeight = data.atlas().height();
        this.pixelRange = data.atlas().range();
        // Example: size 32 with baselineHeight 1.2 gives 38.4; a missing metrics block uses the
        // factor 1.2.
        this.lineHeight = (data.metrics() != null ? data.metrics().baselineHeight() : 1.2f) * this.size;
        for (FontData.GlyphData g : data.glyphs()) {
            Glyph glyph = new Glyph();
            glyph.advance = g.advance() * this.size;
            if (g.planeBounds() != null && g.atlasBounds() != null) {
                // Plane bounds are in em with y up; the baseline sits one em below the pen's top.
                glyph.offsetX = g.planeBounds().left() * this.size;
                // Example: top 0.8 at size 32 gives offsetY (1 - 0.8) * 32 = 6.4 px below the
                // pen's top.
                glyph.offsetY = (1.0f - g.planeBounds().top()) * this.size;
                glyph.width = (g.planeBounds().right() - g.planeBounds().left()) * this.size;
                glyph.height = (g.planeBounds().top() - g.planeBounds().bottom()) * this.size;
                // The atlas has its y origin at the bottom.
                glyph.u0 = g.atlasBounds().left() / this.atlasWidth;
                glyph.u1 = g.atlasBounds().right() / this.atlasWidth;
                // Example: top 200 in a 256-px-high atlas gives v0 = 1 - 200/256 = 0.21875.
                glyph.v0 = 1.0f - g.atlasBounds().top() / this.atlasHeight;
                glyph.v1 = 1.0f - g.atlasBounds().bottom() / this.atlasHeight;
            }
            // A glyph without both bounds, such as a space, keeps only its advance, with zero size
            // and UVs; a repeated unicode replaces the earlier glyph.
            this.glyphs.put(g.unicode(), glyph);
        }
    }

    public int getGlyphCount() { return this.glyphs.size(); }
    public float getSize() { return this.size; }
    public float getLineHeight() { return this.lineHeight; }
    /**
     * Null for a code point the font lacks, or for any code point before ensureLoaded has run.
     */
    public Glyph getGlyph(int codePoint) { return this.glyphs.get(codePoint); }
    public class_2960 getAtlasTexture() { return this.atlasTexture; }
    public float getAtlasWidth() { return this.atlasWidth; }
    public float getAtlasHeight() { return this.atlasHeight; }
    public float getPixelRange() { return this.pixelRange; }
}
