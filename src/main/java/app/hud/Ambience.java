package app.hud;

import BelriVik.Mixins.Hooks.RawValueAccessor;

import java.awt.Color;
import java.util.List;

public final class Ambience extends Module implements Disableable, Toggleable, ClientAccess, KeyListener {
    private static final List<String> SKY_STYLE_NAMES = List.of(
            "Звёздный вихрь",
            "Облака",
            "Полярные ленты",
            "Звездопад",
            "Солнечная корона",
            "Неоновые волны",
            "Сумеречные облака",
            "Кольца Сатурна",
            "Млечный путь",
            "Световые столбы",
            "Грозовой фронт"
    );

    public final BooleanSetting customSkyToggle = new BooleanSetting() {
        @Override
        public final void onChanged(boolean on) {
            if (on && Ambience.this.isEnabled()) Ambience.this.disableVanillaSetting();
            else if (!on) Ambience.this.restoreVanillaSetting();
        }
    }.withDisplayName("Своё небо").withToggled(false),
            cloudyFogToggle = new BooleanSetting().withDisplayName("Цветной туман").withToggled(false),
            disableSkyToggle = new BooleanSetting() {
                @Override
                public final boolean isVisible() {
                    return !Ambience.this.customSkyToggle.isToggled();
                }
            }.withDisplayName("Перекрасить небо").withToggled(false);

    public final FloatSetting fogDensitySlider = new FloatSetting() {
                @Override
                public final boolean isVisible() {
                    return Ambience.this.cloudyFogToggle.isToggled();
                }
            }.withDisplayName("Плотность тумана").withMin(10).withMax(100).withValue(90).withStep(5),
            fogDistanceSlider = new FloatSetting() {
                        @Override
                        public final boolean isVisible() {
                            return Ambience.this.cloudyFogToggle.isToggled();
                        }
                    }.withDisplayName("Дальность тумана").withMin(8).withMax(320).withValue(160).withStep(4),
                    fogStartSlider = new FloatSetting() {
                                @Override
                                public final boolean isVisible() {
                                    return Ambience.this.cloudyFogToggle.isToggled();
                                }
                            }.withDisplayName("Начало тумана").withMin(0).withMax(120).withValue(3).withStep(1),
                            shaderBrightnessSlider = new FloatSetting() {
                                        @Override
                                        public final boolean isVisible() {
                                            return Ambience.this.customSkyToggle.isToggled();
                                        }
                                    }.withDisplayName("Яркость шейдера").withMin(20).withMax(200).withValue(100).withStep(5),
                                    shaderSpeedSlider = new FloatSetting() {
                                                @Override
                                                public final boolean isVisible() {
                                                    return Ambience.this.customSkyToggle.isToggled();
                                                }
                                            }.withDisplayName("Скорость шейдера").withMin(0).withMax(400).withValue(100).withStep(10),
                                            overcastStrengthSlider = new FloatSetting() {
                                                        @Override
                                                        public final boolean isVisible() {
                                                            return !Ambience.this.customSkyToggle.isToggled() && Ambience.this.disableSkyToggle.isToggled();
                                                        }
                                                    }.withDisplayName("Сила перекраски").withMin(0).withMax(100).withValue(100).withStep(5);

    public final SelectorWidget skyStyleMode = new SelectorWidget() {
        @Override
        public final boolean isVisible() {
            return Ambience.this.customSkyToggle.isToggled();
        }

        @Override
        public final void setValue(String name) {
            super.setValue(Ambience.SKY_STYLE_NAMES.contains(name) ? name : Ambience.SKY_STYLE_NAMES.getFirst());
        }
    }.withDisplayName("Стиль неба")
            .setValueChained(SKY_STYLE_NAMES.getFirst())
            .setOptions(SKY_STYLE_NAMES.toArray(String[]::new));

    public final ColorSetting skyColor = new ColorSetting() {
        @Override
        public final boolean isVisible() {
            return Ambience.this.customSkyToggle.isToggled();
        }
    }.withDisplayName("Цвет неба").withColor(new Color(25, 95, 255)),
            fogColor = new ColorSetting() {
                @Override
                public final boolean isVisible() {
                    return Ambience.this.cloudyFogToggle.isToggled();
                }
            }.withDisplayName("Цвет тумана").withColor(new Color(65, 185, 255)),
            overcastColor = new ColorSetting() {
                @Override
                public final boolean isVisible() {
                    return !Ambience.this.customSkyToggle.isToggled() && Ambience.this.disableSkyToggle.isToggled();
                }
            }.withDisplayName("Цвет обычного неба").withColor(new Color(120, 60, 220));

    private Boolean savedVanillaValue, savedRawValue;
    private int cachedStyleIndex;
    private String cachedStyleName;

    private int getStyleIndex() {
        String style = skyStyleMode.getValue();
        if (!style.equals(cachedStyleName)) {
            cachedStyleName = style;
            cachedStyleIndex = Math.max(0, SKY_STYLE_NAMES.indexOf(style));
        }
        return cachedStyleIndex;
    }

    public final void applySkySettings() {
        Color color = skyColor.getColor();
        ThemeColors.setBaseColor(color == null ? new Color(25, 95, 255) : color);
        ThemeColors.setTimeOffset(getStyleIndex());
        ThemeColors.saturationScale = shaderSpeedSlider.getValue() / 100f;
        ThemeColors.unitValue = shaderBrightnessSlider.getValue() / 100f;
        ThemeColors.setOverlay(
                cloudyFogToggle.isToggled() ? getFogColor() : null,
                fogDensitySlider.getValue() / 100f,
                fogStartSlider.getValue(),
                fogDistanceSlider.getValue()
        );
    }

    // Blends the RGB channels towards the overcast color, keeping alpha
    public final int tintColor(int rgb) {
        Color tint = overcastColor.getColor();
        if (tint == null) return rgb;
        float strength = Math.max(0f, Math.min(1f, overcastStrengthSlider.getValue() / 100f));
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        return (rgb & 0xFF000000) |
                ((int) Math.round(r + (tint.getRed() - r) * strength) << 16) |
                ((int) Math.round(g + (tint.getGreen() - g) * strength) << 8) |
                (int) Math.round(b + (tint.getBlue() - b) * strength);
    }

    public final Color getFogColor() {
        Color color = fogColor.getColor();
        return color == null ? new Color(65, 185, 255) : color;
    }

    public final float getFogDensity() {
        return fogDensitySlider.getValue() / 100f;
    }

    public final boolean isSkyOverrideActive() {
        return isEnabled() && disableSkyToggle.isToggled() && !customSkyToggle.isToggled();
    }

    public final boolean isCustomSkyActive() {
        return isEnabled() && customSkyToggle.isToggled() && !ModuleOverrides.isControllerActive();
    }

    public final boolean isFogActive() {
        return isEnabled() && cloudyFogToggle.isToggled();
    }

    // Remembers the original option value once, then forces it off
    private void disableVanillaSetting() {
        if (client.field_1690 == null) return;
        if (savedVanillaValue == null)
            savedVanillaValue = client.field_1690.method_42448().method_41753();
        client.field_1690.method_42448().method_41748(false);
    }

    private void restoreVanillaSetting() {
        if (client.field_1690 == null || savedVanillaValue == null) return;
        client.field_1690.method_42448().method_41748(savedVanillaValue);
        savedVanillaValue = null;
    }

    public final void backupRawSetting() {
        if (savedVanillaValue == null || client.field_1690 == null) return;
        savedRawValue = client.field_1690.method_42448().method_41753();
        ((RawValueAccessor) client.field_1690.method_42448()).belrivik$setRawValue(savedVanillaValue);
    }

    public final void restoreRawSetting() {
        if (savedRawValue == null || client.field_1690 == null) return;
        ((RawValueAccessor) client.field_1690.method_42448()).belrivik$setRawValue(savedRawValue);
        savedRawValue = null;
    }

    @Override
    public final void onTick(TickEvent event) {
        if (client.field_1687 != null && customSkyToggle.isToggled())
            disableVanillaSetting();
    }

    @Override
    public final void onEnable() {
        if (customSkyToggle.isToggled()) disableVanillaSetting();
    }

    @Override
    public final void onDisable() {
        restoreVanillaSetting();
        ThemeColors.setOverlay(null, 0f, 0f, 0f);
    }

    public Ambience() {
        super(new ModuleInfo("Ambience", ModuleCategory.RENDER, "Одиннадцать шейдеров неба: цвет, скорость, яркость и туман."));
        addSettings(customSkyToggle, skyStyleMode, skyColor, shaderSpeedSlider, shaderBrightnessSlider,
                disableSkyToggle, overcastColor, overcastStrengthSlider,
                cloudyFogToggle, fogColor, fogStartSlider, fogDistanceSlider, fogDensitySlider);
    }
}
