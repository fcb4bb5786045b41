/*
 * Immutable float width and height pair for client-side HUD layout, with a constructor that
 * narrows double inputs to float.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record Dimensions(float width, float height) {
    public static final Dimensions ZERO = new Dimensions(0, 0);

    public Dimensions(double width, double height) {
        this((float) width, (float) height);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
