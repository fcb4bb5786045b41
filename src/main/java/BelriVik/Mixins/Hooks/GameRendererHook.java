package BelriVik.Mixins.Hooks;

import app.hud.PostProcessor;
import app.hud.RenderSuppressor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererHook {

    /**
     * Ticked once per frame before any drawing.
     */
    @Inject(method = "method_3192", at = @At("HEAD"))
    private void belrivik$beginFrame(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        PostProcessor.tick();
    }

    /**
     * RETURN covers every return, so push and pop stay paired unless the method throws.
     */
    @Inject(method = "method_3188", at = @At("HEAD"))
    private void belrivik$enterWorld(class_9779 deltaTracker, CallbackInfo ci) {
        RenderSuppressor.push();
    }

    @Inject(method = "method_3188", at = @At("RETURN"))
    private void belrivik$leaveWorld(class_9779 deltaTracker, CallbackInfo ci) {
        RenderSuppressor.pop();
    }

    /**
     * require = 1 makes loading fail if the target call is not found, rather than silently
     * dropping post processing.
     */
    @Inject(method = "method_3192",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_3254()V", shift = At.Shift.AFTER),
            require = 1)
    private void belrivik$afterWorld(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        PostProcessor.render();
    }
}
