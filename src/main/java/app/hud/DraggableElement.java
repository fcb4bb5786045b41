/*
 * Base for HUD elements that draw through render and can be tied to a Draggable owner.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public abstract class DraggableElement {
	protected final Draggable owner;

	/**
	 * Registers the owner with the client's draggable manager, so Client.instance must already
	 * exist when the element is built.
	 */
	public DraggableElement(Draggable owner, String id) {
		this.owner = owner;
		Client.instance.getDraggableManager().addDraggable(owner);
	}

	public final Draggable getOwner() {
		return owner;
	}

	public abstract void render(class_332 context);

	public DraggableElement() {
		owner = null;
	}
}
