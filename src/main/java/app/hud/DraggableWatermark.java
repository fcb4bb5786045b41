/*
 * Client-only draggable HUD element, built under the key WatermarkDraggable with fixed starting
 * numbers passed to Draggable.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class DraggableWatermark extends Draggable {

    public DraggableWatermark() {
        super("WatermarkDraggable", 10, 10, 100, 20);
    }
}
