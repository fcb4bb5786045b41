/*
 * Holds the font description read with Gson: atlas size and distance range, line height, glyph
 * boxes per code point, and kerning pairs. The SerializedName alternates let either naming of the
 * kerning list, its two code point fields, the range and the line height fill the same records.
 */
package BelriVik.Render.Font;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/** The font JSON that BitmapFont reads (msdf-atlas-gen layout: atlas, metrics, glyphs, kerning). */
public record FontData(AtlasData atlas, MetricsData metrics, List<GlyphData> glyphs,
                       @SerializedName(value = "kerning", alternate = "kernings") List<KerningData> kernings) {
    public List<KerningData> kernings() {
        // A file with no kerning list gives an empty list instead of null, so callers can loop
        // over it without a check.
        return this.kernings == null ? List.of() : this.kernings;
    }

    public record AtlasData(float width, float height, float size,
                            @SerializedName(value = "distanceRange", alternate = "range") float range) {
    }

    public record MetricsData(@SerializedName(value = "lineHeight", alternate = "baselineHeight") float baselineHeight) {
    }

    public record GlyphData(int unicode, float advance, BoundsData planeBounds, BoundsData atlasBounds) {
    }

    public record BoundsData(float left, float right, float top, float bottom) {
    }

    public record KerningData(@SerializedName(value = "unicode1", alternate = "leftChar") int leftChar,
                              @SerializedName(value = "unicode2", alternate = "rightChar") int rightChar, float advance) {
    }
}
