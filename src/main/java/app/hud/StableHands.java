/*
 * A client-only toggle module in the render category that declares only its name, category and
 * description.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class StableHands extends ToggleModule{
    public StableHands(){
        super(new ModuleInfo("StableHands", ModuleCategory.RENDER, "Убирает запаздывающее движение рук при повороте камеры"));
    }
}
