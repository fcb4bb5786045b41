// Stand-in for the game's class_11285 (the per-draw dynamic uniforms of RenderSystem); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public class class_11285 {
    public GpuBufferSlice method_71106(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset, Matrix4fc textureMatrix) {
        GpuBuffer buffer = new GpuBuffer("dynamic transforms", GpuBuffer.USAGE_UNIFORM, 160);
        modelView.get(0, buffer.data);
        colorModulator.get(64, buffer.data);
        modelOffset.get(80, buffer.data);
        textureMatrix.get(96, buffer.data);
        return buffer.slice();
    }
}
