/*
 * Cancels method_2941 of class_638 whenever ModuleOverrides.isControllerReady() returns true, so
 * its centerX, centerZ and radius arguments are ignored; when it returns false, the original runs
 * unchanged.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ModuleOverrides;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldHook
{
    @Inject(method = "method_2941", at = @At("HEAD"), cancellable = true)
    private void belrivik$skipAmbientDisplayTicks(int centerX, int centerZ, int radius, CallbackInfo callbackInfo)
    {
        if (ModuleOverrides.isControllerReady())
        {
            callbackInfo.cancel();
        }
    }
}
