/*
 * Returns text unchanged when it is empty or fits. Otherwise it drops characters one at a time
 * from the end and adds "..." once the kept glyphs plus the tail's width fit. advances, glyphs and
 * indexMap are parallel per-glyph arrays. Memo caches the last BitmapFont.trimText result.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class TextEllipsis {
    public static String ellipsize(String text, float scale, float maxWidth, GlyphQuad[] glyphs, float[] advances, int[] indexMap, float textWidth, Tail tail) {
        if (text == null) {
            return "";
        }
        if (text.isEmpty() || textWidth * scale <= maxWidth) {
            return text;
        }
        int sel = advances.length - 1;
        for (int n = text.length(); n >= 2; --n) {
            // Drop glyphs that lie at or beyond the cut position.
            while (sel >= 0 && indexMap[sel] >= n) {
                --sel;
            }
            float baseAdv = sel < 0 ? 0.0f : advances[sel] + glyphs[sel].getScaledAdvance(1.0f);
            int carry = sel < 0 ? -1 : (int)text.charAt(indexMap[sel]);
            // Example: "Hello" at scale 1 with maxWidth 30, five glyphs of advance 10 starting at
            // 0, 10, 20, 30 and 40, and a tail of 6. Cuts at 5, 4 and 3 measure 56, 46 and 36. Cut
            // 2 measures 26, so the result is "He...".
            if ((baseAdv + tail.charWidth(carry)) * scale > maxWidth) continue;
            return text.substring(0, n) + "...";
        }
        return text.substring(0, 1) + "...";
    }

    private TextEllipsis() {
    }

    @FunctionalInterface
    public static interface Tail {
        public float charWidth(int lastChar);
    }

    public static final class Memo {
        private String text;
        private float maxWidth;
        private float scale;
        private String result;

        public final String truncate(BitmapFont trimmer, String text, float maxWidth, float scale) {
            // A cache hit needs the very same String reference, not just equal content. A null
            // text always recomputes.
            if (text != null && text == this.text && maxWidth == this.maxWidth && scale == this.scale) {
                return this.result;
            }
            String trimmed = trimmer.trimText(text, scale, maxWidth);
            this.text = text;
            this.maxWidth = maxWidth;
            this.scale = scale;
            this.result = trimmed;
            return trimmed;
        }
    }
}
