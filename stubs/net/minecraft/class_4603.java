// Stand-in for the game's class_4603 (InGameOverlayRenderer: fire, block and water in the eyes); not served, so written here from InWorldOverlayMixin's targets.
package net.minecraft;

public class class_4603 {
    /** renderFireOverlay */
    private static void method_23070(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite) {
    }

    /** renderInWallOverlay */
    private static void method_23068(class_1058 sprite, class_4587 matrices, class_4597 vertexConsumers) {
    }

    /** renderUnderwaterOverlay */
    private static void method_23069(class_310 client, class_4587 matrices, class_4597 vertexConsumers) {
    }
}
