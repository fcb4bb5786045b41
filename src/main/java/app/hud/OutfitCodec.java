package app.hud;

import hud.MathUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OutfitCodec {
	// ==================== Hardening limits ====================================

	// Hard cap on the raw string length we accept.
	private static final int                       maxLength        = 512;

	// Strict pattern for the OUTER encoded form (used to self-validate the
	// encode result). Per entry: slot char, name, optional :scale :intensity
	// :color_hi :color_lo.
	private static final Pattern                   encodedPattern   = Pattern.compile(
		"^[chwbp]=[a-z0-9_-]{1,64}(:-?\\d{1,3}){0,4}(;[chwbp]=[a-z0-9_-]{1,64}(:-?\\d{1,3}){0,4}){0,4}$");

	// Regex used by parseOutfitMap. Matches `"name": "code"` pairs within the
	// `"outfits"` object.
	private static final Pattern                   outfitEntryPattern =
		Pattern.compile("\"([A-Za-z0-9_]{1,16})\"\\s*:\\s*\"([a-z0-9_=;:-]{1,512})\"");
	// Maximum number of entries read from or written to an outfit code.
	private static final int                       maxEntries       = 5;

	// Pack 8-bit RGB into 18 bits: 6 bits per channel, rounded.
	private static int packColor(int rgb) {
		// Division binds tighter than the shifts, so each channel maps 0..255 to 0..63 with
		// rounding. For example, 255 becomes 16192 / 255 = 63 and 128 becomes 8191 / 255 = 32. The
		// largest result is 262143, so it always fits below 262144.
		return (((rgb >> 16) & 0xFF) * 63 + 127) / 255 << 12
			| (((rgb >> 8) & 0xFF) * 63 + 127) / 255 << 6
			| (((rgb) & 0xFF) * 63 + 127) / 255;
	}

	/**
	 * Decodes an outfit code string into a {@link CosmeticSet}.
	 *
	 * <p>
	 * This is the inverse of {@link #encodeOutfit}. The string format is:
	 * {@code "h=name:scale:intensity:hi:lo;c=name:100:100"}.
	 * </p>
	 *
	 * <p>Rejects oversized strings (length cap before any splitting) and reads
	 * at most {@link #maxEntries} entries.</p>
	 *
	 * @param outfitCode the code string, or null/empty for no outfit
	 * @return a parsed CosmeticSet, or {@link CosmeticSet#EMPTY} if the code is
	 *         null, empty, oversized, malformed, or contains no known cosmetics
	 */
	public static CosmeticSet parseOutfit(final String outfitCode) {
		// The length cap runs before split, so an oversized string is never tokenized.
		if (outfitCode == null || outfitCode.isEmpty() || outfitCode.length() > maxLength)
			return CosmeticSet.EMPTY;

		final List<CosmeticEntry> entries = new ArrayList<>();
		final Set<CosmeticSlot> usedTypes = EnumSet.noneOf(CosmeticSlot.class);
		final String[] tokens = outfitCode.split(";");
		// The cap counts raw tokens, not accepted entries. Skipped or malformed tokens still use
		// up one of the five.
		for (int j = 0; j < tokens.length && j < maxEntries; j++) {
			final String token = tokens[j];
			// Exactly one character must come before '='. That character is never read; the slot
			// comes from the cosmetic's capeType instead.
			if (token.indexOf('=') != 1)
				continue;

			final String[] parts = token.substring(2).split(":");
			// Only a body made entirely of colons reaches this check. For example, "::".split(":")
			// gives an empty array because trailing empty strings are dropped.
			if (parts.length == 0)
				continue;

			final Cosmetic c = CosmeticRegistry.getById(parts[0]);
			if (c == null)
				continue;

			// Reject duplicate slot types (e.g. two capes).
			if (!usedTypes.add(c.capeType))
				continue;

			// A missing part means 100, which is 1.0. Out-of-range values are clamped, so "250"
			// gives 2.5 and then 1.6.
			final float scale = MathUtil.clamp(parseIntOrDefault(parts, 1, 100) / 100f, 0.5f, 1.6f);
			final float intensity = MathUtil.clamp(parseIntOrDefault(parts, 2, 100) / 100f, 0f, 2f);

			// Packed color (if present): 18-bit value encoded as hi:lo (lo 0..999).
			int tintHex = parseIntOrDefault(parts, 3, -1);
			final int loPart = parseIntOrDefault(parts, 4, -1);
			// A custom tint needs both halves, and their sum hi * 1000 + lo must stay within 18
			// bits. For example, "262:143" gives 262143. In every other case the entry falls back
			// to OWN tint.
			if (tintHex >= 0 && loPart >= 0 && loPart < 1000 && tintHex * 1000 + loPart < 262144)
				entries.add(new CosmeticEntry(c, CosmeticEntry.Tint.CUSTOM,
					unpackColor(tintHex * 1000 + loPart), scale, intensity));
			else
				entries.add(new CosmeticEntry(c, CosmeticEntry.Tint.OWN, 0xFFFFFF, scale, intensity));
		}

		return entries.isEmpty() ? CosmeticSet.EMPTY : new CosmeticSet(entries);
	}

	/**
	 * Encodes the currently worn cosmetics into a compact string code to share.
	 *
	 * <p>
	 * If the player has no active cosmetics, an empty string is returned. The
	 * format is: {@code "h=name:scale:intensity:hi:lo;c=name:100:100"}.
	 * </p>
	 *
	 * @param activeCosmetics the player's resolved cosmetic set
	 * @param accentRgb the accent color passed to each entry's tint resolution
	 * @return a compact string code representing the outfit, or an empty string
	 *         if no cosmetics are equipped or the result is invalid
	 */
	public static String encodeOutfit(final CosmeticSet activeCosmetics, final int accentRgb) {
		if (activeCosmetics == null || activeCosmetics.isEmpty())
			return "";

		final StringBuilder sb = new StringBuilder(96);
		int count = 0;
		for (final CosmeticEntry entry : activeCosmetics.getEntries()) {
			if (count == maxEntries) // safety cap (max 5 entries)
				break;

			final Cosmetic c = entry.getCosmetic();
			if (sb.length() > 0)
				sb.append(';');

			sb.append(slotChar(c.capeType)).append('=').append(c.id);
			sb.append(':').append(Math.round(MathUtil.clamp(entry.getScale(), 0.5f, 1.6f) * 100f));
			sb.append(':').append(Math.round(MathUtil.clamp(entry.getIntensity(), 0f, 2f) * 100f));

			// Pack the resolved 24-bit RGB into 18 bits (6 bits/channel) and
			// emit it as packed / 1000 and packed % 1000.
			final int rgb = entry.getTintColor(accentRgb);
			// Black (0) writes no colour parts, so it decodes as OWN tint rather than as a custom
			// black.
			if (rgb != 0) {
				final int packed = packColor(rgb);
				// The high part is at most 262 and the low part at most 999, so both fit the
				// pattern's three-digit groups.
				sb.append(':').append(packed / 1000).append(':').append(packed % 1000);
			}

			count++;
		}

		// One name with characters outside [a-z0-9_-], or longer than 64, makes the whole code "".
		final String result = sb.toString();
		// Self-validate against the strict pattern; return an empty string if
		// the result doesn't match.
		return encodedPattern.matcher(result).matches() ? result : "";
	}

	/**
	 * Parses the {@code "outfits"} object of a JSON response into a
	 * name → outfit-code map using a small regex.
	 */
	public static Map<String, String> parseOutfitMap(String jsonResponse) {
		Map<String, String>         out = new HashMap<>();
		if (jsonResponse == null) return out;
		int start = jsonResponse.indexOf("\"outfits\"");
		if (start < 0) return out;
		int braceOpen = jsonResponse.indexOf('{', start);
		// The scan stops at the first '}' after '{', so only a flat object is read. Later
		// duplicate names overwrite earlier ones.
		int braceClose = (braceOpen < 0) ? -1 : jsonResponse.indexOf('}', braceOpen);
		if (braceOpen < 0 || braceClose < 0) return out;
		Matcher m = outfitEntryPattern.matcher(jsonResponse.substring(braceOpen + 1, braceClose));
		while (m.find()) out.put(m.group(1), m.group(2));
		return out;
	}

	private OutfitCodec() {}

	/**
	 * Maps a {@link CosmeticSlot} to its single-character string code shorthand.
	 *
	 * <ul>
	 * <li>CAPE → 'c'</li>
	 * <li>HEAD → 'h'</li>
	 * <li>WINGS → 'w'</li>
	 * <li>AURA → 'b'</li>
	 * <li>HALO → 'p'</li>
	 * </ul>
	 */
	private static char slotChar(final CosmeticSlot type) {
		// This switch must stay exhaustive. A new CosmeticSlot needs a character here and in
		// encodedPattern's [chwbp] class.
		return switch (type) {
			case CAPE -> 'c';
			case HEAD -> 'h';
			case WINGS -> 'w';
			case AURA -> 'b';
			case HALO -> 'p';
		};
	}

	private static int unpackColor(int packed18) {
		// Unpacking is lossy. 63 becomes 255, but a channel of 128 packs to 32 and comes back as
		// 8160 / 63 = 129.
		return ((packed18 >> 12) & 0x3F) * 255 / 63 << 16
			| ((packed18 >> 6) & 0x3F) * 255 / 63 << 8
			| ((packed18) & 0x3F) * 255 / 63;
	}

	/** Parse the i-th part as an int or return the declared fallback. */
	private static int parseIntOrDefault(final String[] parts, final int i, final int fallback) {
		if (i >= parts.length)
			return fallback;

		final String s = parts[i];
		// Cap part length to 4 characters so a long string is never parsed.
		if (s.isEmpty() || s.length() > 4)
			return fallback;

		try { return Integer.parseInt(s); } catch (final NumberFormatException ignored) { return fallback; }
	}
}
