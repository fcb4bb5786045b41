/*
 * On the client, stops class_702.method_3056 from spawning four particle types. When the effect's
 * type matches one of the listed class_2398 fields, the method returns null before its body runs;
 * every other effect spawns normally.
 */
package BelriVik.Mixins.Hooks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_702.class)
public abstract class ParticleManagerHitParticlesHook {
    @Inject(
            method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void belrivik$dropHitParticles(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<class_703> cir) {
        // A null effect is left to the original method.
        if (effect == null) return;
        class_2396<?> type = effect.method_10295();
        if (type == class_2398.field_11205
                || type == class_2398.field_11208
                || type == class_2398.field_11227
                || type == class_2398.field_11209) {
            // Setting the return value at HEAD cancels the method, so the caller receives null and
            // no particle is created.
            cir.setReturnValue(null);
        }
    }
}
