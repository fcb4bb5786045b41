// Stand-in for the game's class_11280 (a ring of uniform blocks written once per frame); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;

public class class_11280<T extends class_11280.class_11281> {
    private final String label;
    private final int blockSize;

    public class_11280(String label, int blockSize, int capacity) {
        this.label = label;
        this.blockSize = blockSize;
    }

    /** Starts a new frame. */
    public void method_71100() {
    }

    /** Writes one block and returns where it lies. */
    public GpuBufferSlice method_71102(T value) {
        GpuBuffer buffer = new GpuBuffer(label, GpuBuffer.USAGE_UNIFORM, blockSize);
        value.method_71104(buffer.data.duplicate());
        return buffer.slice();
    }

    /** A value that writes itself as one std140 block. */
    public interface class_11281 {
        void method_71104(ByteBuffer buffer);
    }
}
