/*
 * Empty abstract base class, loaded only in the client environment.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class ModuleBase {}
