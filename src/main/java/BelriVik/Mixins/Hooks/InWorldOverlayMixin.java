/*
 * Cancels three in-world screen overlays at their start whenever NoRenderModule reports the
 * matching option hidden, with each hook checking its own option independently. The handlers are
 * static because their target methods are static, and the class is marked to load on the client
 * only.
 */
package BelriVik.Mixins.Hooks;

import app.hud.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public class InWorldOverlayMixin {
    /**
     * Cancelling at HEAD skips the entire draw. require = 1 makes mixin application fail if the
     * target method cannot be found, instead of silently leaving the overlay in place.
     */
    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true, require = 1)
    private static void belrivik$fire(final class_4587 matrices,
                                          final class_4597 vertexConsumers,
                                          final class_1058 sprite,
                                          final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Огонь на экране")) {
            ci.cancel();
        }
    }

    @Inject(method = "method_23068", at = @At("HEAD"), cancellable = true, require = 1)
    private static void belrivik$wall(final class_1058 sprite,
                                          final class_4587 matrices,
                                          final class_4597 vertexConsumers,
                                          final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Блок в глазах")) {
            ci.cancel();
        }
    }

    @Inject(method = "method_23069", at = @At("HEAD"), cancellable = true, require = 1)
    private static void belrivik$water(final class_310 client,
                                           final class_4587 matrices,
                                           final class_4597 vertexConsumers,
                                           final CallbackInfo ci) {
        if (NoRenderModule.shouldHide("Вода на экране")) {
            ci.cancel();
        }
    }
}
