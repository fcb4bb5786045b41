package app.hud;

/**
 * Сеттинг-кнопка на основе {@link SelectorWidget} с единственным значением «Нажать»;
 * выполняет заданное действие.
 */
public final class ActionSetting extends SelectorWidget {

    private final Runnable action;

    /** @param displayName подпись сеттинга. */
    public ActionSetting(String displayName, Runnable action) {
        // A single option, so the selector always shows "Нажать". The action runs only through
        // trigger, and a null action is ignored.
        withDisplayName(displayName)
                .setValueChained("Нажать")
                .setOptions("Нажать");
        this.action = action;
    }

    /** Запустить действие. */
    public void trigger() {
        if (action != null) action.run();
    }
}
