package app.hud;

import java.util.Locale;
import java.util.Set;

/**
 * Прячет пароль после /login, /reg, /register и подобных команд: все непробельные символы после команды
 * заменяются на *.
 */
public final class PassHider extends ToggleModule {

    private static final Set<String> COMMANDS = Set.of(
        "/login", "/log", "/l",
        "/register", "/reg",
        "/authme", "/pass", "/pas", "/passwd", "/password", "/changepassword", "/changepass",
        ".autoreg", "/дщпшт", "/дщп", "/д", "/купшыеук", "/куп", "/фгерьу", "/зфыы", "/зфы", "/зфыыцв", "/зфыыцщкв"
    );

    /**
     * Если {@code raw} — это {@code /login heslo} или {@code /reg heslo heslo}, возвращает копию с замаскированным
     * паролем. Иначе возвращает оригинал.
     */
    public static String maskPassword(String raw) {
        // Whitespace is kept and every other character becomes one '*', so the result has the
        // length of raw, which clipMaskedSegment relies on. When nothing is masked, raw itself is
        // returned.
        if (!isActive()) return raw;
        int cmdEnd = findSecretStart(raw);
        if (cmdEnd < 0) return raw;
        StringBuilder sb = new StringBuilder(raw);
        for (int i = cmdEnd; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (!Character.isWhitespace(c)) sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * Для фрагмента {@code segment}, стоящего со смещением {@code fragIdx} в тексте {@code sentText}, возвращает
     * тот же диапазон из замаскированного {@code sentText}. Если маскировать нечего или длины не совпадают,
     * возвращает исходный {@code segment}.
     */
    public static String clipMaskedSegment(String segment, int fragIdx, String sentText) {
        if (!isActive() || segment == null || sentText == null) return segment;
        String masked = maskPassword(sentText);
        // This is a reference comparison: maskPassword returns sentText itself when there is
        // nothing to mask.
        if (masked == sentText || fragIdx < 0 || fragIdx > masked.length()) return segment;
        int end = Math.min(masked.length(), fragIdx + segment.length());
        if (end <= fragIdx) return segment;
        String maskedPart = masked.substring(fragIdx, end);
        // A masked range is used only when it has exactly the segment's length. A segment running
        // past the end of sentText is returned as is.
        return maskedPart.length() == segment.length() ? maskedPart : segment;
    }

    /** Признак того, что текст — команда с паролем, который нужно маскировать. */
    public static boolean isSensitiveCommand(String raw) {
        return isActive() && findSecretStart(raw) >= 0;
    }

    private static boolean isActive() {
        // Returns false until the client and module manager exist, so text passes through
        // unmasked.
        if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
        PassHider hider = Client.instance.getModuleManager().getModule(PassHider.class);
        return hider != null && hider.isEnabled();
    }

    private static int findSecretStart(String raw) {
        if (raw == null || raw.length() < 2) return -1;
        int i = 0;
        while (i < raw.length() && Character.isWhitespace(raw.charAt(i))) i++;
        if (i >= raw.length()) return -1;
        // Leading whitespace is skipped, and only words starting with '/' or '.' are checked.
        char first = raw.charAt(i);
        if (first != '/' && first != '.') return -1;

        int wordEnd = i;
        while (wordEnd < raw.length() && !Character.isWhitespace(raw.charAt(wordEnd))) wordEnd++;
        if (wordEnd >= raw.length()) return -1;  // одна команда без пароля

        // Lowercasing with Locale.ROOT lets "/LOGIN" match the list regardless of the default
        // locale.
        String cmd = raw.substring(i, wordEnd).toLowerCase(Locale.ROOT);
        if (!COMMANDS.contains(cmd)) return -1;

        int secretStart = wordEnd;
        while (secretStart < raw.length() && Character.isWhitespace(raw.charAt(secretStart))) secretStart++;
        // Returns the first non-whitespace index after the command, or -1 if only whitespace
        // follows. For example, "  /Login  abc" gives 10.
        return secretStart < raw.length() ? secretStart : -1;
    }

    public PassHider() {
        super(new ModuleInfo("PassHider", ModuleCategory.UTIL,
            "Закрывает пароль после /login и /reg звёздочками на экране. Отправляется набранное."));
    }
}
