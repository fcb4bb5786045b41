// Stand-in for the game's class_758 (the fog renderer) and its class_4596 (fog kind); not served, so written here from the mixins' targets.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import org.joml.Vector4f;

public class class_758 {
    private final ByteBuffer fogBuffer = ByteBuffer.allocate(48);
    /** Stand-in: what the last frame wrote to the fog buffer: the fog colour (alpha is its strength), where the fog starts and where it is whole. */
    public final Vector4f color = new Vector4f();
    public float start, end;

    /** the submersion type the camera's fog follows */
    public class_5636 method_71652(class_4184 camera) {
        return camera.method_19334();
    }

    /** applyFog: works out the frame's fog from the view distance and writes it to the fog buffer; returns the fog colour */
    public Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 tickCounter, float skyDarkness, class_638 world) {
        Vector4f color = new Vector4f(0x78 / 255.0F, 0xA7 / 255.0F, 1.0F, 1.0F);
        float far = viewDistance * 16;
        float edge = class_3532.method_15363(far / 10.0F, 4.0F, 64.0F);
        this.method_71110(this.fogBuffer, 0, color, far - edge, far, far - edge, far, far, far);
        return color;
    }

    /** writes the fog uniforms */
    private void method_71110(ByteBuffer buffer, int offset, Vector4f color, float environmentalStart, float environmentalEnd, float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
        color.get(offset, buffer);
        buffer.putFloat(offset + 16, environmentalStart).putFloat(offset + 20, environmentalEnd).putFloat(offset + 24, renderDistanceStart)
                .putFloat(offset + 28, renderDistanceEnd).putFloat(offset + 32, skyEnd).putFloat(offset + 36, cloudEnd);
        this.color.set(color);
        this.start = environmentalStart;
        this.end = environmentalEnd;
    }

    /** the fog uniforms for a kind of fog */
    public GpuBufferSlice method_71109(class_4596 kind) {
        return null;
    }

    public enum class_4596 {
        field_60101, field_60102
    }
}
