// Stand-in for the game's class_7286 (a status effect's fog modifier); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_7286 {
    /** shouldApply */
    public boolean method_42593(class_5636 submersion, class_1297 cameraEntity) {
        return cameraEntity instanceof class_1309;
    }
}
