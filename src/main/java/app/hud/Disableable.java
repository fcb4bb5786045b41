/*
 * Declares one callback, onDisable, for client-side objects that can be disabled.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface Disableable {
    void onDisable();
}
