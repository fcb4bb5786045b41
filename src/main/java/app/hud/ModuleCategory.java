/*
 * Fixed set of categories used to group modules, such as RENDER.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum ModuleCategory {
    COMBAT,
    MOVEMENT,
    RENDER,
    HUD,
    COSMETICS,
    PLAYER,
    WAYPOINTS,
    UTIL
}
