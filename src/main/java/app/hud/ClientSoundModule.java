package app.hud;

public final class ClientSoundModule extends Module {
    /**
     * Only registers the volume setting; the field is public so other code can read it.
     */
    public final FloatSetting volumeSetting = new FloatSetting()
            .withDisplayName("Громкость").withPivotX(45.0F).withScaleX(0.0F).withPivotY(100.0F).withScaleY(1.0F);
    public ClientSoundModule() {
        super(new ModuleInfo("ClientSound", Category.UTIL,
                "Воспроизводит звук при включении или выключении визуальной функции."));
        addSettings(volumeSetting);
    }
}
