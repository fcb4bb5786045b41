/*
 * Module that decides, per submersion type, whether fog should be hidden, with one toggle for each
 * of the two types it checks.
 */
package app.hud;

import net.minecraft.class_5636;

public final class NoFluidModule extends Module {
    private final BooleanSetting waterSetting = new BooleanSetting().withDisplayName("Вода").withToggled(true);
    private static NoFluidModule instance;
    private final BooleanSetting lavaSetting = new BooleanSetting().withDisplayName("Лава").withToggled(true);

    public NoFluidModule() {
        super(new ModuleInfo("NoFluid", ModuleCategory.RENDER, "Убирает туман под водой и в лаве."));
        addSettings(waterSetting, lavaSetting);
    }

    /**
     * Returns false until the client, module manager and module exist and the module is enabled;
     * true only when the type is the one paired with a toggled setting. A found module is cached;
     * a null lookup is retried next call.
     */
    public static boolean shouldHideFog(class_5636 submersionType) {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
        if (instance == null) instance = Client.instance.getModuleManager().getModule(NoFluidModule.class);
        if (instance == null || !instance.isEnabled()) return false;
        return (submersionType == class_5636.field_27886 && instance.waterSetting.isToggled())
                || (submersionType == class_5636.field_27885 && instance.lavaSetting.isToggled());
    }
}
