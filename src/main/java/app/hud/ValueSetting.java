package app.hud;

/** {@link IntSetting} under the name the ToggleModule family uses; chains keep this type. */
public class ValueSetting extends IntSetting {
    @Override
    public ValueSetting withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public ValueSetting withEnabled(boolean value) {
        super.withEnabled(value);
        return this;
    }

    @Override
    public ValueSetting withIntValue(int intValue) {
        super.withIntValue(intValue);
        return this;
    }
}
