/*
 * Adds a UTIL-category toggle module named "Accounts" whose one action setting opens the account
 * manager screen. The action does nothing if the client instance is missing or has no such screen.
 */
package app.hud;

import net.minecraft.class_310;

public final class AltManagerButton extends ToggleModule {

    private final ActionSetting altManagerButton = new ActionSetting(
            "Открыть менеджер аккаунтов", AltManagerButton::openAltManager
    );

    private static void openAltManager() {
        if (Client.instance == null) {
            return;
        }
        var screen = Client.instance.getAltManagerScreen();
        if (screen == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // The client's field_1755 becomes the account screen's parent before method_1507 is handed
        // the screen.
        screen.setParent(mc.field_1755);
        mc.method_1507(screen);
    }

    public AltManagerButton() {
        super(new ModuleInfo("Accounts", ModuleCategory.UTIL,
                "Список аккаунтов и ников: вход одним кликом."));
        addSettings(altManagerButton);
    }
}
