/*
 * Changes the Boolean result of class_10468.method_65638 after the original has run: when
 * HeldItemRenderer reports the stack as a bow being drawn by the user, the result becomes whether
 * HeldItemRenderer is currently rendering an item.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HeldItemRenderer;

import net.minecraft.class_10468;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_638;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10468.class)
public abstract class BowUsingHandsHook {
    @Inject(
            method = "method_65638",
            at = @At("RETURN"),
            cancellable = true,
            require = 1
    )
    private void belrivik$hands3DBowUsing(class_1799 stack, class_638 world, class_1309 user, int slot, class_811 renderMode, CallbackInfoReturnable<Boolean> cir) {
        // Every other stack keeps the vanilla result, because the original body has already
        // finished at RETURN.
        if (HeldItemRenderer.isDrawingBow(stack, user)) cir.setReturnValue(HeldItemRenderer.isRenderingItem());
    }
}
