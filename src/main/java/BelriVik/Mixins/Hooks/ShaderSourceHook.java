/*
 * Lets ShaderSources supply shader source text for a given id and type before the vanilla lookup.
 * A non-null result becomes the return value and cancels vanilla loading; a null result falls
 * through to the normal source.
 */
package BelriVik.Mixins.Hooks;

import com.mojang.blaze3d.shaders.ShaderType;

import app.hud.ShaderSources;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10151;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_10151.class_10170.class)
public class ShaderSourceHook {

    @Inject(method = "method_68498", at = @At("HEAD"), cancellable = true)
    private void belrivik$provideEmbeddedSource(class_2960 id, ShaderType type,
                                                    CallbackInfoReturnable<String> cir) {
        String source = ShaderSources.embeddedSource(id, type);
        if (source != null) {
            cir.setReturnValue(source);
        }
    }
}
