/*
 * Draggable region placed at 298,10, sized 162×80, with a base size of 480×270.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class InventoryDraggable extends Draggable {
    public InventoryDraggable() {
        super("InventoryDraggable", 298, 10, 162, 80);
        setBaseSize(480, 270);
    }
}
