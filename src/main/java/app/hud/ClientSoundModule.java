/*
 * Declares a utility module whose only setting is a volume float, ranging from 0 to 100 in steps
 * of 1 and starting at 45.
 */
package app.hud;

public final class ClientSoundModule extends Module {
    public final FloatSetting volumeSetting = new FloatSetting()
            .withDisplayName("Громкость").withValue(45.0F).withMin(0.0F).withMax(100.0F).withStep(1.0F);
    public ClientSoundModule() {
        super(new ModuleInfo("ClientSound", ModuleCategory.UTIL,
                "Воспроизводит звук при включении или выключении визуальной функции."));
        addSettings(volumeSetting);
    }
}
