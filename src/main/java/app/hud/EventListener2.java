package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Has a single method, so a lambda can implement it.
 */
@Environment(EnvType.CLIENT)
public interface EventListener2 {
    default void onEvent(RenderEvent event) {}

    default void onRender(RenderEvent event) {}
}
