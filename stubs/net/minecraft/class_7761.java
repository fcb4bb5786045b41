// Stand-in for the game's class_7761 (HangingSignBlockEntityRenderer); not served, so written here from HangingSignHandsHook's target.
package net.minecraft;

public class class_7761 {
    /** applies the sign's angle */
    public static void method_49918(class_4587 matrices, float rotationDegrees) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-rotationDegrees));
    }

    /** renders the sign as an item */
    public static void method_65829(class_11701 context, class_4587 matrices, class_11659 queue, int light, int overlay, class_3879.class_9948 model, class_4730 sprite) {
        matrices.method_22903();
        method_49918(matrices, 0.0F);
        queue.method_73490(model, class_3902.field_17274, matrices, sprite.method_24146(model::method_23500), light, overlay, -1, context.method_73030(sprite), 0, null);
        matrices.method_22909();
    }
}
