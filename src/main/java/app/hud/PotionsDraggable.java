/*
 * Fixes the name "PotionsDraggable" and the numbers 10, 80, 110 and 77 passed to Slider's
 * constructor.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PotionsDraggable extends Slider {

    public PotionsDraggable() {
        super("PotionsDraggable", 10, 80, 110, 77);
    }

}
