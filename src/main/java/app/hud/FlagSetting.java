/*
 * A client-only FlagState subtype that adds no members of its own.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FlagSetting extends FlagState {}
