package app.hud;

/**
 * A text field setting. The with/set forms below all set the text. A hidden setting (a password)
 * is not written to the config.
 */
public class TextSetting extends Setting<TextSetting> {
    private String text = "";
    private boolean hidden;

    public final String getText() {
        return this.text;
    }

    public TextSetting setText(String text) {
        this.text = text;
        return this;
    }

    public TextSetting withText(String text) {
        return setText(text);
    }

    public TextSetting withValue(String text) {
        return setText(text);
    }

    public TextSetting withDefault(String text) {
        return setText(text);
    }

    public TextSetting withDefaultValue(String text) {
        return setText(text);
    }

    public TextSetting setDefaultText(String text) {
        return setText(text);
    }

    public TextSetting withDefaultText(String text) {
        return setText(text);
    }

    public TextSetting withCommand(String text) {
        return setText(text);
    }

    public TextSetting setName(String name) {
        return withDisplayName(name);
    }

    public TextSetting withHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public final String getValue() {
        return this.text;
    }

    /** True while a GUI text field is being typed into, so the field is not overwritten then. */
    public final boolean isEnabled3() {
        return InputGuard.isTextInputActive();
    }
}
