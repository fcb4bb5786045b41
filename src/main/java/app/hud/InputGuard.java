package app.hud;

/** Process-wide flag marking that a GUI text field is being typed into, plus a check
 * whether any module or setting currently captures input. */
public final class InputGuard {
    private InputGuard() {}

    /**
     * The field is volatile, so a write is visible to readers on any thread without locking.
     */
    private static volatile boolean textInputActive;

    /** True while a GUI text field has input focus, as set through
     * {@link #setTextInputActive(boolean)}. */
    public static boolean isTextInputActive() { return textInputActive; }

    public static void setTextInputActive(boolean active) { textInputActive = active; }

    /** True when any module is listening for input or any of its {@link IntSetting}s
     * is active. */
    public static boolean isAnyModuleBlockingInput() {
        // Before the client or its module manager exists, nothing counts as capturing input.
        Client client = Client.instance;
        if (client == null || client.getModuleManager() == null) return false;
        for (Module m : client.getModuleManager().getModules()) {
            if (m.isListening()) return true;
            for (Setting s : m.getSettings()) {
                // Only IntSetting is checked here. Other setting types never block input.
                if (s instanceof IntSetting is && is.isActive()) return true;
            }
        }
        return false;
    }
}
