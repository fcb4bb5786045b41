/*
 * Scans the boxes from the shape's method_1090 in list order and reports the first one that
 * contains the point, counting points on a face as inside.
 */
package app.hud;

import net.minecraft.class_238;
import net.minecraft.class_265;

public final class ShapeUtil {
    /**
     * On a hit, out must have at least six slots. It gets min x, y, z and then max x, y, z, each
     * shifted by its integer offset. On a miss out is left unchanged.
     */
    public static boolean findShapeBounds(class_265 shape, double x, double y, double z, int offsetX, int offsetY, int offsetZ, double[] out) {
        for (class_238 box : shape.method_1090()) {
            if (x < box.field_1323 || x > box.field_1320 || y < box.field_1322 || y > box.field_1325 || z < box.field_1321 || z > box.field_1324) continue;
            out[0] = (double)offsetX + box.field_1323;
            out[1] = (double)offsetY + box.field_1322;
            out[2] = (double)offsetZ + box.field_1321;
            out[3] = (double)offsetX + box.field_1320;
            out[4] = (double)offsetY + box.field_1325;
            out[5] = (double)offsetZ + box.field_1324;
            return true;
        }
        return false;
    }

    private ShapeUtil() {
    }
}
