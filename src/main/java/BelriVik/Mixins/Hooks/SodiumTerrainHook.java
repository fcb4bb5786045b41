package BelriVik.Mixins.Hooks;

import app.hud.ChunkAnimator;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** ChunkAnimator's joins to Sodium's terrain renderer; @Pseudo, so without Sodium the mixin is skipped. */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer", remap = false)
public abstract class SodiumTerrainHook {

    @ModifyReturnValue(method = "terrainShaderSource", at = @At("RETURN"))
    private static String belrivik$patchTerrainShader(String source) {
        return ChunkAnimator.transformShaderSource(source);
    }

    @Inject(method = "buildSection", at = @At("TAIL"))
    private void belrivik$sectionBuilt(RenderRegion region, int x, int y, int z, CallbackInfo ci) {
        ChunkAnimator.markSectionAdded(x, y, z);
    }

    @Inject(method = "removeSection", at = @At("TAIL"))
    private void belrivik$sectionRemoved(RenderRegion region, int x, int y, int z, CallbackInfo ci) {
        ChunkAnimator.markSectionRemoved(x, y, z);
    }

    /** The region's uniforms go on the bound terrain program before it is drawn. */
    @Inject(method = "drawRegion", at = @At("HEAD"))
    private void belrivik$regionUniforms(RenderRegion region, CallbackInfo ci) {
        ChunkAnimator.updateUniforms(region);
    }
}
