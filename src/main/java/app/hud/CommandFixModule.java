/*
 * Rewrites a few fixed dot-prefixed chat inputs into slash commands through a static lookup, but
 * only while the module is registered and enabled; any other input comes back unchanged.
 */
package app.hud;

import java.util.Locale;
import java.util.Map;

public final class CommandFixModule extends ToggleModule {
    // commands typed with the Russian keyboard layout active
    private static final Map<String, String> COMMAND_ALIASES = Map.of(
        ".ашч фдд", "/fix all",
        ".ызфцт", "/spawn",
        ".руфд", "/heal",
        ".ауув", "/feed"
    );

    public CommandFixModule() {
        super(new ModuleInfo("CommandFix", ModuleCategory.UTIL, "Превращает команды с точкой, набранные в русской раскладке, в серверные slash-команды."));
    }

    public static String rewriteCommand(String string) {
        if (!CommandFixModule.isModuleEnabled() || string == null) {
            return string;
        }
        // Normalizing first lets stray spaces and capitals still match: " .ЫЗФЦТ " becomes
        // ".ызфцт" and maps to "/spawn". Input that does not match is returned in its original
        // form, not the normalized one.
        String string2 = string.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        return COMMAND_ALIASES.getOrDefault(string2, string);
    }

    private static boolean isModuleEnabled() {
        // While the client or its module manager is not set up yet, this reports disabled, so
        // rewriting is skipped instead of failing.
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return false;
        }
        CommandFixModule commandFixModule = Client.instance.getModuleManager().getModule(CommandFixModule.class);
        return commandFixModule != null && commandFixModule.isEnabled();
    }
}
