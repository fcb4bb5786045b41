/*
 * Intercepts the first call from class_11687.method_73010 to class_918.method_62476. When
 * HeldItemRenderer finds a QuadResult for the instruction list, each instruction is drawn
 * separately: it gets its own transform from the QuadResult and is passed through
 * HeldItemRenderer.wrapQuad. Otherwise the call goes through unchanged.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.HeldItemRenderer;
import app.hud.QuadResult;

import java.util.List;

import net.minecraft.class_10444;
import net.minecraft.class_11687;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_777;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_11687.class)
public abstract class ItemRendererQuadsHook {
    @WrapOperation(
            method = "method_73010",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_918;method_62476(Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;II[ILjava/util/List;Lnet/minecraft/class_1921;Lnet/minecraft/class_10444$class_10445;)V",
                    ordinal = 0
            ),
            require = 1
    )
    private void belrivik$hands3DQuads(class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, int[] tints, List<class_777> instructions, class_1921 targetLayer, class_10444.class_10445 dynamicData, Operation<Void> original) {
        QuadResult transform = HeldItemRenderer.findQuadResult(instructions);
        // A null result means this list has no per-quad transform, so the original batch call runs
        // once with the full list.
        if (transform == null) {
            original.call(mode, matrices, vertexConsumers, light, overlay, tints, instructions, targetLayer, dynamicData);
            return;
        }

        // A list of 3 instructions yields 3 separate original calls, each applying transform index
        // i. The method_22903/method_22909 pair around each call keeps one quad's transform from
        // carrying into the next.
        for (int i = 0; i < instructions.size(); i++) {
            matrices.method_22903();
            transform.applyQuadTransform(i, matrices);
            original.call(mode, matrices, vertexConsumers, light, overlay, tints, HeldItemRenderer.wrapQuad(instructions.get(i)), targetLayer, dynamicData);
            matrices.method_22909();
        }
    }
}
