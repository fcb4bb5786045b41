// Stand-in for the game's blaze3d CommandEncoder; not served, so written here from the mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;
import net.minecraft.class_1011;

/** Records the passes opened and copies written bytes into the target buffer. */
public class CommandEncoder {
    public static final List<RenderPass> PASSES = new ArrayList<>();

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor) {
        return createRenderPass(label, color, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor, GpuTextureView depth, OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass(label.get(), color, depth);
        if (PASSES.size() > 256) PASSES.clear();
        PASSES.add(pass);
        return pass;
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        ByteBuffer dst = slice.buffer().data.duplicate();
        dst.position((int) slice.offset());
        dst.put(data.duplicate());
    }

    /**
     * Empty here, whereas the game's encoder uploads the image region into the texture; the clear
     * below likewise leaves both textures untouched.
     */
    public void writeToTexture(GpuTexture texture, class_1011 image, int mip, int depth, int x, int y, int width, int height, int srcX, int srcY) {
    }

    public void clearColorAndDepthTextures(GpuTexture color, int argb, GpuTexture depth, double clearDepth) {
    }
}
