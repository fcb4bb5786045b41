package app.hud;

/**
 * Each getter returns its setting's value, so the values start at saturation 1.45, vibrance 0.35,
 * contrast 1.05 and brightness 1.0. The settings are added in field order.
 */
public final class SaturationColorModule extends Module {
    private final FloatSetting saturation = new FloatSetting()
            .withDisplayName("Насыщенность")
            .withValue(1.45f)
            .withMin(0f).withMax(3f).withStep(0.05f);

    private final FloatSetting vibrance = new FloatSetting()
            .withDisplayName("Живость")
            .withValue(0.35f).withMin(0f).withMax(1.5f).withStep(0.05f);

    private final FloatSetting contrast = new FloatSetting()
            .withDisplayName("Контраст")
            .withValue(1.05f).withMin(0.5f).withMax(1.8f).withStep(0.05f);

    private final FloatSetting brightness = new FloatSetting()
            .withDisplayName("Яркость")
            .withValue(1.0f).withMin(0.5f).withMax(1.6f).withStep(0.05f);

    public SaturationColorModule() {
        super(new ModuleInfo("SaturationColor", ModuleCategory.RENDER,
                "Делает картинку мира насыщеннее: насыщенность, живость, контраст и яркость."));
        addSettings(saturation, vibrance, contrast, brightness);
    }

    /**
     * The value comes from getValue; the minimum, maximum and step are never read here.
     */
    public float getSaturation() { return saturation.getValue(); }
    public float getVibrance()   { return vibrance.getValue(); }
    public float getBrightness() { return brightness.getValue(); }
    public float getContrast()   { return contrast.getValue(); }
}
