/*
 * Callback whose onRender does nothing by default, so implementers override it only when needed.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ChangeListener {
    default void onRender(RenderContextEvent event) {}
}
