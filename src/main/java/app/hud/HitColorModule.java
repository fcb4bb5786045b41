package app.hud;

import java.awt.Color;

/**
 * Replaces the red hit flash with the chosen colour; the strength slider
 * (0..100) blends from white towards that colour.
 */
public final class HitColorModule extends ToggleModule {

    /** Default colour of the picker. */
    private static final Color DEFAULT_COLOR = new Color(0x3D, 0xD6, 0xFF);

    private final ColorSetting colorSetting;
    private final FloatSetting strength;

    public HitColorModule() {
        super(new ModuleInfo("HitColor", ModuleCategory.RENDER,
                "Заменяет красную вспышку при попадании на выбранный цвет."));
        this.colorSetting = new ColorSetting()
                .withDisplayName("Цвет вспышки").withColor(DEFAULT_COLOR);
        this.strength = new FloatSetting()
                .withDisplayName("Сила").withValue(80f).withMin(10f).withMax(100f).withStep(5f);
        addSettings(colorSetting, strength);
    }

    /** @return packed 0xAARRGGBB flash colour, with the slider modulating saturation. */
    public int getFlashColor() {
        Color chosen = colorSetting.getColor();
        if (chosen == null) chosen = DEFAULT_COLOR;
        // The slider is read as a percentage and clamped to 0..1; at 0 the flash is pure white.
        float strengthRatio = Math.max(0f, Math.min(1f, strength.getValue() / 100f));

        int source = 0xFF000000;
        // Linear blend from 0xFF toward the chosen channel. At strength 80 with red 0x3D: 255 +
        // (61 − 255) × 0.8 = 99.8, which rounds to 100.
        int red = Math.round(0xFF + (chosen.getRed() - 0xFF) * strengthRatio);
        int green = Math.round(0xFF + (chosen.getGreen() - 0xFF) * strengthRatio);
        int blue = Math.round(0xFF + (chosen.getBlue() - 0xFF) * strengthRatio);
        // Alpha is always fully opaque.
        return source | (red << 16) | (green << 8) | blue;
    }
}
