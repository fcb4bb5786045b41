// Stand-in for the game's class_758 (the fog renderer) and its class_4596 (fog kind); not served, so written here from the mixins' targets.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class class_758 {
    /** the submersion type the camera's fog follows */
    public class_5636 method_71652(class_4184 camera) {
        return camera.method_19334();
    }

    /** the fog uniforms for a kind of fog */
    public GpuBufferSlice method_71109(class_4596 kind) {
        return null;
    }

    public enum class_4596 {
        field_60101, field_60102
    }
}
