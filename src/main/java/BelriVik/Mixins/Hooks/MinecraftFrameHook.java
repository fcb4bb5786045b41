/*
 * Calls FrameTimer.onFrame at the start of each class_310.method_1523 invocation, whatever its
 * boolean argument, giving one callback per call.
 */
package BelriVik.Mixins.Hooks;

import app.hud.FrameTimer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftFrameHook {
    @Inject(method = "method_1523(Z)V", at = @At("HEAD"))
    private void mv$frameBoundary(boolean tick, CallbackInfo ci) {
        FrameTimer.onFrame();
    }
}
