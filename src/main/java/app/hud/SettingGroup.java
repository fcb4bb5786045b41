package app.hud;

/** {@link BooleanGroupSetting} under the name the ToggleModule family uses; chains keep this type. */
public class SettingGroup extends BooleanGroupSetting {
    @Override
    public SettingGroup withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public SettingGroup withEnabled(boolean value) {
        super.withEnabled(value);
        return this;
    }

    @Override
    public SettingGroup setSettings(BooleanSetting... settings) {
        super.setSettings(settings);
        return this;
    }
}
