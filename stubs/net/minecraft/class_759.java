// Stand-in for the game's class_759 (HeldItemRenderer, the first-person hands); not served, so written here from the mixins' targets.
package net.minecraft;

public class class_759 {
    private final class_310 field_4050;

    public class_759(class_310 client) {
        this.field_4050 = client;
    }

    /** Stand-in: the pose the last held item was drawn with, so a run can read back how the hands moved it. */
    public final org.joml.Matrix4f lastItemPose = new org.joml.Matrix4f();

    /** renderItem(entity, stack, mode, …) */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices, class_11659 queue, int light) {
        this.lastItemPose.set(matrices.method_23760().method_23761());
    }

    /** renderItem(tickDelta, …, player, light): both hands */
    public void method_22976(float tickDelta, class_4587 matrices, class_11659 queue, class_746 player, int light) {
        class_5773 hands = class_5773.field_28384;
        float pitch = player.method_36455();
        matrices.method_22903();
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch * 0.1F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(player.method_36454() * 0.1F));
        if (hands.field_28387) this.method_3228(player, tickDelta, pitch, class_1268.field_5808, 0.0F, player.method_6047(), 0.0F, matrices, queue, light);
        if (hands.field_28388) this.method_3228(player, tickDelta, pitch, class_1268.field_5810, 0.0F, player.method_6079(), 0.0F, matrices, queue, light);
        matrices.method_22909();
    }

    /** renderFirstPersonItem */
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        class_1306 arm = hand == class_1268.field_5808 ? class_1306.field_6183 : class_1306.field_6182;
        matrices.method_22903();
        if (item.method_7960()) this.method_3219(matrices, queue, light, equipProgress, swingProgress, arm);
        else {
            this.method_65816(swingProgress, matrices, arm == class_1306.field_6183 ? 1 : -1, arm);
            this.method_3233(player, item, arm == class_1306.field_6183 ? class_811.field_4320 : class_811.field_4321, matrices, queue, light);
        }
        matrices.method_22909();
    }

    /** renderArmHoldingItem */
    private void method_3219(class_4587 matrices, class_11659 queue, int light, float equipProgress, float swingProgress, class_1306 arm) {
    }

    /** renderFirstPersonMap */
    private void method_3223(class_4587 matrices, class_11659 queue, int light, class_1799 stack) {
    }

    /** applies the swing offset */
    private void method_65816(float swingProgress, class_4587 matrices, int armX, class_1306 arm) {
        matrices.method_46416(armX * -0.4F * (float) Math.sin(Math.sqrt(swingProgress) * Math.PI), 0.0F, 0.0F);
    }

    public enum class_5773 {
        field_28384(true, true), field_28385(true, false), field_28386(false, true);

        public final boolean field_28387;
        public final boolean field_28388;

        class_5773(boolean mainHand, boolean offHand) {
            this.field_28387 = mainHand;
            this.field_28388 = offHand;
        }
    }
}
