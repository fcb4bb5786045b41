package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Interface language (LanguageModule). The UI strings are written in Russian and are their own keys; the code
 * carries no English table, so translate returns the key.
 */
@Environment(EnvType.CLIENT)
public final class Lang {
    public enum Language { RUSSIAN, ENGLISH }

    private static Language language = Language.RUSSIAN;

    public static void setLanguage(Language value) {
        language = value;
    }

    public static boolean isEnglish() {
        return language == Language.ENGLISH;
    }

    public static String translate(String ru) {
        return ru;
    }

    private Lang() {
    }
}
