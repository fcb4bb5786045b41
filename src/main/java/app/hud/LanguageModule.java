/*
 * Maps the selector's label to Lang's language while the module is enabled, and falls back to
 * Russian when it is disabled. Any value other than englishLabel selects Russian.
 */
package app.hud;

public final class LanguageModule extends Module implements Toggleable, ChangeListener {
    private static final String russianLabel = "Русский";
    private static final String englishLabel = "English";
    private final SelectorWidget languageSetting = new SelectorWidget() {
        @Override
        public void onChangeState(String value) {
            updateLanguage(value);
        }
    }
            .withDisplayName("Язык")
            .setValueChained(russianLabel)
            .setOptions(russianLabel, englishLabel);

    @Override
    public void onEnable() {
        applyLanguage(languageSetting.getValue());
    }

    @Override
    public void onDisable() {
        Lang.setLanguage(Lang.Language.RUSSIAN);
    }

    public LanguageModule() {
        super(new ModuleInfo("Language", ModuleCategory.UTIL,
                "Переключает язык интерфейса BelriVik."));
        addSettings(languageSetting);
        // Enabled before updateLanguage runs, so the selector's initial label is applied during
        // construction.
        setEnabledSilently(true);
        updateLanguage(languageSetting.getValue());
    }

    /**
     * A label chosen while the module is disabled keeps Russian and takes effect only at the next
     * onEnable.
     */
    private void updateLanguage(String value) {
        if (!isEnabled()) {
            Lang.setLanguage(Lang.Language.RUSSIAN);
            return;
        }
        applyLanguage(value);
    }

    private static void applyLanguage(String value) {
        Lang.setLanguage(englishLabel.equals(value) ? Lang.Language.ENGLISH : Lang.Language.RUSSIAN);
    }
}
