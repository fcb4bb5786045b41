// Stand-in for the game's blaze3d GpuBuffer; not served, so written here from the mod's calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** A buffer in plain memory: writes land in {@link #data}, so the mod's uploads can be read back. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    public final String label;
    public final int usage;
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(size);
    }

    public int size() { return data.capacity(); }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, size()); }
    public GpuBufferSlice slice(long offset, long length) { return new GpuBufferSlice(this, offset, length); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }
}
