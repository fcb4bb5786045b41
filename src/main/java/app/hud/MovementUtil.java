/*
 * Static checks on client state: isMoving is true when method_1434 is true for any of four key
 * bindings under client.field_1690, and hasVelocity is true when any component of the method_60478
 * vector of client.field_1724 is non-zero.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MovementUtil implements ClientAccess {
    public static boolean isMoving() {
        return client.field_1690.field_1881.method_1434()
                || client.field_1690.field_1894.method_1434()
                || client.field_1690.field_1849.method_1434()
                || client.field_1690.field_1913.method_1434();
    }

    /**
     * Exact comparison with 0.0, so even a tiny leftover component counts as velocity.
     */
    public static boolean hasVelocity() {
        return client.field_1724.method_60478().field_1352 != 0.0
                || client.field_1724.method_60478().field_1351 != 0.0
                || client.field_1724.method_60478().field_1350 != 0.0;
    }
}
