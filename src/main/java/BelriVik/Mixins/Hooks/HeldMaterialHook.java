/*
 * Routes the class_1921 argument of three class_11788 methods through HandShaders.heldRenderType
 * at entry, so each method continues with the returned value.
 */
package BelriVik.Mixins.Hooks;

import app.hud.HandShaders;

import net.minecraft.class_11788;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_11788.class)
public class HeldMaterialHook {
    /**
     * require = 1 fails mixin application unless at least one target is matched.
     */
    @ModifyVariable(method = {
            "method_73480", "method_73490", "method_73494"
    }, at = @At("HEAD"), argsOnly = true, require = 1)
    private class_1921 belrivik$heldMaterial(class_1921 material) {
        return HandShaders.heldRenderType(material);
    }
}
