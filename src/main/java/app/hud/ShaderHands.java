/*
 * Holds the settings for first-person hand materials and hand glow, and turns them into values for
 * rendering. A material toggle gates the material picker, color, density, speed and item option,
 * and the glow toggle gates the glow options. Each gate is an isEnabled override that reads its
 * toggle at call time. The getters combine the module's own enabled state with these toggles.
 * getRenderType passes the picked name, the packed color from getGlowArgb and the speed factor to
 * HandShaders.handRenderType.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_1921;

public final class ShaderHands extends ToggleModule {
    private static final String PLASMA_LABEL = "Плазма";
    private static final String NEON_LABEL = "Неон";
    private static final String STARDUST_LABEL = "Звёздная пыль";
    private static final String MAGMA_LABEL = "Магма";
    private static final String CRYSTAL_LABEL = "Кристалл";
    /**
     * Only these five names are accepted; sanitizeMaterial checks against this array.
     */
    private static final String[] MATERIAL_NAMES = new String[]{PLASMA_LABEL, NEON_LABEL, STARDUST_LABEL, MAGMA_LABEL, CRYSTAL_LABEL};

    private final Toggle handMaterialEnabled = new Toggle().withDisplayName("Материал руки").withToggled(false);
    /**
     * Every value written through setValue first passes through sanitizeMaterial, so that path
     * never stores an unknown name.
     */
    private final SelectorWidget materialSelector = new SelectorWidget(){
        @Override
        public void setValue(String value) {
            super.setValue(ShaderHands.sanitizeMaterial(value));
        }

        @Override
        public boolean isEnabled() {
            return ShaderHands.this.handMaterialEnabled.isToggled();
        }
    }
            .withDisplayName("Материал").setValueChained(PLASMA_LABEL).setOptions(MATERIAL_NAMES);
    private final ColorSetting materialColor = new ColorSetting(){
        @Override
        public boolean isEnabled() {
            return ShaderHands.this.handMaterialEnabled.isToggled();
        }
    }
            .withDisplayName("Цвет материала").withColor(new Color(0, 190, 255));
    /**
     * The range 20..100 yields an alpha of 51..255 in getGlowArgb.
     */
    private final FloatSetting materialDensity = new FloatSetting(){
        @Override
        public boolean isEnabled() {
            return ShaderHands.this.handMaterialEnabled.isToggled();
        }
    }
            .withDisplayName("Плотность материала").withValue(100.0f).withMin(20.0f).withMax(100.0f).withStep(5.0f);
    /**
     * Stored as a percentage; getMaterialSpeed divides it by 100.
     */
    private final FloatSetting materialSpeed = new FloatSetting(){
        @Override
        public boolean isEnabled() {
            return ShaderHands.this.handMaterialEnabled.isToggled();
        }
    }
            .withDisplayName("Скорость материала").withValue(100.0f).withMin(10.0f).withMax(400.0f).withStep(10.0f);

    /**
     * Its isEnabled reads glowEnabled and glowThemeColor, which stay null until the constructor
     * body assigns them, so it must not be called before then.
     */
    private final ColorSetting glowColor = new ColorSetting(){
        @Override
        public boolean isEnabled() {
            return ShaderHands.this.glowEnabled.isToggled() && !ShaderHands.this.glowThemeColor.isToggled();
        }
    }
            .withDisplayName("Цвет свечения").withColor(new Color(162, 89, 255));
    private final Toggle glowThemeColor;
    private final Toggle glowEnabled;
    private final FloatSetting glowStrength;
    private final FloatSetting glowSize;
    private final Toggle whiteRim;
    private final Toggle sameMaterialItems;

    /**
     * Exact, case-sensitive match against MATERIAL_NAMES; null or any other string, such as a
     * lowercased label, falls back to the plasma label.
     */
    private static String sanitizeMaterial(String value) {
        if (value == null) {
            return PLASMA_LABEL;
        }
        for (String name : MATERIAL_NAMES) {
            if (name.equals(value)) {
                return value;
            }
        }
        return PLASMA_LABEL;
    }

    /**
     * Both the module and the material toggle must be on; isThemeMaterialActive also needs
     * sameMaterialItems.
     */
    public final boolean isMaterialActive() {
        return this.isEnabled() && this.handMaterialEnabled.isToggled();
    }

    public final boolean isThemeMaterialActive() {
        return this.isMaterialActive() && this.sameMaterialItems.isToggled();
    }

    public final int getThemeGlowArgb() {
        // With the theme color on, the current theme's accent replaces the glow color setting;
        // this path needs Client.instance and its theme manager to be set.
        Color color = this.glowThemeColor.isToggled()
            ? Client.instance.getThemeManager().getCurrentTheme().getAccentColor()
            : this.glowColor.getColor();
        // A null color falls back to a fixed packed ARGB constant.
        return color == null ? -6137345 : color.getRGB();
    }

    public final String getMaterialName() {
        return this.materialSelector.getValue();
    }

    public final int getGlowArgb() {
        // A null color falls back to the same RGB as the setting's default.
        Color color = this.materialColor.getColor();
        if (color == null) {
            color = new Color(0, 190, 255);
        }
        // The density value is read as a percentage of full alpha: 100 gives 255, and 50 gives
        // 128 after rounding. The color's own alpha is dropped and only its RGB bits are kept.
        int alpha = java.lang.Math.round(255.0f * this.materialDensity.getValue() / 100.0f);
        return (alpha << 24) | (color.getRGB() & 0xFFFFFF);
    }

    public final float getMaterialSpeed() {
        // 100 gives 1.0, and the range 10..400 gives 0.1..4.0.
        return this.materialSpeed.getValue() / 100.0f;
    }

    /**
     * Checks the module and the glow toggle, while the strength, size and rim getters below return
     * raw values whatever the state.
     */
    public final boolean isGlowActive() {
        return this.isEnabled() && this.glowEnabled.isToggled();
    }

    public final float getGlowStrength() {
        return this.glowStrength.getValue();
    }

    public final float getGlowSize() {
        return this.glowSize.getValue();
    }

    public final boolean isWhiteRim() {
        return this.whiteRim.isToggled();
    }

    public final class_1921 getRenderType() {
        // Reads the selector directly, giving the same name as getMaterialName.
        return HandShaders.handRenderType(this.materialSelector.getValue(), this.getGlowArgb(), this.getMaterialSpeed());
    }

    public ShaderHands() {
        super(new ModuleInfo("ShaderHands", ModuleCategory.RENDER,
            "Шейдерные материалы и свечение руки от первого лица."));
        // Assigned here rather than at declaration; the glowColor override above reads this field
        // and glowThemeColor.
        this.glowEnabled = new Toggle().withDisplayName("Свечение").withToggled(true);
        this.glowThemeColor = new Toggle(){
            @Override
            public boolean isEnabled() {
                return ShaderHands.this.glowEnabled.isToggled();
            }
        }.withDisplayName("Свечение цветом темы").withToggled(false);
        this.glowStrength = new FloatSetting(){
            @Override
            public boolean isEnabled() {
                return ShaderHands.this.glowEnabled.isToggled();
            }
        }.withDisplayName("Сила свечения").withValue(1.6f).withMin(0.2f).withMax(4.0f).withStep(0.1f);
        this.glowSize = new FloatSetting(){
            @Override
            public boolean isEnabled() {
                return ShaderHands.this.glowEnabled.isToggled();
            }
        }.withDisplayName("Размер свечения").withValue(28.0f).withMin(6.0f).withMax(80.0f).withStep(1.0f);
        this.whiteRim = new Toggle(){
            @Override
            public boolean isEnabled() {
                return ShaderHands.this.glowEnabled.isToggled();
            }
        }.withDisplayName("Белая кромка").withToggled(true);
        this.sameMaterialItems = new Toggle(){
            @Override
            public boolean isEnabled() {
                return ShaderHands.this.handMaterialEnabled.isToggled();
            }
        }.withDisplayName("Тем же материалом предметы").withToggled(true);
        // Registers all twelve settings in this order.
        this.addSettings(
            this.handMaterialEnabled,
            this.materialSelector,
            this.sameMaterialItems,
            this.materialColor,
            this.materialDensity,
            this.materialSpeed,
            this.glowEnabled,
            this.glowThemeColor,
            this.glowColor,
            this.glowStrength,
            this.glowSize,
            this.whiteRim
        );
    }
}
