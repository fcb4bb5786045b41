/*
 * Client-only Draggable that passes its name, position and size unchanged to Draggable.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Slider extends Draggable {
    public Slider(String name, int x, int y, int width, int height) {
        super(name, x, y, width, height);
    }
}
