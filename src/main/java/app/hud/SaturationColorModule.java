package app.hud;

/**
 * Each getter returns its setting's pivotX, so the values start at saturation 1.45, vibrance 0.35,
 * contrast 1.05 and brightness 1.0. The settings are added in field order.
 */
public final class SaturationColorModule extends Module {
    private final FloatSetting saturation = new FloatSetting()
            .withDisplayName("Насыщенность")
            .withPivotX(1.45f)
            .withScaleX(0f).withPivotY(3f).withScaleY(0.05f);

    private final FloatSetting vibrance = new FloatSetting()
            .withDisplayName("Живость")
            .withPivotX(0.35f).withScaleX(0f).withPivotY(1.5f).withScaleY(0.05f);

    private final FloatSetting contrast = new FloatSetting()
            .withDisplayName("Контраст")
            .withPivotX(1.05f).withScaleX(0.5f).withPivotY(1.8f).withScaleY(0.05f);

    private final FloatSetting brightness = new FloatSetting()
            .withDisplayName("Яркость")
            .withPivotX(1.0f).withScaleX(0.5f).withPivotY(1.6f).withScaleY(0.05f);

    public SaturationColorModule() {
        super(new ModuleInfo("SaturationColor", Category.RENDER,
                "Делает картинку мира насыщеннее: насыщенность, живость, контраст и яркость."));
        addSettings(saturation, vibrance, contrast, brightness);
    }

    /**
     * The value comes from pivotX; the other three builder values are never read here.
     */
    public float getSaturation() { return saturation.getPivotX(); }
    public float getVibrance()   { return vibrance.getPivotX(); }
    public float getBrightness() { return brightness.getPivotX(); }
    public float getContrast()   { return contrast.getPivotX(); }
}
