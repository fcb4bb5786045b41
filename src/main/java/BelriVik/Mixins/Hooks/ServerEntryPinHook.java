/*
 * Cancels the server entry's method_22110 at its head when index is 0, when total is 0, or when
 * ServerAddressResolver knows the entry's server; in every other case the vanilla method runs.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ServerAddressResolver;

import net.minecraft.class_4267;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4267.class_4270.class)
public abstract class ServerEntryPinHook {

    @Inject(method = "method_22110", at = @At("HEAD"), cancellable = true)
    private void belrivik$keepPinned(int index, int total, CallbackInfo ci) {
        class_4267.class_4270 self = (class_4267.class_4270) (Object) this;
        if (index == 0 || total == 0 || ServerAddressResolver.isKnownHost(self.method_20133())) {
            ci.cancel();
        }
    }
}
