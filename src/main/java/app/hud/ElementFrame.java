package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The Keystrokes box; KeystrokesHud sizes it to the keys each frame. */
@Environment(EnvType.CLIENT)
public final class ElementFrame extends Slider {
    public ElementFrame() {
        super("KeystrokesDraggable", 10, 200, 70, 90);
    }
}
