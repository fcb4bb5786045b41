package app.hud;

public final class MotionBlurModule extends Module {
    private final FloatSetting strengthSetting;

    /**
     * Returns the strength setting's current value, which starts at 0.55.
     */
    public final float getStrength() {
        return this.strengthSetting.getPivotX();
    }

    public MotionBlurModule() {
        super(new ModuleInfo("MotionBlur", ModuleCategory.RENDER, "Размытие движения: мягкий шлейф при быстром повороте камеры."));
        this.strengthSetting = new FloatSetting().withDisplayName("Сила").withPivotX(0.55F).withScaleX(0.05F).withPivotY(0.95F).withScaleY(0.05F);
        this.addSettings(this.strengthSetting);
    }
}
