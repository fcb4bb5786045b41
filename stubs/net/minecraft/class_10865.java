// Stand-in for the game's class_10865 (the OpenGL GpuDevice); not served, so written here from the mod's calls. No GPU work.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class class_10865 implements GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    @Override public CommandEncoder createCommandEncoder() { return encoder; }
    @Override public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) { return new GpuBuffer(label.get(), usage, size); }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, data.remaining());
        buffer.data.put(data.duplicate()).flip();
        return buffer;
    }

    /**
     * Usage, format, depth and mips are ignored here and no GPU memory is allocated, unlike the
     * game's device, which builds the texture from them.
     */
    @Override public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depth, int mips) { return new GpuTexture(label.get(), width, height); }
    @Override public GpuTextureView createTextureView(GpuTexture texture) { return new GpuTextureView(texture); }
}
