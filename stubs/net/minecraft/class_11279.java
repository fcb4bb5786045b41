// Stand-in for the game's class_11279 (a projection matrix buffer); not served, so written here from GameRendererHooks' target.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class class_11279 {
    public float lastFov;

    /** the projection for a size and field of view */
    public GpuBufferSlice method_71095(int width, int height, float fovY) {
        this.lastFov = fovY;
        return null;
    }
}
