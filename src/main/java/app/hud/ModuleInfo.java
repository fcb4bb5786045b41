/*
 * An immutable record of a module's name, category and description; getName returns name.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ModuleInfo(String name, ModuleCategory category, String desc) {
    public String getName() { return name; }
}
