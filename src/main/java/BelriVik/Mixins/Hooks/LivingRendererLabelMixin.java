/*
 * Changes class_922.method_4054 in two ways. When the render state is a CulledRenderState whose
 * model is hidden, only the base class_897 method_3936 runs and the rest of the method is
 * cancelled. It also forces the method_62483 check to false for render states that ModuleOverrides
 * excludes by field_53332.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.CulledRenderState;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import app.hud.ModuleOverrides;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_897;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingRendererLabelMixin<
        T extends class_1309,
        S extends class_10042,
        M extends class_583<? super S>> extends class_897<T, S> {

    protected LivingRendererLabelMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At("HEAD"), cancellable = true)
    private void belrivik$labelOnly(
            S renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera,
            CallbackInfo info
    ) {
        // Render states that do not implement CulledRenderState are left to the normal path.
        if (!(renderState instanceof CulledRenderState state)) {
            return;
        }
        if (!state.belrivik$modelHidden()) {
            return;
        }
        // Calls the class_897 method_3936 directly, skipping class_922's own body, so only what
        // the base renderer draws still appears.
        super.method_3936(renderState, poseStack, buffer, camera);
        info.cancel();
    }

    @ModifyExpressionValue(
            method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_922;method_62483(Lnet/minecraft/class_10042;)Z"))
    private boolean belrivik$farFeatures(
            boolean visible,
            S renderState,
            class_4587 poseStack,
            class_11659 buffer,
            class_12075 camera
    ) {
        // The result is combined with AND, so an exclusion can only turn true into false and never
        // makes a hidden entry visible.
        return visible && !ModuleOverrides.isExcluded(renderState.field_53332);
    }
}
