package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class BindsHud extends Slider {
    public BindsHud() {
        // The id "BindsDraggable" and the four numbers are passed unchanged to Slider.
        super("BindsDraggable", 150, 180, 100, 20);
    }
}
