package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Implements TickListener without declaring any members of its own.
 */
@Environment(value=EnvType.CLIENT)
public final class EmptyTickListener
implements TickListener {
}
