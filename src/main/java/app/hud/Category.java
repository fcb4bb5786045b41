package app.hud;

/** The module categories under the second name the modules use (Category.X = ModuleCategory.X). */
public interface Category {
    ModuleCategory COMBAT = ModuleCategory.COMBAT, MOVEMENT = ModuleCategory.MOVEMENT, RENDER = ModuleCategory.RENDER,
            HUD = ModuleCategory.HUD, COSMETICS = ModuleCategory.COSMETICS, PLAYER = ModuleCategory.PLAYER,
            WAYPOINTS = ModuleCategory.WAYPOINTS, UTIL = ModuleCategory.UTIL;
}
