/*
 * Keeps servers recognised by ServerAddressResolver in the saved server list. Removing such a
 * server is cancelled, and any swap involving one is cancelled. ensurePreferredServer runs after
 * the list loads and again before it is saved.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ServerAddressResolver;

import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_641.class)
public abstract class ServerListHook {

    @Inject(method = "method_2983", at = @At("HEAD"), cancellable = true)
    private void belrivik$keepPinned(class_642 deleted, CallbackInfo ci) {
        // Removal of a known host is dropped without notice.
        if (ServerAddressResolver.isKnownHost(deleted)) ci.cancel();
    }

    @Inject(method = "method_2985", at = @At("HEAD"), cancellable = true)
    private void belrivik$keepFirst(int a, int b, CallbackInfo ci) {
        class_641 self = (class_641) (Object) this;
        // If either index holds a known host, the whole call is cancelled.
        if (belrivik$pinned(self, a) || belrivik$pinned(self, b)) ci.cancel();
    }

    @Unique
    private static boolean belrivik$pinned(class_641 self, int index) {
        // The range check keeps method_2982 within bounds; negative or too-large indexes count as
        // not pinned.
        return index >= 0
                && index < self.method_2984()
                && ServerAddressResolver.isKnownHost(self.method_2982(index));
    }

    @Inject(method = "method_2981", at = @At("TAIL"))
    private void belrivik$pinAfterLoad(CallbackInfo ci) {
        ServerAddressResolver.ensurePreferredServer((class_641) (Object) this);
    }

    @Inject(method = "method_2987", at = @At("HEAD"))
    private void belrivik$pinBeforeSave(CallbackInfo ci) {
        ServerAddressResolver.ensurePreferredServer((class_641) (Object) this);
    }
}
