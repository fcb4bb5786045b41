/*
 * Turns the camera to the yaw and pitch saved by FreeLookModule while free look is active. It does
 * this by calling the camera's own rotation setter once more, right after that setter's second
 * call in the camera update, so the player's rotation applied just before is overwritten.
 */
package BelriVik.Mixins.Hooks;

import app.hud.FreeLookModule;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraFreeLookHook {
    /**
     * The camera's rotation setter, taking yaw and then pitch, called through the shadow so the
     * saved angles go through the same path as the player's.
     */
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /** While free look is active the camera turns to the saved view instead of the player's rotation. */
    @Inject(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19325(FF)V", ordinal = 1, shift = At.Shift.AFTER), require = 1)
    private void mv$freeLookRotation(CallbackInfo ci) {
        if (FreeLookModule.isActive()) {
            method_19325(FreeLookModule.getSavedYaw(), FreeLookModule.getSavedPitch());
        }
    }
}
