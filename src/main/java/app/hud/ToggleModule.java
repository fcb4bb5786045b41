package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The second module family's name for {@link Module}, whose body it was.
 */
@Environment(EnvType.CLIENT)
public abstract class ToggleModule extends Module {

    public ToggleModule(ModuleInfo info) {
        super(info);
    }
}
