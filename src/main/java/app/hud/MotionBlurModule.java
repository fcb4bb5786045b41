/*
 * Module with one strength setting, defaulting to 0.55 in a 0.05 to 0.95 range, which getStrength
 * returns as the raw float.
 */
package app.hud;

public final class MotionBlurModule extends Module {
    private final FloatSetting strengthSetting;

    public final float getStrength() {
        return this.strengthSetting.getValue();
    }

    public MotionBlurModule() {
        super(new ModuleInfo("MotionBlur", ModuleCategory.RENDER, "Размытие движения: мягкий шлейф при быстром повороте камеры."));
        this.strengthSetting = new FloatSetting().withDisplayName("Сила").withValue(0.55F).withMin(0.05F).withMax(0.95F).withStep(0.05F);
        this.addSettings(this.strengthSetting);
    }
}
