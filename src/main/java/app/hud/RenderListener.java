/*
 * Render callback with two no-op defaults, so implementers override only the events they need.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface RenderListener {
    default void handleEvent(RenderContext context) {}

    default void onScreenChanged(RenderContext context) {}
}
