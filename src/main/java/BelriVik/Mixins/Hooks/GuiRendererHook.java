/*
 * Flushes QuadRenderer's queued work around class_11228.method_70890. Pending quads are drawn at
 * its start and deferred quads at its end. Deferred quads are also drawn at the start when
 * method_18506 is non-null.
 */
package BelriVik.Mixins.Hooks;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import app.hud.QuadRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11228;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_11228.class)
public class GuiRendererHook {
    @Inject(method = "method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V", at = @At("HEAD"))
    private void belrivik$flushOwnBackground(GpuBufferSlice projection, CallbackInfo ci) {
        QuadRenderer.renderPending();
        // In that case renderDeferred is called at both ends of the pass, because the TAIL hook
        // calls it unconditionally.
        if (class_310.method_1551().method_18506() != null) {
            QuadRenderer.renderDeferred();
        }
    }

    @Inject(method = "method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V", at = @At("TAIL"))
    private void belrivik$flushOwnQuads(GpuBufferSlice projection, CallbackInfo ci) {
        QuadRenderer.renderDeferred();
    }
}
