/*
 * Keeps the frustum the world renderer builds in its render method and hands it out through
 * IWorldRendererMixin.getFrustum. The wrapped call's result is stored and then returned unchanged,
 * so the renderer's own culling is unaffected.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IWorldRendererMixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Gives DebugShapeRenderer the world renderer's frustum through IWorldRendererMixin. */
@Mixin(class_761.class)
public abstract class WorldRendererFrustumHook implements IWorldRendererMixin {
    /**
     * Null until the first frame has been rendered; after that it holds the latest frame's
     * frustum.
     */
    @Unique
    private class_4604 belrivik$frustum;

    /** The frame's culling frustum, kept as the frame sets it up. */
    @ModifyExpressionValue(method = "method_22710",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_32133(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/class_243;)Lnet/minecraft/class_4604;"),
            require = 1)
    private class_4604 belrivik$keepFrustum(class_4604 frustum) {
        this.belrivik$frustum = frustum;
        return frustum;
    }

    @Override
    public class_4604 getFrustum() {
        // Can return null if no frame has been rendered yet.
        return this.belrivik$frustum;
    }
}
