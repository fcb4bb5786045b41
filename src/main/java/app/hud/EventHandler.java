/*
 * Callback interface with one method that takes a SlotRenderContext.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface EventHandler {

    void handle(SlotRenderContext ctx);

}
