/*
 * Takes over the static class_7761.method_65829 while HeldItemRenderer is active, submitting the
 * model state to the queue itself and then cancelling the original. The custom path first applies
 * class_7761.method_49918 and a method_22905 call with 1, -1, -1, then submits with fixed overlay
 * and tint arguments.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HeldItemRenderer;

import net.minecraft.class_11659;
import net.minecraft.class_11701;
import net.minecraft.class_3879;
import net.minecraft.class_3902;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4730;
import net.minecraft.class_7761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7761.class)
public abstract class HangingSignHandsHook {
    @Inject(
            method = "method_65829",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void belrivik$hands3DHangingSign(class_11701 context, class_4587 matrices, class_11659 queue, int light, int overlay, class_3879.class_9948 state, class_4730 spriteIdentifier, CallbackInfo ci) {
        // When HeldItemRenderer is inactive this returns without cancelling, so the vanilla body
        // runs unchanged.
        if (!HeldItemRenderer.isActive()) return;

        // This call is paired with method_22909 below, so the transforms applied in between stay
        // local to this draw.
        matrices.method_22903();
        class_7761.method_49918(matrices, 0.0F);
        matrices.method_22905(1.0F, -1.0F, -1.0F);
        queue.method_73490((class_3879) state, class_3902.field_17274, matrices, spriteIdentifier.method_24146(state::method_23500), light, class_4608.field_21444, -1, context.method_73030(spriteIdentifier), 0, null);
        matrices.method_22909();
        // Cancelling at HEAD skips the vanilla body, so the model is not submitted a second time.
        ci.cancel();
    }
}
