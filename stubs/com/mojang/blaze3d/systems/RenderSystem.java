// Stand-in for the game's blaze3d RenderSystem; not served, so written here from the mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.class_10366;
import net.minecraft.class_10865;
import net.minecraft.class_11285;
import net.minecraft.class_12138;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final class_10865 DEVICE = new class_10865();
    private static final class_12138 SAMPLERS = new class_12138();
    private static final class_11285 DYNAMIC_UNIFORMS = new class_11285();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Thread renderThread = Thread.currentThread();
    public static int scissorX = -1, scissorY, scissorWidth, scissorHeight;

    private RenderSystem() {
    }

    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void assertOnRenderThread() { if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread"); }
    public static GpuDevice getDevice() { return DEVICE; }
    public static class_12138 getSamplerCache() { return SAMPLERS; }
    public static class_11285 getDynamicUniforms() { return DYNAMIC_UNIFORMS; }
    /**
     * Binds nothing in this stub, unlike the game, which sets its default uniforms on the pass.
     */
    public static void bindDefaultUniforms(RenderPass pass) { }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }
    public static class_10366 getProjectionType() { return class_10366.field_54953; }
    /**
     * Ignores the mode here, unlike the game, which picks a shared index buffer by mode.
     */
    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) { return new class_5590(); }
    public static void enableScissorForRenderTypeDraws(int x, int y, int width, int height) { scissorX = x; scissorY = y; scissorWidth = width; scissorHeight = height; }
    public static void disableScissorForRenderTypeDraws() { scissorX = -1; }

    /** The shared sequential index buffer. */
    public static final class class_5590 {
        public GpuBuffer method_68274(int indexCount) { return DEVICE.createBuffer(() -> "sequential indices", GpuBuffer.USAGE_INDEX, Math.max(4, indexCount * 4)); }
        public VertexFormat.class_5595 method_31924() { return VertexFormat.class_5595.field_27373; }
    }
}
