package app.hud;

/** {@link TextSetting} under a second name; chains keep this type. */
public class StringSetting extends TextSetting {
    @Override
    public StringSetting withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public StringSetting setText(String text) {
        super.setText(text);
        return this;
    }

    @Override
    public StringSetting withText(String text) {
        super.withText(text);
        return this;
    }

    @Override
    public StringSetting withValue(String text) {
        super.withValue(text);
        return this;
    }

    @Override
    public StringSetting withDefaultText(String text) {
        super.withDefaultText(text);
        return this;
    }

    @Override
    public StringSetting withHidden(boolean hidden) {
        super.withHidden(hidden);
        return this;
    }

    /** True while a GUI text field is being typed into, so the field is not overwritten then. */
    public final boolean isEnabled3() {
        return InputGuard.isTextInputActive();
    }
}
