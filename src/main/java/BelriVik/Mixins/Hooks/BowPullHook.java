/*
 * Replaces the float that class_10485.method_65644 returns with HeldItemRenderer.getHitIntensity()
 * whenever HeldItemRenderer.isDrawingBow accepts the stack. Otherwise the vanilla result is kept.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HeldItemRenderer;

import net.minecraft.class_10485;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10485.class)
public abstract class BowPullHook {
    /**
     * Injecting at RETURN means the vanilla value is already computed before it may be overridden.
     * require = 1 makes mixin application fail if method_65644 cannot be matched.
     */
    @Inject(method = "method_65644", at = @At("RETURN"), cancellable = true, require = 1)
    private void hands3DBowPull(class_1799 stack, class_638 world, class_11566 state, int seed, CallbackInfoReturnable<Float> cir) {
        // A null state passes null to isDrawingBow instead of calling method_72393 on it.
        if (HeldItemRenderer.isDrawingBow(stack, state == null ? null : state.method_72393())) {
            cir.setReturnValue(HeldItemRenderer.getHitIntensity());
        }
    }
}
