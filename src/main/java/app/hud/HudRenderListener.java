package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Handlers of the HUD render event, posted each frame by the HUD hook.
 */
@Environment(EnvType.CLIENT)
public interface HudRenderListener {
    default void onEvent(RenderEvent event) {}

    default void onRender(RenderEvent event) {}
}
