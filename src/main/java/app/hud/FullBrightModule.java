/*
 * Brightens the world each tick in one of two modes. In "Гамма" it keeps the class_1294.field_5925
 * effect applied and puts back any gamma it changed; in "Яркость" it removes that effect and
 * writes a gamma from 1.0 to 16.0 straight into the option through RawValueAccessor. originalGamma
 * records the option before the first write and is written back on disable or on switching mode.
 * applyStoredGamma and restorePreviousGamma swap the original back in and then undo that swap.
 */
package app.hud;

import BelriVik.Mixins.Hooks.RawValueAccessor;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_7172;

/**
 * Полная яркость двумя способами в одном модуле:
 *  - "Гамма"   — эффект ночного зрения;
 *  - "Яркость" — гамма поднимается до 1.0..16.0 по настройке, без ночного зрения.
 * Восстановление гаммы — при выключении модуля.
 */
public final class FullBrightModule extends ToggleModule implements TickListener, ClientListener, ClientAccess {

    private static final String gammaModeName = "Гамма";
    private static final String brightnessModeName = "Яркость";
    /** Дополнительная прибавка к гамме (1.0 → 16.0). */
    private static final double gammaBoost = 15.0D;

    private final SelectorWidget modeSetting = new SelectorWidget()
            .withDisplayName("Режим")
            .setValueChained(brightnessModeName)
            .setOptions(gammaModeName, brightnessModeName);

    /** 0..100 → гамма 1.0..16.0. */
    private final FloatSetting gammaSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return brightnessModeName.equals(modeSetting.getValue());
        }
    }.withDisplayName("Яркость (%)")
            .withValue(100.0f).withMin(0.0f)
            .withMax(100.0f).withStep(1.0f);

    private boolean appliedEffect;
    private Double originalGamma;
    private Double previousGamma;

    public FullBrightModule() {
        super(new ModuleInfo("FullBright", ModuleCategory.RENDER,
                "Освещает мир целиком: ночным зрением или собственной гаммой."));
        addSettings(modeSetting, gammaSetting);
    }

    @Override
    public void onTick(TickEvent ev) {
        // Without field_1724 and field_1690 nothing can be read or written, so the tick does
        // nothing.
        if (client.field_1724 == null || client.field_1690 == null) return;

        if (gammaModeName.equals(modeSetting.getValue())) {
            restoreOriginalGamma();
            class_1293 fx = client.field_1724.method_6112(class_1294.field_5925);
            // The effect is re-applied when missing or when its method_5584 value is below 220.
            if (fx == null || fx.method_5584() < 220) {
                client.field_1724.method_37222(new class_1293(class_1294.field_5925, 400, 2),
                        client.field_1724);
                // Marks the effect as added here, so removeNightVision calls method_6016 only
                // after this.
                appliedEffect = true;
            }
        } else {
            removeNightVision();
            applyGammaMode();
        }
    }

    private void applyGammaMode() {
        class_7172 option = client.field_1690.method_42473();
        double pct = Math.max(0.0f, Math.min(100.0f, gammaSetting.getValue()));
        // 50% gives 1.0 + 15*50/100 = 8.5; 100% gives 16.0.
        double target = 1.0D + gammaBoost * pct / 100.0D;
        // Captured only once, before the first write, so it keeps the value the option had before
        // this module changed it.
        if (originalGamma == null) originalGamma = (Double) option.method_41753();
        // Skips the write when the option already holds the target within 1e-4, so an unchanged
        // setting writes nothing on later ticks.
        if (Math.abs((Double) option.method_41753() - target) < 1.0E-4D) return;
        ((RawValueAccessor) option).belrivik$setRawValue(target);
    }

    private void removeNightVision() {
        if (!appliedEffect) return;
        appliedEffect = false;
        if (client.field_1724 != null) client.field_1724.method_6016(class_1294.field_5925);
    }

    private void restoreOriginalGamma() {
        if (originalGamma != null && client.field_1690 != null) {
            ((RawValueAccessor) client.field_1690.method_42473()).belrivik$setRawValue(originalGamma);
            // Cleared so the next brightness-mode tick captures the option afresh.
            originalGamma = null;
        }
    }

    public void restorePreviousGamma() {
        if (previousGamma != null && client.field_1690 != null) {
            ((RawValueAccessor) client.field_1690.method_42473()).belrivik$setRawValue(previousGamma);
            previousGamma = null;
        }
    }

    public void applyStoredGamma() {
        // Does nothing until brightness mode has captured originalGamma; the current value goes to
        // previousGamma, which restorePreviousGamma writes back once and clears.
        if (originalGamma != null && client.field_1690 != null) {
            previousGamma = (Double) client.field_1690.method_42473().method_41753();
            ((RawValueAccessor) client.field_1690.method_42473()).belrivik$setRawValue(originalGamma);
        }
    }

    @Override
    public void onDisable() {
        // Each step does nothing if its mode never ran since the last restore.
        restoreOriginalGamma();
        removeNightVision();
    }
}
