/*
 * Draws a fullscreen quad with a custom sky shader into the main render target, passing inverse
 * projection and view matrices, an accumulated time value and theme colours through one uniform
 * block. Rendering is split across two calls per frame: consumeRendered evaluates canRender and
 * arms shouldRender, then update runs renderSky once and records whether it drew. The quad buffer
 * and uniform buffer are created lazily and kept in static fields. Two pipelines differ only in
 * depth testing, and renderSky picks one each frame depending on whether the main target has a
 * usable depth attachment.
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_11280;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Renders the theme-tinted fullscreen sky backdrop.
 *
 * <p>Per frame:
 * <ol>
 *   <li>{@link #consumeRendered()} - reports whether the sky was rendered and decides whether it should be
 *       rendered next</li>
 *   <li>{@link #update()} - renders the sky if the previous step decided so</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class SkyRenderer {

    /**
     * The layout must match the write order in SkyUniforms.method_71104. Under std140 a mat4 takes
     * 64 bytes and a vec4 takes 16, so two matrices plus eight vectors give 2*64 + 8*16 = 256
     * bytes.
     */
    private static final int UNIFORM_SIZE = new Std140SizeCalculator()
            .putMat4f()  // inverseProjection
            .putMat4f()  // inverseView
            .putVec4()   // overlay color + overlay alpha
            .putVec4()   // shade color 1
            .putVec4()   // shade color 2
            .putVec4()   // shade color 3
            .putVec4()   // shade color 4
            .putVec4()   // shade color 5
            .putVec4()   // game time, overlay start, overlay end, unit value
            .putVec4()   // time offset + padding
            .get();
    /**
     * Both pipelines disable blending and depth writes; this one tests against existing depth with
     * LEQUAL.
     */
    private static final RenderPipeline pipeline = createPipeline("pipeline/sky", DepthTestFunction.LEQUAL_DEPTH_TEST);
    private static final RenderPipeline pipelineNoDepth = createPipeline("pipeline/sky_no_depth", DepthTestFunction.NO_DEPTH_TEST);
    private static final FrameTimeAccumulator skyTimer = new FrameTimeAccumulator();
    private static final InverseMatrixCache projectionMath = new InverseMatrixCache();
    /**
     * A single instance is reused every frame, and SkyUniforms holds a reference to it rather than
     * a copy of its values.
     */
    private static final Matrix4f inverseModelView = new Matrix4f();
    /**
     * Rebuilt by getQuadBuffer whenever it is null or has been closed.
     */
    private static @Nullable GpuBuffer quadBuffer;
    private static @Nullable class_11280<SkyUniforms> uniformBuffer;

    /**
     * Result of the last renderSky call; consumeRendered reads it and then clears it.
     */
    private static boolean rendered;
    /**
     * Set by consumeRendered and cleared by update, so each consumeRendered allows at most one
     * render.
     */
    private static boolean shouldRender;

    /** Field-of-view override for the sky projection. NaN = use the FOV option. */
    private static float timeOverride = Float.NaN;

    private SkyRenderer() {}

    /**
     * Built on the first renderSky call rather than when the class loads.
     */
    private static class_11280<SkyUniforms> getUniformBuffer() {
        if (uniformBuffer == null) {
            uniformBuffer = new class_11280<>("BelriVik sky UBO", UNIFORM_SIZE, 2);
        }
        return uniformBuffer;
    }

    /**
     * Returns false without drawing under the same conditions canRender checks. The checks are
     * repeated because the state can change between consumeRendered and update.
     */
    private static boolean renderSky() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return false;
        if (mc.field_1773 == null) return false;
        if (ModCompat.isShaderPackInUse()) return false;
        if (ModCompat.isRenderingShadowPass()) return false;

        Ambience skyModule = findSkyModule();
        if (skyModule == null || !skyModule.isCustomSkyActive()) return false;

        skyModule.applySkySettings();

        // A non-NaN timeOverride replaces the value read from the options and is passed to
        // method_22973 to build the projection.
        float partialTick = Float.isNaN(timeOverride) ? mc.field_1690.method_41808().method_41753() : timeOverride;
        Matrix4f projection = mc.field_1773.method_22973(partialTick);

        GpuDevice device = RenderSystem.getDevice();
        CommandEncoder encoder = device.createCommandEncoder();

        class_11280<SkyUniforms> uniformBuffer = getUniformBuffer();
        uniformBuffer.method_71100();

        // Only the matrices and the time are captured here. The colours are read from ThemeColors
        // when method_71104 writes the block, and the time is scaled by
        // ThemeColors.saturationScale.
        GpuBufferSlice uniforms = uniformBuffer.method_71102(
                new SkyUniforms(
                        projectionMath.getCachedInverse(projection),
                        inverseModelView.set(RenderSystem.getModelViewMatrix()).invert(),
                        (float) skyTimer.accumulateNow(app.hud.ThemeColors.saturationScale)));
        GpuBuffer quad = getQuadBuffer(device, encoder);

        RenderSystem.class_5590 sequentialIndexing =
                RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
        // Six indices cover the four quad vertices, which matches the index count passed to
        // drawIndexed.
        GpuBuffer indexBuffer = sequentialIndexing.method_68274(6);

        class_276 mainTarget = mc.method_1522();
        // Depth is used only when the target's field_1478 flag is set and a depth attachment
        // exists; otherwise the no-depth pipeline is bound.
        boolean useDepth = mainTarget.field_1478 && mainTarget.method_71640() != null;

        // Empty optionals mean neither colour nor depth is cleared, so the sky draws over whatever
        // the target already holds.
        try (RenderPass pass = encoder.createRenderPass(() ->
                        "BelriVik sky",
                        mainTarget.method_71639(),
                        OptionalInt.empty(),
                        useDepth ? mainTarget.method_71640() : null,
                        OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            // The name must match the uniform declared in createPipeline, or the shader receives
            // no data.
            pass.setUniform("MvSky", uniforms);
            pass.setPipeline(useDepth ? pipeline : pipelineNoDepth);
            pass.setVertexBuffer(0, quad);
            pass.setIndexBuffer(indexBuffer, sequentialIndexing.method_31924());
            // One instance, six indices, starting from index 0 and vertex 0.
            pass.drawIndexed(0, 0, 6, 1);
        }
        return true;
    }

    private static @Nullable Ambience findSkyModule() {
        if (Client.instance == null) return null;
        if (Client.instance.getModuleManager() == null) return null;
        return Client.instance.getModuleManager().getModule(Ambience.class);
    }

    /** Override the field of view used for the sky projection. Pass {@link Float#NaN} to disable. */
    public static void setWorldFov(float time) {
        timeOverride = time;
    }

    private static GpuBuffer getQuadBuffer(GpuDevice device, CommandEncoder encoder) {
        if (quadBuffer != null && !quadBuffer.isClosed()) return quadBuffer;

        // The size comes from the vertex format; each vertex below writes three floats.
        int quadSize = class_290.field_1592.getVertexSize() * 4;

        ByteBuffer vertices = ByteBuffer.allocateDirect(quadSize).order(ByteOrder.nativeOrder());
        // The corners (-1,-1), (1,-1), (1,1) and (-1,1), each with z 1, span the whole -1..1
        // range. Culling is off, so their winding order does not matter.
        vertices.putFloat(-1.0f).putFloat(-1.0f).putFloat(1.0f);
        vertices.putFloat(1.0f).putFloat(-1.0f).putFloat(1.0f);
        vertices.putFloat(1.0f).putFloat(1.0f).putFloat(1.0f);
        vertices.putFloat(-1.0f).putFloat(1.0f).putFloat(1.0f);
        // Flipping sets the limit to the bytes written and the position to 0, so writeToBuffer
        // copies exactly the quad.
        vertices.flip();

        // USAGE_COPY_DST is required for the writeToBuffer upload that follows.
        GpuBuffer buffer = device.createBuffer(
                () -> "BelriVik sky quad",
                GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                quadSize);

        encoder.writeToBuffer(buffer.slice(0, quadSize), vertices);
        quadBuffer = buffer;
        return buffer;
    }

    private static boolean canRender() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return false;
        if (mc.field_1773 == null) return false;
        if (ModCompat.isShaderPackInUse()) return false;
        if (ModCompat.isRenderingShadowPass()) return false;

        Ambience skyModule = findSkyModule();
        return skyModule != null && skyModule.isCustomSkyActive();
    }

    /**
     * Both variants share the core/sky shaders and the MvSky uniform. With no blending the quad
     * overwrites colour, and with no depth writes later geometry still draws in front of it.
     */
    private static RenderPipeline createPipeline(String id, DepthTestFunction depthTest) {
        return RenderPipeline.builder()
                .withLocation(class_2960.method_60655("belrivik", id))
                .withVertexShader(class_2960.method_60655("belrivik", "core/sky"))
                .withFragmentShader(class_2960.method_60655("belrivik", "core/sky"))
                .withUniform("MvSky", class_10789.field_60031)
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                .withoutBlend()
                .withDepthTestFunction(depthTest)
                .withDepthWrite(false)
                .withCull(false)
                .build();
    }

    /** Does nothing; calling it loads the class and builds its pipelines. */
    public static void init() {}

    /**
     * Renders the sky if the last {@link #consumeRendered()} call found that it can be rendered.
     */
    public static void update() {
        // Without a prior consumeRendered that found rendering possible, this returns without
        // touching rendered.
        if (!shouldRender) return;
        shouldRender = false;
        rendered = renderSky();
    }

    /**
     * Returns {@code true} when the sky was rendered since the last call and can still be rendered. Also decides
     * whether the next {@link #update()} renders the sky.
     */
    public static boolean consumeRendered() {
        boolean wasRendered = rendered;
        rendered = false;
        // Recomputed on every call, so a world unloading or a shader pack turning on stops the
        // very next update.
        shouldRender = canRender();
        // Example: if the last update drew (rendered true) and canRender is still true, this
        // returns true. If canRender is now false, it returns false even though the sky was drawn.
        return shouldRender && wasRendered;
    }

    /** Uniform data for the sky shader. */
    private record SkyUniforms(
            Matrix4f inverseProjection,
            Matrix4f inverseView,
            float gameTime
    ) implements class_11280.class_11281 {
        @Override
        public void method_71104(ByteBuffer buffer) {
            // The write order must follow UNIFORM_SIZE exactly: two matrices, the overlay, five
            // shades, then the two packed vectors.
            Std140Builder builder = Std140Builder.intoBuffer(buffer)
                    .putMat4f(inverseProjection)
                    .putMat4f(inverseView)
                    .putVec4(app.hud.ThemeColors.overlayRgb[0], app.hud.ThemeColors.overlayRgb[1], app.hud.ThemeColors.overlayRgb[2], app.hud.ThemeColors.overlayAlpha);
            putColor(builder, app.hud.ThemeColors.darkShade);
            putColor(builder, app.hud.ThemeColors.secondaryShade);
            putColor(builder, app.hud.ThemeColors.accentColor);
            putColor(builder, app.hud.ThemeColors.baseTint);
            putColor(builder, app.hud.ThemeColors.highlightShade);
            builder.putVec4(gameTime, app.hud.ThemeColors.overlayStart, app.hud.ThemeColors.overlayEnd, app.hud.ThemeColors.unitValue);
            // Three zeros pad the final vec4 so the block fills the full size.
            builder.putVec4(app.hud.ThemeColors.timeOffset, 0f, 0f, 0f);
        }

        public Matrix4f inverseProjection() { return inverseProjection; }
        public Matrix4f inverseView() { return inverseView; }
        public float gameTime() { return gameTime; }

        /** Writes an RGB color with alpha 1, or opaque black when the array is missing or too short. */
        private static void putColor(Std140Builder builder, float @Nullable [] rgb) {
            // A null array or one with fewer than three entries falls back to opaque black instead
            // of throwing.
            if (rgb != null && rgb.length >= 3) {
                builder.putVec4(rgb[0], rgb[1], rgb[2], 1f);
            } else {
                builder.putVec4(0f, 0f, 0f, 1f);
            }
        }
    }
}
