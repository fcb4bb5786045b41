/*
 * Holds the settings for ground item physics and exposes them through typed getters, with the mode
 * selector deciding which of the other settings are enabled. getInstance looks the module up
 * through the module manager and hands it out only while the module is enabled.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ItemPhysicsModule extends Module {
    private static ItemPhysicsModule instance;

    private final SelectorWidget modeSetting = new SelectorWidget()
            .withDisplayName("Режим")
            .setValueChained("Кувырком")
            .setOptions("Плашмя", "Кувырком", "ItemPhysic Lite");

    /**
     * Each anonymous subclass overrides isEnabled to tie its setting to the mode: this toggle and
     * the other two switch off in the last option, and the speed slider switches off only in
     * "Плашмя".
     */
    private final BooleanSetting noBounceSetting = new BooleanSetting() {
        @Override
        public final boolean isEnabled() {
            return !ItemPhysicsModule.this.isLiteMode();
        }
    }.withDisplayName("Без подпрыгивания")
            .withToggled(true);

    private final FloatSetting speedSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return !"Плашмя".equals(ItemPhysicsModule.this.modeSetting.getValue());
        }
    }.withDisplayName("Скорость кувырка")
            .withValue(1.0F)
            .withMin(0.2F)
            .withMax(3.0F)
            .withStep(0.1F);

    private final BooleanSetting randomRotationSetting = new BooleanSetting() {
        @Override
        public final boolean isEnabled() {
            return !ItemPhysicsModule.this.isLiteMode();
        }
    }.withDisplayName("Случайный поворот")
            .withToggled(true);

    private final BooleanSetting stopSetting = new BooleanSetting() {
        @Override
        public final boolean isEnabled() {
            return !ItemPhysicsModule.this.isLiteMode();
        }
    }.withDisplayName("Стопкой")
            .withToggled(true);

    public ItemPhysicsModule() {
        super(new ModuleInfo("ItemPhysics", ModuleCategory.RENDER, "Добавляет предметам на земле физику"));
        this.addSettings(this.modeSetting, this.speedSetting, this.randomRotationSetting, this.noBounceSetting, this.stopSetting);
    }

    /**
     * A module that is found is cached even while disabled, so enablement is checked on every
     * call. If the manager is not ready or has no such module, nothing is cached and the next call
     * looks it up again.
     */
    public static ItemPhysicsModule getInstance() {
        ItemPhysicsModule instance = ItemPhysicsModule.instance;
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) {
                return null;
            }
            instance = Client.instance.getModuleManager().getModule(ItemPhysicsModule.class);
            ItemPhysicsModule.instance = instance;
        }
        return instance != null && instance.isEnabled() ? instance : null;
    }

    public final float getSpeed() {
        // Speed is read from the value, which starts at 1.0.
        return this.speedSetting.getValue();
    }

    /**
     * Mode checks compare against the exact option labels, so renaming an entry in setOptions
     * makes these return false.
     */
    public final boolean isTumbleMode() {
        return "Кувырком".equals(this.modeSetting.getValue());
    }

    public final boolean isLiteMode() {
        return "ItemPhysic Lite".equals(this.modeSetting.getValue());
    }

    /**
     * These getters return the stored toggle even while the current mode disables the setting, so
     * in the last mode they still report the old state.
     */
    public final boolean isNoBounce() {
        return this.noBounceSetting.isToggled();
    }

    public final boolean isStopping() {
        return this.stopSetting.isToggled();
    }

    public final boolean isRandomRotation() {
        return this.randomRotationSetting.isToggled();
    }
}
