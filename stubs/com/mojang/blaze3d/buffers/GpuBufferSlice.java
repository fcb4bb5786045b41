// Stand-in for the game's blaze3d GpuBufferSlice; not served, so written here from the mod's calls.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
