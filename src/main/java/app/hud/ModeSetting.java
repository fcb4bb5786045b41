package app.hud;

/** {@link SelectorWidget} under the name the Module family uses; chains keep this type. */
public class ModeSetting extends SelectorWidget {
    @Override
    public ModeSetting withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public ModeSetting withEnabled(boolean value) {
        super.withEnabled(value);
        return this;
    }

    @Override
    public ModeSetting setValueChained(String value) {
        super.setValueChained(value);
        return this;
    }

    public ModeSetting withValueChained(String value) {
        return setValueChained(value);
    }

    @Override
    public ModeSetting setOptions(String... options) {
        super.setOptions(options);
        return this;
    }
}
