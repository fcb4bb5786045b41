/*
 * Adjusts two results of class_898 after they are computed. OcclusionCulling can turn the boolean
 * from method_3950 from true to false. The class_10017 returned by method_72977 is tagged with
 * OcclusionCulling.isEntityHidden when it implements CulledRenderState.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.CulledRenderState;

import app.hud.OcclusionCulling;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides entities that occlusion culling reports as not visible. */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class EntityRendererHook
{
    @Inject(method = "method_3950", at = @At("RETURN"), cancellable = true)
    private void belrivik$cullHidden(class_1297 entity, class_4604 frustum, double x, double y, double z,
                                         CallbackInfoReturnable<Boolean> callbackInfo)
    {
        // A false result stays false. Culling is asked only about entities the original already
        // accepted, so it can hide them but never reveal one.
        if (!callbackInfo.getReturnValueZ())
        {
            return;
        }

        // Only a result of exactly 1 from cullEntity hides the entity; any other value leaves the
        // true result in place.
        if (OcclusionCulling.cullEntity(entity, (class_898) (Object) this) == 1)
        {
            callbackInfo.setReturnValue(false);
        }
    }

    @Inject(method = "method_72977", at = @At("RETURN"))
    private void belrivik$markState(class_1297 entity, float g, CallbackInfoReturnable<class_10017> callbackInfo)
    {
        class_10017 state = callbackInfo.getReturnValue();
        // States that do not implement CulledRenderState are returned untouched, and a null result
        // fails the instanceof test and is skipped as well.
        if (state instanceof CulledRenderState culledState)
        {
            culledState.belrivik$setModelHidden(OcclusionCulling.isEntityHidden(entity));
        }
    }
}
