// Stand-in for the game's class_11687 (the item command renderer); not served, so written here from ItemRendererQuadsHook's target.
package net.minecraft;

import java.util.List;

public class class_11687 {
    /** renders the submitted item commands */
    public void method_73010(class_4597 vertexConsumers, List<class_777> quads, class_1921 layer, class_4587 matrices, int light, int overlay) {
        class_918.method_62476(class_811.field_4315, matrices, vertexConsumers, light, overlay, new int[0], quads, layer, null);
    }
}
