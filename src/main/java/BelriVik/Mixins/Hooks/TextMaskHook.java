/*
 * Replaces the first argument of class_5492's method_30943 at its head with
 * StyledTextEditor.formatText(text), so every text passed to that method is rewritten before the
 * vanilla code handles it.
 */
package BelriVik.Mixins.Hooks;

import app.hud.StyledTextEditor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5348;
import net.minecraft.class_5492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_5492.class)
public class TextMaskHook {

    @ModifyVariable(method = "method_30943(Lnet/minecraft/class_5348;Lit/unimi/dsi/fastutil/ints/Int2IntFunction;Ljava/util/function/UnaryOperator;)Lnet/minecraft/class_5492;",
                    at = @At("HEAD"), argsOnly = true, index = 0)
    private static class_5348 belrivik$maskWholeText(class_5348 text) {
        return StyledTextEditor.formatText(text);
    }
}
