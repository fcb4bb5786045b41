/*
 * Changes class_922.method_4054 while HitColorModule is enabled. The overlay value from
 * method_23622 is replaced by class_4608.method_23624(partialTicks, false). The color from
 * method_62484 is replaced by the module's flash color when field_53460 is set.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import app.hud.Client;
import app.hud.HitColorModule;

import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_922.class)
public abstract class LivingRendererHitColorMixin {

    /**
     * Cached after the first successful lookup so the module manager is not searched on every
     * frame.
     */
    @Unique private static HitColorModule belrivik$module;

    /**
     * Returns null both when the module cannot be found yet and when it is disabled, so callers
     * treat null as off. The lookup is retried until the manager is available.
     */
    @Unique
    private static HitColorModule belrivik$hitColor() {
        HitColorModule module = belrivik$module;
        if (module == null) {
            if (Client.instance == null
                    || Client.instance.getModuleManager() == null) {
                return null;
            }
            module = Client.instance.getModuleManager()
                    .getModule(HitColorModule.class);
            if (module == null) {
                return null;
            }
            belrivik$module = module;
        }
        return module.isEnabled() ? module : null;
    }

    /**
     * require = 1 makes the mixin fail at load time if the method_23622 call is not found.
     */
    @Redirect(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_922;method_23622(Lnet/minecraft/class_10042;F)I"), require = 1)
    private int belrivik$dropVanillaHurtOverlay(class_10042 renderState, float partialTicks) {
        if (belrivik$hitColor() != null) {
            return class_4608.method_23624(partialTicks, false);
        }
        return class_922.method_23622(renderState, partialTicks);
    }

    /**
     * The flash color is used only when field_53460 is true. Any exception falls back to the value
     * method_62484 returned.
     */
    @ModifyExpressionValue(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_922;method_62484(Lnet/minecraft/class_10042;)I"),
            require = 1)
    private int belrivik$applyHitColor(
            int color,
            class_10042 renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera
    ) {
        try {
            if (renderState == null || !renderState.field_53460) {
                return color;
            }
            HitColorModule module = belrivik$hitColor();
            if (module == null) {
                return color;
            }
            return module.getFlashColor();
        } catch (Throwable ignored) {
            return color;
        }
    }
}
