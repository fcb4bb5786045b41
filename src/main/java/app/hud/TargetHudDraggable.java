/*
 * Defines a client-only Draggable with id "TargetHudDraggable", values 256, 112, 130 and 46, and a
 * base size of 480 by 270.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class TargetHudDraggable extends Draggable {
	
	public TargetHudDraggable() {
		super("TargetHudDraggable", 256, 112, 130, 46);
		setBaseSize(480, 270);
	}
	
}
