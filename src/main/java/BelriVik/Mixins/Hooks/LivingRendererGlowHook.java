/*
 * Draws a second, glowing copy of each living entity's model. Every model submit in the living
 * renderer's render method is wrapped, and the ordinary submit always runs first. Only when
 * BodyGlowModule exists and is enabled, RenderSuppressor reports active and no shader pack is
 * loaded is the same submit repeated. The repeat passes the glow layer that BodyGlowPipelines
 * derives from the original layer, with every other argument unchanged.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.BodyGlowModule;
import app.hud.BodyGlowPipelines;
import app.hud.Client;
import app.hud.ModCompat;
import app.hud.RenderSuppressor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingRendererGlowHook {

    /**
     * The entity's own model is submitted a second time through the body glow layer of its layer,
     * under the same rules as the cosmetics in PlayerItemsLayer: interactive renders without a
     * shader pack, mode 2 taking the variant passed as true.
     */
    @WrapOperation(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11659;method_73490(Lnet/minecraft/class_3879;Ljava/lang/Object;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IIILnet/minecraft/class_1058;ILnet/minecraft/class_11683$class_11792;)V"),
            require = 1)
    private void belrivik$bodyGlow(class_11659 queue, class_3879 model, Object state, class_4587 matrices, class_1921 layer, int light, int overlay, int color, class_1058 sprite, int outlineColor, class_11683.class_11792 crumbling, Operation<Void> original) {
        // The normal draw comes before every check, so the model still appears when the client or
        // its module manager is not yet there.
        original.call(queue, model, state, matrices, layer, light, overlay, color, sprite, outlineColor, crumbling);
        BodyGlowModule glow = Client.instance == null || Client.instance.getModuleManager() == null ? null : Client.instance.getModuleManager().getModule(BodyGlowModule.class);
        // Any failed condition returns here and leaves just the ordinary submit.
        if (glow == null || !glow.isEnabled() || !RenderSuppressor.isActive() || ModCompat.isShaderPackInUse()) return;
        int mode = glow.getGlowMode(state);
        // Mode 0 or a null source layer gives no glow layer, and getGlowLayer may itself return
        // null; either way the second draw is skipped.
        class_1921 glowLayer = mode == 0 || layer == null ? null : BodyGlowPipelines.getGlowLayer(layer, mode == 2);
        if (glowLayer != null) {
            // copyDepth runs right before the second submit, once for each model that gets a glow
            // layer.
            BodyGlowPipelines.copyDepth();
            original.call(queue, model, state, matrices, glowLayer, light, overlay, color, sprite, outlineColor, crumbling);
        }
    }
}
