/*
 * Cancels method_17161 of class_979 at its head when the render state is a class_10055 for which
 * CosmeticAnimations.hasWings returns true. In that case none of the original method runs.
 */
package BelriVik.Mixins.Hooks;

import app.hud.CosmeticAnimations;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10034;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the elytra model for states that show cosmetic wings instead. */
@Environment(EnvType.CLIENT)
@Mixin(class_979.class)
public class ElytraFeatureRendererHook
{
    @Inject(method = "method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V", at = @At("HEAD"), cancellable = true)
    private void belrivik$hideUnderWings(class_4587 matrices, class_11659 queue, int light,
                                             class_10034 state, float limbDistance, float limbAngle,
                                             CallbackInfo callbackInfo)
    {
        // States of any other class_10034 subtype are never cancelled. The matrices, queue, light
        // and limb arguments play no part in the decision.
        if (state instanceof class_10055 elytraState && CosmeticAnimations.hasWings(elytraState))
        {
            callbackInfo.cancel();
        }
    }
}
