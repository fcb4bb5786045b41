/*
 * Connects ChunkAnimator to Sodium's terrain renderer through three nested mixins. Every shader
 * source Sodium's loader returns is passed through ChunkAnimator.transformShaderSource. Section
 * add and remove events are forwarded with their section coordinates. Before a region's model
 * matrix uniforms are set, the region is handed to ChunkAnimator.updateUniforms. The targets are
 * named as strings with remap off, because Sodium's class and method names are not Minecraft
 * mappings.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ChunkAnimator;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** ChunkAnimator's joins to Sodium's terrain renderer; @Pseudo, so without Sodium the mixins are skipped. */
@Environment(EnvType.CLIENT)
public final class SodiumTerrainHook {
    /**
     * Never instantiated; the outer class only groups the mixins.
     */
    private SodiumTerrainHook() {}

    @Pseudo
    @Mixin(targets = "net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader", remap = false)
    public static class Shaders {
        /**
         * Applies to every source the loader returns, whatever the shader; ChunkAnimator's
         * transform decides what to change.
         */
        @ModifyReturnValue(method = "getShaderSource", at = @At("RETURN"))
        private static String belrivik$patchTerrainShader(String source) {
            return ChunkAnimator.transformShaderSource(source);
        }
    }

    @Pseudo
    @Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager", remap = false)
    public static class Sections {
        /**
         * At TAIL, so ChunkAnimator hears of a section only after Sodium has finished adding it.
         */
        @Inject(method = "onSectionAdded", at = @At("TAIL"))
        private void belrivik$sectionAdded(int x, int y, int z, CallbackInfo ci) {
            ChunkAnimator.markSectionAdded(x, y, z);
        }

        /**
         * Likewise at TAIL, after Sodium has finished removing the section.
         */
        @Inject(method = "onSectionRemoved", at = @At("TAIL"))
        private void belrivik$sectionRemoved(int x, int y, int z, CallbackInfo ci) {
            ChunkAnimator.markSectionRemoved(x, y, z);
        }
    }

    @Pseudo
    @Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer", remap = false)
    public static class Regions {
        /** The region's uniforms go on the bound terrain program before it is drawn. */
        @Inject(method = "setModelMatrixUniforms", at = @At("HEAD"))
        private static void belrivik$regionUniforms(ChunkShaderInterface shader, RenderRegion region, CameraTransform camera, CallbackInfo ci) {
            ChunkAnimator.updateUniforms(region);
        }
    }
}
