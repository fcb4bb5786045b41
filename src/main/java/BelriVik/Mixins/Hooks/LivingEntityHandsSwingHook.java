/*
 * Feeds the client player's hand state from class_1309 into HeldItemRenderer's swing tracker. At
 * the head of method_5670 the tracker is ticked with the values of method_6047 and method_6079. At
 * the head of method_23667 it receives the swung hand, those same two values, and whether the
 * class_636 manager reports method_2923.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HeldItemRenderer;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityHandsSwingHook {
    @Inject(
            method = "method_5670",
            at = @At("HEAD"),
            require = 1
    )
    private void belrivik$tickHands3DSwing(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        // The hook runs for every class_1309, so any entity other than the client's field_1724 is
        // skipped.
        if (self != class_310.method_1551().field_1724) return;
        HeldItemRenderer.getSwing().tick(self.method_6047(), self.method_6079());
    }

    @Inject(
            method = "method_23667(Lnet/minecraft/class_1268;Z)V",
            at = @At("HEAD"),
            require = 1
    )
    private void belrivik$hands3DSwing(class_1268 hand, boolean fromServerPlayer, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_1309 self = (class_1309) (Object) this;
        if (self != client.field_1724) return;

        class_636 manager = client.field_1761;
        // A null manager counts as not breaking.
        boolean breaking = manager != null && manager.method_2923();
        HeldItemRenderer.getSwing().updateSwingState(hand, self.method_6047(), self.method_6079(), breaking);
    }
}
