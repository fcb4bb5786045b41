package app.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gne.InterfaceModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * The one module base (ToggleModule's body): both module families extend it, so ModuleManager,
 * ConfigManager and the binds see every module alike.
 */
@Environment(EnvType.CLIENT)
public abstract class Module {

    /**
     * Starts BACKWARDS to match enabled = false, so a disabled module reads as fully hidden.
     */
    private final Animation animation = new BackEaseAnimation(325, 1.0, 0.1f, Direction.BACKWARDS);
    private final ModuleInfo info;
    private final List<Setting> settings;
    private boolean enabled;
    private int key;
    private String keyName;
    private boolean listening;

    public Module(ModuleInfo info) {
        this.info = info;
        this.enabled = false;
        this.key = -1;
        this.settings = new ArrayList<>();
        this.keyName = "n/a"; // Инициализация keyName
        this.listening = false; // Инициализация listening
    }

    public Animation getAnimation() {
        return this.animation;
    }

    public ModuleInfo getInfo() {
        return this.info;
    }

    public List<Setting> getSettings() {
        return this.settings;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getKey() {
        return this.key;
    }

    public final String getKeyName() {
        return this.keyName;
    }

    public final boolean isListening() {
        return this.listening;
    }

    public final void setListening(boolean listening) {
        this.listening = listening;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public void onTick(TickEvent event) {
    }

    /**
     * applyState runs before the field is written, so inside onEnable/onDisable isEnabled() still
     * returns the previous state.
     */
    public final void setEnabled(boolean enabled) {
        applyState(enabled);
        ModuleManager mm = Client.instance.getModuleManager();
        // The module manager can be null here; the notification is then skipped instead of
        // failing.
        InterfaceModule elementsModule = mm == null ? null : (InterfaceModule) mm.getModule(InterfaceModule.class);
        boolean notifyEnabled = elementsModule != null
                && elementsModule.isEnabled()
                && elementsModule.getElements().contains("Notify");

        if (notifyEnabled) {
            Client.instance.getNotifyManager().show(getToggleMessage(enabled), enabled ? NotificationType.SUCCESS : NotificationType.INFO);
        }

        // The toggle sound plays only while field_1724 is set; the state change itself happens
        // either way.
        if (class_310.method_1551().field_1724 != null) {
            ClientSoundModule clientSound = (ClientSoundModule) Client.instance.getModuleManager().getModule(ClientSoundModule.class);
            if (clientSound.isEnabled()) {
                SoundPlayer.play(enabled ? "module_enable" : "module_disable", clientSound.volumeSetting.getValue() / 100.0F);
            }
        }

        this.enabled = enabled;
    }

    /**
     * Same hooks and event registration as setEnabled, but no notification or sound.
     */
    public final void setEnabledSilently(boolean enabled) {
        applyState(enabled);
        this.enabled = enabled;
    }

    /**
     * The current state is not checked, so passing the same value again reruns the hook and the
     * register or unregister call.
     */
    private void applyState(boolean enable) {
        if (enable) {
            onEnable();
        } else {
            onDisable();
        }

        if (enable) {
            Client.instance.getEventManager().register(this);
            animation.setDirection(Direction.FORWARDS);
        } else {
            Client.instance.getEventManager().unregister(this);
            animation.setDirection(Direction.BACKWARDS);
        }
    }

    protected final void addSettings(Setting... settings) {
        this.settings.addAll(Arrays.asList(settings));
    }

    /**
     * keyName is derived when the key is set; before any setKey it stays "n/a" with key -1.
     */
    public final void setKey(int key) {
        this.keyName = KeyCodes.keyName(key); // Устанавливаем keyName
        this.key = key;
    }

    private String getToggleMessage(boolean enable) {
        // Получаем локализованное имя модуля
        String moduleName = Lang.translate(info.getName());

        // The language is checked on every call, so a language change applies to the next toggle.
        return Lang.isEnglish()
                ? moduleName + (enable ? " enabled" : " disabled")
                : moduleName + (enable ? " включён" : " выключен");
    }
}
