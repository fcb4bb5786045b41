/*
 * Wraps text into lines by measured word width and draws text through the shared font renderer
 * under one font id. wrapLines greedily packs space-separated words, and getWrappedTextHeight and
 * drawWrappedText both build on it. Recent results are kept in a small access-ordered cache keyed
 * by text. The other draw and measure methods pass their arguments on to the font renderer with
 * this instance's font id. drawGradientText draws one character at a time, each with its own
 * interpolated ARGB color code.
 */
package app.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hud.Glyph;
import hud.MsdfFont;
import hud.TextFormat;

public final class WrappingTextRenderer {
	private static final int   CACHE_SIZE      = 128;
	/**
	 * NaN marks "not computed yet". Only a value computed from a glyph is stored, so the 0.5975
	 * fallback is retried on each call.
	 */
	private        float       cachedCenter    = Float.NaN;
	private final  String      fontId;
	/**
	 * Access order together with removeEldestEntry makes this a least-recently-used cache: the
	 * 129th distinct text evicts the one used longest ago.
	 */
	private final  Map<String, Wrap> wrapCache = new LinkedHashMap<>(CACHE_SIZE + 1, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, Wrap> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	public WrappingTextRenderer(final String fontId) {
		this.fontId = fontId;
	}

	/**
	 * Records the width and size a wrap was computed for, because the cache key is only the text.
	 */
	private record Wrap(float maxWidth, float size, String[] lines) {
		public String[] getLines() {
			return this.lines;
		}

		public float getSize() {
			return this.size;
		}

		public float getMaxWidth() {
			return this.maxWidth;
		}
	}

	public float getCenterRatio() {
		if (!Float.isNaN(this.cachedCenter)) {
			return this.cachedCenter;
		}
		MsdfFont       font = ClientAccess.get().getFontRenderer().getFont(this.fontId);
		if (font == null) {
			return 0.5975f;
		}
		Glyph glyph = font.getGlyph(72);
		if (glyph == null) {
			glyph = font.getGlyph(63);
		}
		if (glyph == null || font.getSize() <= 0.0f) {
			return 0.5975f;
		}
		// The vertical centre of glyph 72 (or 63), as a fraction of the font size.
		return this.cachedCenter = (glyph.offsetY + glyph.height / 2.0f) / font.getSize();
	}

	public float getWrappedTextHeight(final String s, final float n, final float n2) {
		if (s == null || s.isEmpty()) {
			return 0.0f;
		}
		// Height is the line count times the line height at size n2. Null or empty text counts as
		// zero lines here, even though wrapLines would return one empty line.
		return this.wrapLines(s, n, n2).length * this.getLineHeight(n2);
	}

	public void drawWrappedText(final String s, final float n, final float n2, final float n3, final int n4,
			final float n5) {
		final String[] lines  = this.wrapLines(s, n3, n5);
		// Each line is drawn one line height below the last, starting at n2.
		float          n6 = n2;
		for (final String s2 : lines) {
			this.drawRawText(s2, n, n6, n5, n4);
			n6 += this.getLineHeight(n5);
		}
	}

	private String[] wrapLines(final String s, final float n, final float n2) {
		final String key = (s == null) ? "" : s;
		final Wrap   cached = this.wrapCache.get(key);
		// Exact float equality: a different width or size recomputes the wrap and overwrites the
		// cached entry for this text.
		if (cached != null && cached.getMaxWidth() == n && cached.getSize() == n2) {
			return cached.getLines();
		}
		final List<String> lines   = new ArrayList<>(4);
		StringBuilder      builder = new StringBuilder();
		// Splitting on single spaces means repeated spaces produce empty words, which are kept as
		// extra spaces.
		for (final String s2 : key.split(" ")) {
			final String candidate = (builder.length() == 0) ? s2 : (builder + " " + s2);
			// A word is moved to a new line only when the builder is not empty, so a single word
			// wider than n stays alone on an overlong line. For example, if "a b" fits but "a b c"
			// does not, the lines are "a b" and "c".
			if (builder.length() > 0 && ClientAccess.get().getFontRenderer().measureWidth(this.fontId, candidate, n2) > n) {
				lines.add(builder.toString());
				builder = new StringBuilder(s2);
			} else {
				builder = new StringBuilder(candidate);
			}
		}
		// The last partial line is always added, so null or empty input gives one empty line.
		lines.add(builder.toString());
		final Wrap wrap = new Wrap(n, n2, lines.toArray(new String[0]));
		this.wrapCache.put(key, wrap);
		return wrap.getLines();
	}

	public float getLineHeight(final float n) {
		return ClientAccess.get().getFontRenderer().getLineHeight(this.fontId, n);
	}

	public void drawGradientText(final CharSequence charSequence, final double n, final double n2, final int n3,
			final int n4, final float n5) {
		if (charSequence == null) {
			return;
		}
		final int length = charSequence.length();
		if (length == 0) {
			return;
		}
		float      x     = 0.0f;
		final boolean flat = (length == 1);
		// With 3 characters, progress is 0, 0.5 and 1, so the last character gets exactly the end
		// color. A single character uses the start color.
		final float  step = flat ? 0.0f : (1.0f / (length - 1));
		final int n6     = n3 >>> 24 & 255;
		final int n7     = n3 >>> 16 & 255;
		final int n8     = n3 >>> 8 & 255;
		final int n9     = n3 & 255;
		final int n10    = n4 >>> 24 & 255;
		final int n11    = n4 >>> 16 & 255;
		final int n12    = n4 >>> 8 & 255;
		final int n13    = n4 & 255;
		// One reused one-character buffer avoids building a new string for each character before
		// the color prefix.
		final StringBuilder one   = new StringBuilder(1);
		one.append('\0');
		for (int i = 0; i < length; i++) {
			final char c = charSequence.charAt(i);
			final float        progress = flat ? 0.0f : i * step;
			// Each channel is interpolated separately and masked back into one byte before the
			// four are packed as ARGB.
			final int n14      = n6 + Math.round((n10 - n6) * progress) & 0xFF;
			final int n15      = n7 + Math.round((n11 - n7) * progress) & 0xFF;
			final int n16      = n8 + Math.round((n12 - n8) * progress) & 0xFF;
			final int n17      = n9 + Math.round((n13 - n9) * progress) & 0xFF;
			final int   n18      = n14 << 24 | n15 << 16 | n16 << 8 | n17;
			one.setCharAt(0, c);
			final String s2 = TextFormat.formatColor(n18) + one;
			// The color comes from the formatting prefix, so the draw call gets -1. The advance is
			// measured on the prefixed string.
			this.drawRawText(s2, (float) (n + x), (float) n2, n5, -1);
			x += this.getTextWidth(s2, n5);
		}
	}

	public void drawRawText(final String s, final float n, final float n2, final float n3, final int n4) {
		ClientAccess.get().getFontRenderer().drawRaw(this.fontId, s, n, n2, n3, n4);
	}

	public void drawPlainText(final String s, final float n, final float n2, final float n3, final int n4) {
		ClientAccess.get().getFontRenderer().drawPlain(this.fontId, s, n, n2, n3, n4);
	}

	public void drawShadowedText(final String s, final float n, final float n2, final float n3, final int n4,
			final float n5) {
		// The arguments are passed on in a different order: n5 goes ahead of n3.
		ClientAccess.get().getFontRenderer().drawShadowed(this.fontId, s, n, n2, n5, n3, n4);
	}

	public void drawOutlinedText(final String s, final float n, final float n2, final float n3, final int n4,
			final float n5) {
		ClientAccess.get().getFontRenderer().drawOutlined(this.fontId, s, n, n2, n5, n3, n4);
	}

	public void drawStyledText(final String s, final float n, final float n2, final float n3, final int n4,
			final float n5) {
		ClientAccess.get().getFontRenderer().drawStyled(this.fontId, s, n, n2, n5, n3, n4);
	}

	public float getTextWidth(final String s, final float n) {
		return ClientAccess.get().getFontRenderer().measureWidth(this.fontId, s, n);
	}

	public String getFontId() {
		return this.fontId;
	}
}
