// Stand-in for the game's class_11228 (GuiRenderer); not served, so written here from the mixins' targets. No GPU work.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class class_11228 {
    public int frames;

    /** render */
    public void method_70890(GpuBufferSlice fog) {
        this.frames++;
    }
}
