/*
 * Tests whether a point lies strictly inside a rectangle given by its corner, width and height.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class RectMath {

    /**
     * Строго внутри: точка на границе не считается.
     */
    public static boolean containsPoint(double x, double y, double width, double height, double px, double py) {
        // With x=0 and width=10, px=5 passes but px=0 or px=10 fails, and a negative width never
        // passes.
        return x < px && x + width > px && y < py && y + height > py;
    }
}
