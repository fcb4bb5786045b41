// Stand-in for the game's class_11278 (an orthographic projection buffer for the GUI); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;

public class class_11278 {
    private final GpuBuffer buffer;
    private final float near, far;
    private final boolean invertY;

    public class_11278(String label, float near, float far, boolean invertY) {
        this.buffer = new GpuBuffer(label, GpuBuffer.USAGE_UNIFORM, 64);
        this.near = near;
        this.far = far;
        this.invertY = invertY;
    }

    /** the projection for a size, written into the buffer */
    public GpuBufferSlice method_71092(float width, float height) {
        new Matrix4f().setOrtho(0.0F, width, this.invertY ? height : 0.0F, this.invertY ? 0.0F : height, this.near, this.far).get(0, this.buffer.data);
        return new GpuBufferSlice(this.buffer, 0, 64);
    }
}
