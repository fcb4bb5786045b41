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
    }.withDisplayName("Своё небо").withEnabled2(false),
            cloudyFogToggle = new BooleanSetting().withDisplayName("Цветной туман").withEnabled2(false),
            disableSkyToggle = new BooleanSetting() {
                @Override
                public final boolean isVisible() {
                    return !Ambience.this.customSkyToggle.isEnabled2();
                }
            }.withDisplayName("Перекрасить небо").withEnabled2(false);

    public final FloatSetting fogDensitySlider = new FloatSetting() {
                @Override
                public final boolean isVisible() {
                    return Ambience.this.cloudyFogToggle.isEnabled2();
                }
            }.withDisplayName("Плотность тумана").withScaleX(10).withPivotY(100).withPivotX(90).withScaleY(5),
            fogDistanceSlider = new FloatSetting() {
                        @Override
                        public final boolean isVisible() {
                            return Ambience.this.cloudyFogToggle.isEnabled2();
                        }
                    }.withDisplayName("Дальность тумана").withScaleX(8).withPivotY(320).withPivotX(160).withScaleY(4),
                    fogStartSlider = new FloatSetting() {
                                @Override
                                public final boolean isVisible() {
                                    return Ambience.this.cloudyFogToggle.isEnabled2();
                                }
                            }.withDisplayName("Начало тумана").withScaleX(0).withPivotY(120).withPivotX(3).withScaleY(1),
                            shaderBrightnessSlider = new FloatSetting() {
                                        @Override
                                        public final boolean isVisible() {
                                            return Ambience.this.customSkyToggle.isEnabled2();
                                        }
                                    }.withDisplayName("Яркость шейдера").withScaleX(20).withPivotY(200).withPivotX(100).withScaleY(5),
                                    shaderSpeedSlider = new FloatSetting() {
                                                @Override
                                                public final boolean isVisible() {
                                                    return Ambience.this.customSkyToggle.isEnabled2();
                                                }
                                            }.withDisplayName("Скорость шейдера").withScaleX(0).withPivotY(400).withPivotX(100).withScaleY(10),
                                            overcastStrengthSlider = new FloatSetting() {
                                                        @Override
                                                        public final boolean isVisible() {
                                                            return !Ambience.this.customSkyToggle.isEnabled2() && Ambience.this.disableSkyToggle.isEnabled2();
                                                        }
                                                    }.withDisplayName("Сила перекраски").withScaleX(0).withPivotY(100).withPivotX(100).withScaleY(5);

    public final SelectorWidget skyStyleMode = new SelectorWidget() {
        @Override
        public final boolean isVisible() {
            return Ambience.this.customSkyToggle.isEnabled2();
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
            return Ambience.this.customSkyToggle.isEnabled2();
        }
    }.withDisplayName("Цвет неба").withColor(new Color(25, 95, 255)),
            fogColor = new ColorSetting() {
                @Override
                public final boolean isVisible() {
                    return Ambience.this.cloudyFogToggle.isEnabled2();
                }
            }.withDisplayName("Цвет тумана").withColor(new Color(65, 185, 255)),
            overcastColor = new ColorSetting() {
                @Override
                public final boolean isVisible() {
                    return !Ambience.this.customSkyToggle.isEnabled2() && Ambience.this.disableSkyToggle.isEnabled2();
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
        ThemeColors.saturationScale = shaderSpeedSlider.getPivotX() / 100f;
        ThemeColors.unitValue = shaderBrightnessSlider.getPivotX() / 100f;
        ThemeColors.setOverlay(
                cloudyFogToggle.isEnabled2() ? getFogColor() : null,
                fogDensitySlider.getPivotX() / 100f,
                fogStartSlider.getPivotX(),
                fogDistanceSlider.getPivotX()
        );
    }

    // Blends the RGB channels towards the overcast color, keeping alpha
    public final int tintColor(int rgb) {
        Color tint = overcastColor.getColor();
        if (tint == null) return rgb;
        float strength = Math.max(0f, Math.min(1f, overcastStrengthSlider.getPivotX() / 100f));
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
        return fogDensitySlider.getPivotX() / 100f;
    }

    public final boolean isSkyOverrideActive() {
        return isEnabled() && disableSkyToggle.isEnabled2() && !customSkyToggle.isEnabled2();
    }

    public final boolean isCustomSkyActive() {
        return isEnabled() && customSkyToggle.isEnabled2() && !ModuleOverrides.isControllerActive();
    }

    public final boolean isFogActive() {
        return isEnabled() && cloudyFogToggle.isEnabled2();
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
        if (client.field_1687 != null && customSkyToggle.isEnabled2())
            disableVanillaSetting();
    }

    @Override
    public final void onEnable() {
        if (customSkyToggle.isEnabled2()) disableVanillaSetting();
    }

    @Override
    public final void onDisable() {
        restoreVanillaSetting();
        ThemeColors.setOverlay(null, 0f, 0f, 0f);
    }

    public Ambience() {
        super(new ModuleInfo("Ambience", Category.RENDER, "Одиннадцать шейдеров неба: цвет, скорость, яркость и туман."));
        addSettings(customSkyToggle, skyStyleMode, skyColor, shaderSpeedSlider, shaderBrightnessSlider,
                disableSkyToggle, overcastColor, overcastStrengthSlider,
                cloudyFogToggle, fogColor, fogStartSlider, fogDistanceSlider, fogDensitySlider);
    }
}
