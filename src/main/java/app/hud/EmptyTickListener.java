package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Implements ClientAccess without declaring any members of its own.
 */
@Environment(value=EnvType.CLIENT)
public final class EmptyTickListener
implements ClientAccess {
}
