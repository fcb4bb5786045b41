// Stand-in for the game's class_636 (ClientPlayerInteractionManager); not served, so written here from the mod's calls and
// the mixins' targets.
package net.minecraft;

public class class_636 {
    private final class_310 field_3712;
    private final class_634 field_3720;
    private boolean field_3717;

    public class_636(class_310 client, class_634 networkHandler) {
        this.field_3712 = client;
        this.field_3720 = networkHandler;
    }

    /** attackEntity: sends the attack and hits the target. */
    public void method_2918(class_1657 player, class_1297 target) {
        this.field_3720.method_52787(class_2824.method_34206(target, false));
        player.method_7324(target);
    }

    /** interactBlock */
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hitResult) {
        return class_1269.field_5811;
    }

    /** interactItem: sends the use to the server. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        this.field_3720.method_52787(new class_2886(hand));
        return player.method_5998(hand).method_7960() ? class_1269.field_5811 : class_1269.field_21466;
    }

    /** clickSlot: the open screen handler with that sync id takes the click. */
    public void method_2906(int syncId, int slotId, int button, class_1713 action, class_1657 player) {
        if (player.field_7512.field_7763 == syncId) player.field_7512.method_7593(slotId, button, action, player);
    }

    /** attackBlock: starts breaking the block. */
    public boolean method_2910(class_2338 pos, class_2350 side) {
        this.field_3717 = true;
        return true;
    }

    /** cancelBlockBreaking (the attack key is up) */
    public void method_2925() {
        this.field_3717 = false;
    }

    /** isBreakingBlock */
    public boolean method_2923() {
        return this.field_3717;
    }
}
