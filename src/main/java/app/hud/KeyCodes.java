/*
 * Converts between typed key names and integer key codes. parseKey trims and lower-cases the
 * input, maps a Cyrillic letter to the QWERTY key under it, and then tries single characters, then
 * the F, M and NUM prefixes, then a table of named keys. keyName turns a code back into a display
 * label. Both methods are static and share only the mouse base constant. Input that matches
 * nothing gives 0 from parseKey and "n/a" from keyName.
 */
package app.hud;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Разбор названий клавиш в коды и обратно.
 *
 * Коды: буквы — GLFW_KEY_A..Z (=A..Z ASCII); F1..F12 → 290..301; цифры — ASCII.
 * Мышь — коды 1330..1337 (M1..M8).
 */
@Environment(EnvType.CLIENT)
public final class KeyCodes {
    /** Базовый код мышиных кнопок: M1 = 1330 … M8 = 1337. */
    public static final int mouseButtonBase = 1330;

    /**
     * Null, blank, "none", "нет" and "-" all return 0, which is the same result as an unrecognised
     * name.
     */
    public static int parseKey(String keyRaw) {
        if (keyRaw == null) {
            return 0;
        }
        String key = keyRaw.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty() || key.equals("none") || key.equals("нет") || key.equals("-")) {
            return 0;
        }
        // Универсальный обход раскладки: для одиночной буквы берём QWERTY-позицию
        // по РУССКОЙ (ЙЦУКЕН), чтобы клавиша работала и с переключённой раскладкой.
        if (key.length() == 1) {
            char c = key.charAt(0);
            // Each Cyrillic letter sits at the same index as the QWERTY key under it. For example,
            // 'ф' is index 12, so it becomes 'a' and then 65, and 'ж' is index 21, so it becomes
            // ';' and then 59.
            int cyr = cyrillicLayout.indexOf(c);
            if (cyr >= 0) {
                c = qwertyLayout.charAt(cyr);
            }
            // A letter returns its upper-case ASCII value, so 'q' gives 81. A digit keeps its
            // ASCII value, so '5' gives 53.
            if (c >= 'a' && c <= 'z') {
                return Character.toUpperCase(c);
            }
            if (c >= '0' && c <= '9') {
                return c;
            }
            // These punctuation keys also return their own ASCII value. Any other single
            // character, including Cyrillic letters missing from the layout string, gives 0.
            return switch (c) {
                case '\'' -> 39;
                case ',' -> 44;
                case '-' -> 45;
                case '.' -> 46;
                case '/' -> 47;
                case ';' -> 59;
                case '=' -> 61;
                case '[' -> 91;
                case '\\' -> 92;
                case ']' -> 93;
                case '`' -> 96;
                default -> 0;
            };
        }
        // 'f5' gives 289 + 5 = 294, and 'm3' gives 1330 + 2 = 1332. Out-of-range names such as
        // 'f13' or 'm9' fall through to the named-key switch, which returns 0 for them.
        if (key.length() >= 2 && (key.charAt(0) == 'f' || key.charAt(0) == 'm')) {
            // parseDigits returns -1 for an empty or non-digit suffix, so names like "fx" fail
            // both range checks.
            int n = parseDigits(key.substring(1));
            if (key.charAt(0) == 'f' && n >= 1 && n <= 12) {
                return 289 + n;
            }
            if (key.charAt(0) == 'm' && n >= 1 && n <= 8) {
                return mouseButtonBase + (n - 1);
            }
        }
        if (key.startsWith("num")) {
            int n = parseDigits(key.substring(3));
            // The length check allows exactly one digit: 'num7' gives 327, while 'num07' parses to
            // 7 but is rejected.
            if (n >= 0 && n <= 9 && key.length() == 4) {
                return 320 + n;
            }
        }
        return switch (key) {
            case "space", "пробел" -> 32;
            case "enter", "return" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "insert", "ins" -> 260;
            case "delete", "del" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "pgup", "pageup" -> 266;
            case "pgdn", "pagedown" -> 267;
            case "home" -> 268;
            case "end" -> 269;
            case "caps", "capslock" -> 280;
            case "shift", "lshift" -> 340;
            case "ctrl", "control", "lctrl" -> 341;
            case "alt", "lalt" -> 342;
            case "rshift" -> 344;
            case "rctrl" -> 345;
            case "ralt" -> 346;
            default -> 0;
        };
    }

    public static String keyName(int key) {
        // The mouse range is tested first, so 1330..1337 always come back as M1..M8.
        if (key >= mouseButtonBase && key <= mouseButtonBase + 7) {
            return "M" + (1 + (key - mouseButtonBase));
        }
        if (key >= 65 && key <= 90) {
            return String.valueOf((char) key);
        }
        if (key >= 48 && key <= 57) {
            return String.valueOf((char) key);
        }
        if (key >= 290 && key <= 301) {
            return "F" + (key - 289);
        }
        // Codes 330..335 below get NUM operator labels, but parseKey produces none of those codes.
        if (key >= 320 && key <= 329) {
            return "NUM" + (key - 320);
        }
        return switch (key) {
            case 32 -> "SPACE";
            case 39 -> "'";
            case 44 -> ",";
            case 45 -> "-";
            case 46 -> ".";
            case 47 -> "/";
            case 59 -> ";";
            case 61 -> "=";
            case 91 -> "[";
            case 92 -> "\\";
            case 93 -> "]";
            case 96 -> "`";
            case 257 -> "ENTER";
            case 258 -> "TAB";
            case 259 -> "BACKSPACE";
            case 260 -> "INS";
            case 261 -> "DEL";
            case 262 -> "RIGHT";
            case 263 -> "LEFT";
            case 264 -> "DOWN";
            case 265 -> "UP";
            case 266 -> "PGUP";
            case 267 -> "PGDN";
            case 268 -> "HOME";
            case 269 -> "END";
            case 280 -> "CAPS";
            case 330 -> "NUM.";
            case 331 -> "NUM/";
            case 332 -> "NUM*";
            case 333 -> "NUM-";
            case 334 -> "NUM+";
            case 335 -> "NUMENTER";
            case 340 -> "SHIFT";
            case 341 -> "CTRL";
            case 342 -> "ALT";
            case 344 -> "RSHIFT";
            case 345 -> "RCTRL";
            case 346 -> "RALT";
            default -> "n/a";
        };
    }

    /**
     * Returns -1 for an empty string or for any character that is not a digit, so callers can rely
     * on their range checks alone.
     */
    private static int parseDigits(String digits) {
        if (digits.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < digits.length(); i++) {
            if (!Character.isDigit(digits.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(digits);
    }

    /** Обратный маппинг: английская буква ↔ позиция на ЙЦУКЕН (для нормализации русских). */
    private static final String qwertyLayout  = "qwertyuiop[]asdfghjkl;'zxcvbnm,.";
    /**
     * Both strings are 32 characters long and aligned by keyboard position, so an index found in
     * one selects the matching character in the other.
     */
    private static final String cyrillicLayout = "йцукенгшщзхъфывапролджэячсмитьбю";
}
