/*
 * Callback interface whose hooks all default to empty bodies, so implementers override only the
 * ones they need.
 */
package app.hud;

/** Handles the world render event. */
public interface TickHandler {
    default void onRender(RenderContextEvent event) {}

    default void onTick(RenderContextEvent event) {}

    default void onRenderEvent(RenderContextEvent event) {}

    default void onEvent(RenderEvent event) {}
}
