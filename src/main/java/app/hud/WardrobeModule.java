/*
 * Defines the cosmetics toggle module: it registers its settings, exposes them as getters for
 * other code, and opens a WardrobeScreen from either the settings button or a configurable key.
 * The constructor publishes itself in a static field, so getInstance returns the last constructed
 * module, or null before any exists. Both opening paths go through openWardrobe, which requires
 * client.field_1724 and client.field_1687 to be non-null.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public final class WardrobeModule
extends ToggleModule
implements KeyInputListener,
ClientAccess {
    private static WardrobeModule instance;
    private final Toggle showOnSelf = new Toggle().withDisplayName("На себе").withToggled(true);
    private final Toggle showOnOthers = new Toggle().withDisplayName("На других").withToggled(true);
    private final Toggle showMyCosmetics = new Toggle().withDisplayName("Показывать мою другим").withToggled(true);
    private final Toggle firstPersonAuras = new Toggle().withDisplayName("Ауры от первого лица").withToggled(true);
    private final FloatSetting sizeSlider = new FloatSetting().withDisplayName("Размер, %").withValue(100.0f).withMin(50.0f).withMax(160.0f).withStep(5.0f);
    private final FloatSetting glowSlider = new FloatSetting().withDisplayName("Свечение, %").withValue(100.0f).withMin(0.0f).withMax(200.0f).withStep(10.0f);
    private final FloatSetting renderDistanceSlider = new FloatSetting().withDisplayName("Дальность прорисовки косметики").withDescription("Дальность").withValue(64.0f).withMin(16.0f).withMax(128.0f).withStep(8.0f);
    private final Toggle hideCapeUnderWings = new Toggle().withDisplayName("Прятать плащ под крыльями").withToggled(true);
    private final Toggle hideElytra = new Toggle().withDisplayName("Прятать элитры под крыльями").withToggled(true);
    /**
     * Key code matched in onKeyInput; a value of 0 or below disables the shortcut.
     */
    private final IntSetting wardrobeKey = new IntSetting().withDisplayName("Клавиша гардероба").withIntValue(93);
    /**
     * Bound by method reference, so the button applies the same null checks as the key path.
     */
    private final ActionSetting openButton = new ActionSetting("Открыть гардероб", WardrobeModule::openWardrobe);

    public WardrobeModule() {
        super(new ModuleInfo("Cosmetics", ModuleCategory.COSMETICS, "Крылья, нимбы, головные уборы, плащи и ауры из гардероба."));
        // Overwritten by every construction; nothing here clears it.
        instance = this;
        this.addSettings(openButton, wardrobeKey, showOnSelf, showOnOthers, showMyCosmetics, firstPersonAuras, sizeSlider, glowSlider, renderDistanceSlider, hideCapeUnderWings, hideElytra);
    }

    public static WardrobeModule getInstance() {
        return instance;
    }

    public static void openWardrobe() {
        if (client.field_1724 == null || client.field_1687 == null) {
            Chat.sendMessage("\u00a7cГардероб открывается в мире: нужен игрок, на котором показывать наряд.");
            return;
        }
        // client.field_1755 is passed to the screen; on the key path it is always null, since
        // onKeyInput requires that before calling.
        client.method_1507(new WardrobeScreen(client.field_1755));
    }

    public static Wardrobe getWardrobeManager() {
        // Reads from Client.instance and does not depend on this module's state.
        return Client.instance.getWardrobeManager();
    }

    public final boolean isShowingOnSelf() {
        return this.showOnSelf.isToggled();
    }

    public final boolean isShowingOnOthers() {
        // Reports false while ModuleOverrides.isControllerActive() is true, whatever the toggle
        // says.
        return this.showOnOthers.isToggled() && !ModuleOverrides.isControllerActive();
    }

    public final boolean isShowingToOthers() {
        return this.showMyCosmetics.isToggled();
    }

    public final boolean isFirstPersonAuras() {
        return this.firstPersonAuras.isToggled();
    }

    public final void setFirstPersonAuras(boolean enabled) {
        this.firstPersonAuras.setToggled(enabled);
    }

    public final double getRenderDistance() {
        // Returned as set within the slider bounds 16–128, not divided.
        return this.renderDistanceSlider.getValue();
    }

    public final float getSizeScale() {
        // Turns the slider percent into a factor: bounds 50–160 map to 0.5–1.6, and the default
        // 100 maps to 1.0.
        return this.sizeSlider.getValue() / 100.0f;
    }

    public final float getGlowPercent() {
        // Same conversion, so 0–200 percent becomes 0.0–2.0.
        return this.glowSlider.getValue() / 100.0f;
    }

    public final boolean isHideCapeUnderWings() {
        return this.hideCapeUnderWings.isToggled();
    }

    public final boolean isHideElytra() {
        return this.hideElytra.isToggled();
    }

    @Override
    public final void onKeyInput(KeyEvent keyEvent) {
        int keyCode;
        // only on key press while no screen is open
        if (keyEvent.getAction() == 1 && client.field_1755 == null && (keyCode = this.wardrobeKey.getIntValue()) > 0 && keyEvent.getKey() == keyCode) {
            WardrobeModule.openWardrobe();
        }
    }

}
