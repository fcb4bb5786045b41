package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/**
 * Highlights the part of an {@link class_2561 tooltip} whose final text matches a search query, preserving the
 * original styling around the matched substring and recolouring only the matched characters. Tooltips with no match in
 * any of their parts yield {@code null}.
 */
public final class TextHighlighter {

    public static final int HIGHLIGHT_COLOR = 0xB45CFF;
    public static final int SECONDARY_COLOR = 0x59B45CFF;

    private TextHighlighter() {}

    /**
     * Returns a copy of {@code tooltip} with the first whole-word occurrence of {@code query} (case-insensitive)
     * recoloured. The match is searched across each part's final rendered text and confined to a single part.
     *
     * @return a new highlighted component, or {@code null} when there is no tooltip, no query or no part contains it.
     */
    public static class_2561 highlightName(class_2561 tooltip, String query) {
        // Null, empty query or no visible text all yield null rather than a copy of the tooltip,
        // so callers can treat null as "nothing to highlight".
        if (tooltip == null || query == null || query.isEmpty()) {
            return null;
        }

        List<Part> parts = new ArrayList<>();
        // Returning Optional.empty() from the visitor keeps the walk going, so every styled run is
        // collected in order. Empty runs are dropped, so part indices only count runs that can
        // hold a match.
        tooltip.method_27658((style, text) -> {
            if (!text.isEmpty()) {
                parts.add(new Part(style, text));
            }
            return Optional.empty();
        }, class_2583.field_24360);

        if (parts.isEmpty()) {
            return null;
        }

        Hit hit = findMatch(parts, query);
        if (hit == null) {
            return null;
        }

        class_5250 rebuilt = class_2561.method_43473();
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            if (i != hit.part()) {
                rebuilt.method_10852(class_2561.method_43470(part.text()).method_10862(part.style()));
                continue;
            }

            String text = part.text();
            // hit.at() plus query.length() stays inside text. indexOfIgnoreCase only accepts a
            // full-length region, and case-insensitive region matching compares char by char, so
            // the matched slice has exactly query.length() chars.
            String before = text.substring(0, hit.at());
            String after = text.substring(hit.at() + query.length());

            if (!before.isEmpty()) {
                rebuilt.method_10852(class_2561.method_43470(before).method_10862(part.style()));
            }
            rebuilt.method_10852(class_2561.method_43470(text.substring(hit.at(), hit.at() + query.length()))
                    .method_10862(part.style().method_36139(HIGHLIGHT_COLOR)));
            if (!after.isEmpty()) {
                // re-apply the legacy format codes that preceded the match
                rebuilt.method_10852(class_2561.method_43470(extractFormatCodes(before) + after)
                        .method_10862(part.style()));
            }
        }
        return rebuilt;
    }

    private static Hit findMatch(List<Part> parts, String query) {
        for (int partIndex = 0; partIndex < parts.size(); partIndex++) {
            String text = parts.get(partIndex).text();
            // Restarting at at + 1 also tries overlapping positions, so a rejected hit does not
            // hide a later whole-word one. Example: "ore" in "core ore" is rejected at 1 (preceded
            // by 'c') and accepted at 5.
            for (int at = indexOfIgnoreCase(text, query, 0); at >= 0; at = indexOfIgnoreCase(text, query, at + 1)) {
                // Positions outside the text count as boundaries, so a match at the very start or
                // end of a part qualifies.
                if (!isIdentifierChar(text, at - 1) && !isIdentifierChar(text, at + query.length())) {
                    return new Hit(partIndex, at);
                }
            }
        }
        return null;
    }

    private static String extractFormatCodes(String text) {
        if (text.indexOf('\u00A7') < 0) return "";
        StringBuilder codes = new StringBuilder(4);
        // Stopping at i + 1 < length drops a trailing code sign with nothing after it. ++i skips
        // the code char so it is not read as a new sign. Example: "§l§6Iron " yields "§l§6".
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) == '\u00A7') {
                codes.append('\u00A7').append(text.charAt(++i));
            }
        }
        return codes.toString();
    }

    private static boolean isIdentifierChar(String text, int index) {
        if (index < 0 || index >= text.length()) {
            return false;
        }
        char c = text.charAt(index);
        return c == '_' || Character.isLetterOrDigit(c);
    }

    private static int indexOfIgnoreCase(String text, String needle, int from) {
        int max = text.length() - needle.length();
        for (int i = Math.max(from, 0); i <= max; i++) {
            if (text.regionMatches(true, i, needle, 0, needle.length())) {
                return i;
            }
        }
        return -1;
    }

    /** A styled run of tooltip text. */
    private record Part(class_2583 style, String text) {}

    /** Location of a match: which part it is in and where it begins. */
    private record Hit(int part, int at) {}

    /**
     * Source-over alpha composite of {@code overlay} above {@code base} (both packed 0xAARRGGBB, straight alpha). A
     * fully transparent overlay leaves {@code base} bit-exact; a blend that resolves to zero coverage returns a
     * fully-transparent black ({@code 0}).
     */
    public static int blendColors(int base, int overlay) {
        // The unsigned shift keeps alphas of 0x80 and above positive. Example: 0x80FF0000 over
        // 0xFF0000FF gives ao ≈ 0.502 and outA = 1, so r = 128, b = 127 and the result is
        // 0xFF80007F.
        float ao = (overlay >>> 24) / 255f;
        if (ao <= 0f) return base;
        float ad = (base >>> 24) / 255f;
        float outA = ao + ad * (1f - ao);
        if (outA <= 0f) return 0;
        // Clamping absorbs float rounding that could push a channel just past 255.
        int r = Math.clamp(Math.round(((overlay >> 16 & 0xFF) * ao + (base >> 16 & 0xFF) * ad * (1f - ao)) / outA), 0, 255);
        int g = Math.clamp(Math.round(((overlay >> 8 & 0xFF) * ao + (base >> 8 & 0xFF) * ad * (1f - ao)) / outA), 0, 255);
        int bl = Math.clamp(Math.round(((overlay & 0xFF) * ao + (base & 0xFF) * ad * (1f - ao)) / outA), 0, 255);
        return (Math.round(outA * 255f) << 24) | (r << 16) | (g << 8) | bl;
    }
}
