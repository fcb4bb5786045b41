/*
 * Tells HeldItemRenderer's swing tracker whether a swing comes from an attack, before
 * class_746.method_6104 runs. In method_1536 the flag is set from the manager's method_2923 just
 * before that call. In method_1583 the call is wrapped: the flag is set for hand field_5808 and
 * cleared for any other hand, then the original proceeds.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.HeldItemRenderer;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftClientHandsHook {
    /**
     * Shadow of the client's own field_1761, read by both hooks. A null value is treated as false.
     */
    @Shadow public class_636 field_1761;

    @Inject(
            method = "method_1536",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_6104(Lnet/minecraft/class_1268;)V"),
            require = 1
    )
    private void belrivik$hands3DAttack(CallbackInfoReturnable<Boolean> cir) {
        HeldItemRenderer.getSwing().setAttacking(this.field_1761 != null && this.field_1761.method_2923());
    }

    @WrapOperation(
            method = "method_1583",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_6104(Lnet/minecraft/class_1268;)V"),
            require = 1
    )
    private void belrivik$hands3DUse(class_746 player, class_1268 hand, Operation<Void> original) {
        // The flag is set or cleared before original.call, so the swing state is already decided
        // when method_6104 runs.
        if (hand == class_1268.field_5808) {
            HeldItemRenderer.getSwing().setAttacking(this.field_1761 != null && this.field_1761.method_2923());
        } else {
            HeldItemRenderer.getSwing().clearAttacking();
        }
        original.call(player, hand);
    }
}
