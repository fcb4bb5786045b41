package app.hud;

/** Handles the world render event. */
public interface RenderContextListener {
    default void onRenderContext(RenderContextEvent event) {}
}
