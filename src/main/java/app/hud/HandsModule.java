/*
 * Holds the user settings for the 3DHands feature and feeds them to HeldItemRenderer. getInstance
 * finds the module once through Client.instance's module manager, then hands it out only while it
 * is enabled. updateHands pushes the three offset sliders and four toggles into
 * HeldItemRenderer.setHandState, then ticks it with whether the view key is held. onEnable resets
 * HeldItemRenderer each time the module is turned on.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class HandsModule extends Module implements Toggleable, KeyListener {
    private final FloatSetting sliderZ;
    private final FloatSetting sliderY;
    private final BooleanSetting modelsToggle;
    private final FloatSetting sliderX;
    private final BooleanSetting soundsToggle;
    /**
     * Set on the first lookup that finds the module; a failed lookup stores nothing, so the next
     * call tries again.
     */
    private static HandsModule instance;
    private final IntSetting viewKey;
    private final BooleanSetting blockVolumeToggle;
    private final BooleanSetting shadingToggle;
    
    public static HandsModule getInstance() {
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            instance = Client.instance.getModuleManager().getModule(HandsModule.class);
            if (instance == null) return null;
        }
        // Null covers both a missing module and a disabled one, so callers test a single
        // condition.
        return instance.isEnabled() ? instance : null;
    }
    
    public HandsModule() {
        super(new ModuleInfo("3DHands", ModuleCategory.RENDER, "Руки держат предметы: живые анимации взмахов, лука, еды, щита, копья, объёмные блоки и 3D-модели в руке."));
        this.blockVolumeToggle = new BooleanSetting().withDisplayName("Блоки объёмом").withToggled(true);
        this.modelsToggle = new BooleanSetting().withDisplayName("3D-модели").withToggled(true);
        this.shadingToggle = new BooleanSetting().withDisplayName("Свечение и лепестки").withToggled(true);
        this.soundsToggle = new BooleanSetting().withDisplayName("Звуки").withToggled(true);
        // Codes of 1330 and up are read as mouse buttons in isViewKeyHeld; 0 or below turns the
        // key off.
        this.viewKey = new IntSetting().withDisplayName("Клавиша осмотра").withIntValue(67);
        // Each offset starts at 0 and ranges from -1 to 1 in steps of 0.01.
        this.sliderX = new FloatSetting().withDisplayName("Сдвиг X").withValue(0.0F).withMin(-1.0F).withMax(1.0F).withStep(0.01F);
        this.sliderY = new FloatSetting().withDisplayName("Сдвиг Y").withValue(0.0F).withMin(-1.0F).withMax(1.0F).withStep(0.01F);
        this.sliderZ = new FloatSetting().withDisplayName("Сдвиг Z").withValue(0.0F).withMin(-1.0F).withMax(1.0F).withStep(0.01F);
        this.addSettings(this.blockVolumeToggle, this.modelsToggle, this.shadingToggle, this.soundsToggle, this.viewKey, this.sliderX, this.sliderY, this.sliderZ);
        // Runs on every construction of the module.
        HandsGlowRenderTypes.initialize();
    }
    
    @Override
    public void onEnable() {
        HeldItemRenderer.reset();
    }
    
    public void updateHands() {
        // Settings are pushed before tick, so tick runs with the current values.
        HeldItemRenderer.setHandState(this.sliderX.getValue(), this.sliderY.getValue(), this.sliderZ.getValue(), this.blockVolumeToggle.isToggled(), this.modelsToggle.isToggled(), this.shadingToggle.isToggled(), this.soundsToggle.isToggled());
        HeldItemRenderer.tick(this.isViewKeyHeld());
    }
    
    private boolean isViewKeyHeld() {
        int keyCode = this.viewKey.getIntValue();
        // Nothing counts as held while client.field_1755 is non-null or method_22683 returns null.
        if (keyCode <= 0 || client.field_1755 != null || client.method_22683() == null) {
            return false;
        }
        if (keyCode >= 1330) { // коды от 1330 — кнопки мыши
            // Mouse buttons are offset by 1330, so 1330 queries GLFW button 0 and 1331 button 1; 1
            // is GLFW_PRESS.
            return GLFW.glfwGetMouseButton(client.method_22683().method_4490(), keyCode - 1330) == 1;
        }
        // All other codes go to class_3675.method_15987 with the object from method_22683.
        return class_3675.method_15987(client.method_22683(), keyCode);
    }
}
