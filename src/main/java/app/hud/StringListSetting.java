package app.hud;

/** {@link WordList} under the name the modules use; chains keep this type. */
public class StringListSetting extends WordList {
    @Override
    public StringListSetting withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public StringListSetting setMaxSize(int size) {
        super.setMaxSize(size);
        return this;
    }

    @Override
    public StringListSetting setMaxLength(int length) {
        super.setMaxLength(length);
        return this;
    }
}
