/*
 * Supplies the window title text: while the module is enabled it returns the user's text setting,
 * trimmed and capped at 64 characters, and otherwise a fixed default. The static applyTitle finds
 * the module through Client.instance's module manager. It compares the current title with the one
 * it recorded last and calls method_24288 on the given client only when they differ.
 * getCurrentTitle does the same lookup and falls back to the default when the client, the manager
 * or the module is absent.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientRenameModule extends Module {
    public static final String DEFAULT_TITLE = "BelriVik 1.21.11";
    private static final int MAX_TITLE_LENGTH = 64;

    private final TextSetting windowSettings = new TextSetting()
            .setName("Название окна").setDefaultText(DEFAULT_TITLE);
    /**
     * Last title that applyTitle acted on. Because it starts at the default, no call is made until
     * the computed title first differs from the default.
     */
    private String lastTitle = DEFAULT_TITLE;

    public ClientRenameModule() {
        super(new ModuleInfo("ClientRename", ModuleCategory.UTIL,
                "Меняет название клиента в заголовке окна игры на своё."));
        addSettings(windowSettings);
    }

    public final String getTitle() {
        if (!isEnabled()) {
            return DEFAULT_TITLE;
        }

        final String raw = windowSettings.getText();
        if (raw == null) {
            return DEFAULT_TITLE;
        }

        final String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return DEFAULT_TITLE;
        }

        // Keeps only the first 64 characters; for example, a 70-character setting is cut to
        // characters 0 through 63.
        return trimmed.length() > MAX_TITLE_LENGTH
                ? trimmed.substring(0, MAX_TITLE_LENGTH)
                : trimmed;
    }

    public static void applyTitle(final class_310 client) {
        if (client == null || Client.instance == null
                || Client.instance.getModuleManager() == null) {
            return;
        }

        final ClientRenameModule module = Client.instance
                .getModuleManager().getModule(ClientRenameModule.class);

        if (module == null) {
            return;
        }

        final String next = module.getTitle();
        // Returning early on an unchanged title means repeated calls with the same text never
        // reach method_24288 again.
        if (next.equals(module.lastTitle)) {
            return;
        }

        module.lastTitle = next;
        client.method_24288();
    }

    public static String getCurrentTitle() {
        if (Client.instance == null
                || Client.instance.getModuleManager() == null) {
            return DEFAULT_TITLE;
        }

        final ClientRenameModule module = Client.instance
                .getModuleManager().getModule(ClientRenameModule.class);

        return module == null ? DEFAULT_TITLE : module.getTitle();
    }
}
