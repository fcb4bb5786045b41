/*
 * A FlagState subclass that adds no fields or behaviour of its own.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EmptyHudElement extends FlagState {
}
