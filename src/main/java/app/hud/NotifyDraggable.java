/*
 * A Draggable with the name NotifyDraggable, passing 0, 0, 140 and 20 to Draggable's constructor.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class NotifyDraggable extends Draggable {
    public NotifyDraggable() {
        super("NotifyDraggable", 0, 0, 140, 20);
    }
}
