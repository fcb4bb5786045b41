// Stand-in for the game's class_918 (ItemRenderer); not served, so written here from ItemRendererQuadsHook's target.
package net.minecraft;

import java.util.List;

public class class_918 {
    /** renders an item's quads */
    public static void method_62476(class_811 displayContext, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, int[] tints, List<class_777> quads, class_1921 layer, class_10444.class_10445 glint) {
    }
}
