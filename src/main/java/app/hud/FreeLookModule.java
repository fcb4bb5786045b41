/*
 * Lets the camera look around apart from the player. When it activates, it stores the value from
 * method_31044 and the player's yaw and pitch, then switches field_1690 to class_5498.field_26665.
 * When it deactivates, it can write the stored value back. onTick decides activation each tick:
 * always in one mode, or only while a bound key or mouse button is held and field_1755 is null.
 * The static active flag, savedYaw and savedPitch are shared with static callers, which read them
 * and move them through adjustView.
 */
package app.hud;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_5498;

import org.lwjgl.glfw.GLFW;

public final class FreeLookModule extends ToggleModule implements Disableable, Toggleable, ClientAccess, KeyListener {
    /**
     * Starts as the player's yaw at activation and is then moved only by adjustView. It is static
     * so callers can read it without a module reference.
     */
    private static float savedYaw;
    private static float savedPitch;
    /**
     * Static guard that makes enable and restore each act once per activation, even though onTick
     * calls one of them every tick.
     */
    private static boolean active;
    private static FreeLookModule instance;
    private class_5498 savedPerspective;
    private final IntSetting holdKeySetting;
    private final Toggle crosshairSetting;
    private final Toggle returnToFirstPersonSetting = new Toggle().withDisplayName("Возвращать вид").withToggled(true);
    private final Toggle holdWhileKeySetting = new Toggle().withDisplayName("Только при удержании").withToggled(true);

    @Override
    public final void onTick(TickEvent tickEvent) {
        // With no player or world, the view is restored, so leaving a world does not keep the
        // switched value.
        if (client.field_1724 == null || client.field_1687 == null) {
            this.restore();
            return;
        }
        // With hold mode off, enable runs every tick; its active guard turns every call after the
        // first into a no-op.
        if (!this.holdWhileKeySetting.isToggled()) {
            this.enable();
            return;
        }
        // Active only while field_1755 is null and the key is held; any other case restores.
        boolean d = client.field_1755 == null && this.isHoldKeyDown();
        if (d) {
            this.enable();
        } else {
            this.restore();
        }
    }

    private void restore() {
        if (!active) {
            return;
        }
        active = false;
        // The saved value is written back only when that option is on. It is cleared either way,
        // so the next activation saves it afresh.
        if (this.returnToFirstPersonSetting.isToggled() && this.savedPerspective != null) {
            client.field_1690.method_31043(this.savedPerspective);
        }
        this.savedPerspective = null;
    }

    public static float getSavedPitch() {
        return savedPitch;
    }

    public FreeLookModule() {
        super(new ModuleInfo("FreeLook", ModuleCategory.RENDER, "Обзор от третьего лица: камера отвязана от корпуса, поворот игрока не меняется."));
        this.holdKeySetting = new IntSetting() {
            @Override
            public final boolean isVisible() {
                return FreeLookModule.this.holdWhileKeySetting.isToggled();
            }
        }.withDisplayName("Клавиша удержания").withIntValue(342);
        this.crosshairSetting = new Toggle().withDisplayName("Прицел в третьем лице").withToggled(true);
        this.addSettings(this.returnToFirstPersonSetting, this.holdWhileKeySetting, this.holdKeySetting, this.crosshairSetting);
    }

    public static boolean isActive() {
        return active;
    }

    private boolean isHoldKeyDown() {
        int n = this.holdKeySetting.getIntValue();
        // A code of 0 or less means nothing is bound, so it counts as released.
        if (n > 0 && client.method_22683() != null) {
            long h = client.method_22683().method_4490();
            // codes from 1330 up stand for mouse buttons
            if (n >= 1330) {
                return GLFW.glfwGetMouseButton(h, n - 1330) == 1;
            }
            return class_3675.method_15987(client.method_22683(), n);
        }
        return false;
    }

    @Override
    public final void onEnable() {
        // In hold mode nothing happens here, and onTick activates once the key is pressed.
        if (this.holdWhileKeySetting.isToggled()) {
            return;
        }
        this.enable();
    }

    private void enable() {
        // Returning when already active keeps a repeated call from overwriting the saved values
        // with the free-look ones.
        if (active || client.field_1724 == null) {
            return;
        }
        this.savedPerspective = client.field_1690.method_31044();
        savedYaw = client.field_1724.method_36454();
        savedPitch = client.field_1724.method_36455();
        client.field_1690.method_31043(class_5498.field_26665);
        active = true;
    }

    @Override
    public final void onDisable() {
        this.restore();
    }

    public static float getSavedYaw() {
        return savedYaw;
    }

    public static void adjustView(float f, float f2) {
        // Yaw accumulates without wrapping, while pitch is clamped to -90..90: savedPitch 80 with
        // f2 20 gives 90.
        savedYaw += f;
        savedPitch = class_3532.method_15363((float)(savedPitch + f2), (float)-90.0f, (float)90.0f);
    }

    public static boolean shouldFreeLook() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return false;
        }
        // Returns false when method_31044 gives class_5498.field_26664.
        if (client.field_1690.method_31044() == class_5498.field_26664) {
            return false;
        }
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return false;
        }
        // The module is looked up once and cached in the static field; a failed lookup is retried
        // on the next call.
        if (instance == null) {
            instance = Client.instance.getModuleManager().getModule(FreeLookModule.class);
        }
        // Depends on the module being enabled and the crosshair option being on, not on whether
        // free-look is currently active.
        return instance != null && instance.isEnabled() && instance.crosshairSetting.isToggled();
    }
}
