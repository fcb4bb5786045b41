package app.hud;

import client.SettingBase;

/**
 * Base of every module setting (body: client.SettingBase). isEnabled() tells whether the setting is
 * shown; modules override it or one of the other names they use for the same predicate.
 */
public abstract class Setting<T extends Setting<T>> extends SettingBase<T> {
    public boolean isVisible() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isConditionMet() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && isVisible() && isAvailable() && isConditionMet();
    }
}
