/*
 * Draws a full-screen animated ray effect through a custom pipeline. render packs screen size,
 * clamped alpha, a time value, speed, scale, rotation and two colours into a 64-byte native
 * buffer. drawPass uploads that buffer into a reusable GPU uniform buffer and draws six vertices
 * into the main render target. A 4-byte dummy vertex buffer is also bound. The native and GPU
 * buffers are created on the first visible render and freed only by release. The next render after
 * release recreates them.
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

public final class MenuRaysRenderer {
    private static final class_2960 MENU_RAYS_LOCATION = class_2960.method_60655((String)"client", (String)"pipeline/menu_rays");
    private static final class_2960 VERTEX_SHADER = class_2960.method_60655((String)"client", (String)"core/menu_rays");
    private static final class_2960 FRAGMENT_SHADER = class_2960.method_60655((String)"client", (String)"core/menu_rays");
    private static final Vector3f TEXT_TRANSLATION = new Vector3f(0.0f, 0.0f, 0.0f);
    private static final Matrix4f IDENTITY_MATRIX = new Matrix4f();
    private static final Vector4f COLOR_MODULATOR = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Size of what render writes: 8 parameter floats plus two colours of 4 floats each, 16 floats
     * × 4 bytes = 64.
     */
    private static final int UNIFORM_DATA_SIZE = 64;
    /**
     * Built once at class load: translucent blending with no depth test, no depth write and no
     * culling, so the rays are composited over the target regardless of depth, and the uniform
     * block is named MenuRaysData.
     */
    private static final RenderPipeline MENU_RAYS_PIPELINE = class_10799.method_67887(RenderPipeline.builder((RenderPipeline.Snippet[])new RenderPipeline.Snippet[]{class_10799.field_60125}).withLocation(MENU_RAYS_LOCATION).withVertexShader(VERTEX_SHADER).withFragmentShader(FRAGMENT_SHADER).withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379).withUniform("MenuRaysData", class_10789.field_60031).withBlend(BlendFunction.TRANSLUCENT).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withCull(false).build());
    private GpuBuffer dummyVertexBuffer;
    private GpuBuffer uniformBuffer;
    private ByteBuffer uniformData;
    private boolean dummyInitialized;

    /**
     * Every step is null-guarded, so calling it twice is harmless. Resetting dummyInitialized lets
     * ensureDummyBuffer allocate again on the next render.
     */
    public final void release() {
        if (this.uniformBuffer != null) {
            this.uniformBuffer.close();
            this.uniformBuffer = null;
        }
        if (this.dummyVertexBuffer != null) {
            this.dummyVertexBuffer.close();
            this.dummyVertexBuffer = null;
        }
        if (this.uniformData != null) {
            MemoryUtil.memFree(this.uniformData);
            this.uniformData = null;
        }
        this.dummyInitialized = false;
    }

    private void ensureDummyBuffer() {
        if (this.dummyInitialized) {
            return;
        }
        // memAlloc memory lives outside the garbage collector, so uniformData is freed only
        // through release.
        this.uniformData = MemoryUtil.memAlloc((int)UNIFORM_DATA_SIZE);
        ByteBuffer dummyBuffer = MemoryUtil.memAlloc((int)4);
        dummyBuffer.putInt(0);
        dummyBuffer.flip();
        this.dummyVertexBuffer = RenderSystem.getDevice().createBuffer(() -> "client:menu_rays_dummy_vertex", 32, dummyBuffer);
        MemoryUtil.memFree(dummyBuffer);
        this.dummyInitialized = true;
    }

    public final void render(float alpha, int color1, int color2, float speed, float scale, float rotate) {
        // Near-zero alpha returns before any allocation or pipeline setup.
        if (alpha <= 0.01f) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // drawPass reads the colour and depth attachments of this target, so there is nothing to
        // draw into without it.
        if (mc.method_1522() == null) {
            return;
        }
        this.ensureDummyBuffer();
        RenderPipelines.init();
        int screenWidth = mc.method_22683().method_4489();
        int screenHeight = mc.method_22683().method_4506();
        // clear rewinds to position 0 so each frame overwrites the same 64 bytes. The flip at the
        // end sets the limit to 64, which drawPass reads as remaining().
        this.uniformData.clear();
        this.uniformData.putFloat((float)screenWidth);
        this.uniformData.putFloat((float)screenHeight);
        this.uniformData.putFloat(0.0f);
        // Clamped to 0..1, for example alpha 1.4 is written as 1.0.
        this.uniformData.putFloat(Math.max(0.0f, Math.min(1.0f, alpha)));
        // Milliseconds modulo 100000, divided by 1000, give seconds in [0, 100) that wrap every
        // 100 s. For example, 1234567 ms becomes 34567, which is written as 34.567.
        this.uniformData.putFloat((float)(System.currentTimeMillis() % 100000L) / 1000.0f);
        this.uniformData.putFloat(speed);
        this.uniformData.putFloat(scale);
        this.uniformData.putFloat(rotate);
        this.putColor(color1);
        this.putColor(color2);
        this.uniformData.flip();
        this.drawPass(mc);
    }

    private void drawPass(class_310 mc) {
        int requiredSize = this.uniformData.remaining();
        // The buffer is kept across frames and replaced only when smaller than the data. With a
        // fixed 64 bytes, that happens on the first draw after creation or release. The old buffer
        // is closed before the new one is created.
        if (this.uniformBuffer == null || this.uniformBuffer.size() < (long)requiredSize) {
            if (this.uniformBuffer != null) {
                this.uniformBuffer.close();
            }
            this.uniformBuffer = RenderSystem.getDevice().createBuffer(() -> "client:menu_rays_uniform", 136, requiredSize);
        }
        CommandEncoder commandEncoder = RenderSystem.getDevice().createCommandEncoder();
        commandEncoder.writeToBuffer(this.uniformBuffer.slice(), this.uniformData);
        // Transform slice from the current model-view matrix with a white colour modulator, zero
        // translation and an identity matrix.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().method_71106(RenderSystem.getModelViewMatrix(), COLOR_MODULATOR, TEXT_TRANSLATION, IDENTITY_MATRIX);
        // try-with-resources closes the pass after the draw, and the empty OptionalInt and
        // OptionalDouble pass no clear values for the attachments.
        try (RenderPass pass = commandEncoder.createRenderPass(() -> "client:menu_rays_pass", mc.method_1522().method_71639(), OptionalInt.empty(), mc.method_1522().method_71640(), OptionalDouble.empty());){
            pass.setPipeline(MENU_RAYS_PIPELINE);
            pass.setVertexBuffer(0, this.dummyVertexBuffer);
            RenderSystem.bindDefaultUniforms((RenderPass)pass);
            pass.setUniform("DynamicTransforms", dynamicTransforms);
            pass.setUniform("MenuRaysData", this.uniformBuffer);
            pass.draw(0, 6);
        }
    }

    /**
     * Unpacks an ARGB int but writes red, green, blue, then alpha, each scaled to 0..1. For
     * example, 0x80FF0000 gives 1.0, 0.0, 0.0, 0.502.
     */
    private void putColor(int color) {
        this.uniformData.putFloat((float)(color >> 16 & 0xFF) / 255.0f);
        this.uniformData.putFloat((float)(color >> 8 & 0xFF) / 255.0f);
        this.uniformData.putFloat((float)(color & 0xFF) / 255.0f);
        this.uniformData.putFloat((float)(color >> 24 & 0xFF) / 255.0f);
    }
}
