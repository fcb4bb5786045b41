// Stand-in for the game's blaze3d GpuDevice; not served, so written here from the mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public interface GpuDevice {
    CommandEncoder createCommandEncoder();
    GpuBuffer createBuffer(Supplier<String> label, int usage, int size);
    default GpuBuffer createBuffer(Supplier<String> label, int usage, long size) { return createBuffer(label, usage, (int) size); }
    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);
    GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height, int depth, int mips);
    GpuTextureView createTextureView(GpuTexture texture);
}
