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
        // The swing shows on the hand that swung; the equip progress drops and rises when the held item changes.
        float swing = player.swingProgress(tickDelta);
        boolean offSwing = player.field_6266 == class_1268.field_5810;
        if (hands.field_28387) this.method_3228(player, tickDelta, pitch, class_1268.field_5808, offSwing ? 0.0F : swing, player.method_6047(), this.equipProgress(0, tickDelta), matrices, queue, light);
        if (hands.field_28388) this.method_3228(player, tickDelta, pitch, class_1268.field_5810, offSwing ? swing : 0.0F, player.method_6079(), this.equipProgress(1, tickDelta), matrices, queue, light);
        matrices.method_22909();
    }

    /** Stand-in: per hand (main, off) the item shown and how far it is raised (1: fully), now and a tick ago. */
    private final class_1799[] shown = {class_1799.field_8037, class_1799.field_8037};
    private final float[] raised = {1.0F, 1.0F}, lastRaised = {1.0F, 1.0F};

    /** Stand-in: updateHeldItems, each tick: a changed item is lowered, then the new one is raised. */
    public void updateHeldItems(class_746 player) {
        class_1799[] held = {player.method_6047(), player.method_6079()};
        for (int i = 0; i < 2; i++) {
            this.lastRaised[i] = this.raised[i];
            boolean changed = !class_1799.method_31577(this.shown[i], held[i]);
            this.raised[i] = Math.clamp(this.raised[i] + (changed ? -0.4F : 0.4F), 0.0F, 1.0F);
            if (changed && this.raised[i] == 0.0F) this.shown[i] = held[i].method_7972();
        }
    }

    /** Stand-in: the equip progress of a hand between ticks (0: raised, 1: lowered). */
    private float equipProgress(int hand, float tickDelta) {
        return 1.0F - class_3532.method_16439(tickDelta, this.lastRaised[hand], this.raised[hand]);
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
