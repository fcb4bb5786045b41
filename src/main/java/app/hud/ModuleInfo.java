package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ModuleInfo(String name, ModuleCategory category, String desc) {
    public String getName() { return name; }

    /** The module's own description text (null when none was given). */
    public String getCustomName() { return desc; }
}
