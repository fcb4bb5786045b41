// Stand-in for the game's class_1007 (PlayerEntityRenderer); not served, so written here from the mixins' targets and the mod's calls.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007(class_5617.class_5618 context) {
        super(context, new class_591());
    }

    @Override
    public class_10055 createRenderState() {
        return new class_10055();
    }

    @Override
    public void method_62354(class_742 entity, class_10055 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        this.method_62604(entity, state, tickDelta);
    }

    /** createRenderState */
    public class_10055 method_62608() {
        return this.createRenderState();
    }

    /** updateRenderState for player-like entities */
    public void method_62604(class_11890 player, class_10055 state, float tickDelta) {
        state.field_53448 = player.method_36455();
        state.field_53528 = player.method_5628();
    }

    /** renderArm */
    public void method_23205(class_4587 matrices, class_11659 queue, int light, class_2960 skinTexture, class_630 arm, boolean sleeveVisible) {
        queue.method_73491(arm, matrices, new class_1921(skinTexture.toString(), null), light, class_4608.field_21444, null);
    }
}
