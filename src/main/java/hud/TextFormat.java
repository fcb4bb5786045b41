package hud;

/** Text markup for MsdfFontRenderer: colour tags "<#rrggbb>" … "</>" beside the legacy '§'/'&' codes. */
public final class TextFormat {
    public record ColorTag(int length, int color) {
    }

    private TextFormat() {
    }

    /** Unifies line breaks, so "\r\n" and "\r" draw as one newline. */
    public static String preprocess(String text) {
        return text.indexOf('\r') < 0 ? text : text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** A tag at index: "<#rrggbb>" sets that colour, "</>" returns to the base colour; null if none stands there. */
    public static ColorTag parseColorTag(String text, int index, int baseColor) {
        if (text.startsWith("</>", index)) {
            return new ColorTag(3, baseColor);
        }
        if (text.startsWith("<#", index) && index + 8 < text.length() && text.charAt(index + 8) == '>') {
            try {
                return new ColorTag(9, 0xFF000000 | Integer.parseInt(text.substring(index + 2, index + 8), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The '§#rrggbb' code that colours the text after it (the alpha is not kept). */
    public static String formatColor(int argb) {
        return String.format("\u00a7#%06x", argb & 0xFFFFFF);
    }

    /** The text without colour tags and '§'/'&' codes. */
    public static String stripFormatting(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            ColorTag tag = parseColorTag(text, i, 0);
            char c = text.charAt(i);
            if (tag != null) {
                i += tag.length();
            } else if ((c == '§' || c == '&') && i + 1 < text.length() && "0123456789abcdefklmnor#".indexOf(Character.toLowerCase(text.charAt(i + 1))) >= 0) {
                i += text.charAt(i + 1) == '#' && i + 7 < text.length() ? 8 : 2;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
