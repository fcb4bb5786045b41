/*
 * Holds one lazily created GuiRenderContext shared through get. clear resets its states and drops
 * it, so the next get builds a fresh one, and isActive reports whether one exists.
 */
package app.hud;

public final class RenderContextHolder {
    private static GuiRenderContext instance;

    public static void clear() {
        if (instance == null) {
            return;
        }

        instance.resetStates();
        instance = null;
    }

    public static boolean isActive() {
        return instance != null;
    }

    private RenderContextHolder() {
    }

    public static GuiRenderContext get() {
        if (instance == null) {
            instance = new GuiRenderContext();
        }
        return instance;
    }
}
