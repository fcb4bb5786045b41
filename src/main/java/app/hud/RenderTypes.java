/*
 * Builds and caches render types for world drawing, each one wrapping a render pipeline. Public
 * getters choose a draw mode and a through flag. Through variants turn off the depth test, so they
 * draw whatever lies in front, while occluded ones use less-or-equal depth testing; some getters
 * return built-in types for the occluded case. Types are created on first request inside
 * ConcurrentHashMap.computeIfAbsent, keyed by draw mode, texture id or effect, so each key is
 * built once and later calls get the same object.
 */
package app.hud;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public final class RenderTypes {
    private RenderTypes() {
    }

    /**
     * Only the through variant is built here; the occluded case returns the class_12249 type
     * unchanged.
     */
    public static class_1921 getPlainType(boolean through) {
        return through ? getWorldType(VertexFormat.class_5596.field_27381, true) : class_12249.method_76025();
    }

    public static class_1921 getGlowType(boolean through) {
        return through ? getWorldType(VertexFormat.class_5596.field_27382, true) : class_12249.method_76023();
    }

    public static class_1921 getTrianglesType(boolean through) {
        return getWorldType(VertexFormat.class_5596.field_29345, through);
    }

    public static class_1921 getQuadsType(boolean through) {
        return getWorldType(VertexFormat.class_5596.field_27379, through);
    }

    /**
     * Unlike the other through getters, the through case starts from the class_10799.field_56859
     * base pipeline and sets no vertex format or cull flag of its own.
     */
    public static class_1921 getFlatType(boolean through) {
        return through ? worldLinesThroughType() : class_12249.method_76668();
    }

    public static class_1921 getLinesType(boolean through) {
        return getWorldType(VertexFormat.class_5596.field_29344, through);
    }

    /**
     * Built on the first call and kept in the volatile field solidMesh. Unlike the world types it
     * writes depth and has no blending, so later depth-tested draws behind it are hidden.
     */
    public static class_1921 getSolidMeshType() {
        class_1921 type = solidMesh;
        if (type != null) return type;
        type = class_1921.method_75940("belrivik_world_solid_mesh",
                class_12247.method_75927(RenderPipeline.builder(class_10799.field_56860)
                        .withLocation(magicId("pipeline/world_solid_mesh"))
                        .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27379)
                        .withoutBlend()
                        .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                        .withDepthWrite(true)
                        .withCull(false)
                        .build())
                        .method_75938());
        solidMesh = type;
        return type;
    }

    /**
     * Holds one type per BlockEffect constant, created on first request.
     */
    private static final Map<BlockEffect, class_1921> blockEffectTypes = new ConcurrentHashMap<>();

    public enum BlockEffect {
        LAVA, MATRIX, LIGHTNING, HEX, RIPPLE, CRYSTAL, DAMASCUS, CIRCUIT, TOPOGRAPHY, STARDUST, INK
    }

    /**
     * LAVA, for example, yields pipeline location pipeline/block_lava and type name
     * belrivik_block_lava.
     */
    public static class_1921 getBlockEffectType(BlockEffect effect) {
        return blockEffectTypes.computeIfAbsent(effect, e -> {
            String name = e.name().toLowerCase();
            // Every effect shares one vertex and fragment shader, core/block_effect, and the
            // constant's upper-case name passed as a shader define is what tells the variants
            // apart. They blend translucently, test depth and do not write it.
            RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_60125)
                    .withLocation(magicId("pipeline/block_" + name))
                    .withVertexShader(magicId("core/block_effect"))
                    .withFragmentShader(magicId("core/block_effect"))
                    .withShaderDefine(e.name())
                    .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
                    .withBlend(BlendFunction.TRANSLUCENT)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withCull(false)
                    .build();
            return class_1921.method_75940("belrivik_block_" + name,
                    class_12247.method_75927(pipeline).method_75937().method_75938());
        });
    }

    /**
     * Two maps, so that one draw mode can hold both a depth-tested type and a see-through type.
     */
    private static final Map<VertexFormat.class_5596, class_1921> occludedTypes = new ConcurrentHashMap<>();
    private static final Map<VertexFormat.class_5596, class_1921> throughTypes = new ConcurrentHashMap<>();

    /**
     * Neither variant writes depth or culls faces. The pipeline location gets a _through suffix
     * only for see-through types, while the type name always ends in _through or _occluded.
     */
    private static class_1921 getWorldType(VertexFormat.class_5596 mode, boolean through) {
        return (through ? throughTypes : occludedTypes).computeIfAbsent(mode, m -> {
            RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(magicId("pipeline/world_" + m.name().toLowerCase() + (through ? "_through" : "")))
                    .withVertexFormat(class_290.field_1576, m)
                    .withDepthTestFunction(through ? DepthTestFunction.NO_DEPTH_TEST : DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withCull(false)
                    .build();
            return class_1921.method_75940("belrivik_world_" + m.name().toLowerCase() + (through ? "_through" : "_occluded"),
                    class_12247.method_75927(pipeline).method_75937().method_75938());
        });
    }

    /**
     * Textured types are cached per texture id and depth mode, apart from the untextured ones.
     */
    private static final Map<class_2960, class_1921> occludedTexturedTypes = new ConcurrentHashMap<>();
    private static final Map<class_2960, class_1921> throughTexturedTypes = new ConcurrentHashMap<>();
    private static volatile class_1921 solidMesh;

    public static class_1921 getTexturedType(class_2960 texture, boolean through) {
        return (through ? throughTexturedTypes : occludedTexturedTypes).computeIfAbsent(texture, t -> {
            // Pipeline and type names are derived from a hash of the texture id and depth mode
            String hash = hashString(t + (through ? "/through" : "/occluded"));
            // The texture is bound to Sampler0 on the type rather than the pipeline, so each
            // texture id gets its own type.
            RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56864)
                    .withLocation(magicId("pipeline/world_textured_" + hash))
                    .withDepthTestFunction(through ? DepthTestFunction.NO_DEPTH_TEST : DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withCull(false)
                    .build();
            return class_1921.method_75940("belrivik_world_textured_" + hash,
                    class_12247.method_75927(pipeline)
                            .method_75934("Sampler0", t).method_75937().method_75938());
        });
    }

    /**
     * Returns the hex form of String.hashCode without padding: a hash of 255 gives ff, and a
     * negative hash gives eight digits, with -1 giving ffffffff.
     */
    private static String hashString(String s) {
        return Integer.toHexString(s.hashCode());
    }

    private static class_2960 magicId(String path) {
        // Every id built here lives in the "belrivik" namespace.
        return class_2960.method_60655("belrivik", path);
    }

    public static class_1921 getStripType(boolean through) {
        return getWorldType(VertexFormat.class_5596.field_27378, through);
    }

    public static class_1921 getFanType(boolean through) {
        return getWorldType(VertexFormat.class_5596.field_27380, through);
    }

    // Cached in the same map as the other see-through world types
    private static class_1921 worldLinesThroughType() {
        // Because this entry sits in throughTypes under field_27377, a getWorldType call for that
        // mode with through set would receive this lines type.
        return throughTypes.computeIfAbsent(VertexFormat.class_5596.field_27377, m -> {
            RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56859)
                    .withLocation(magicId("pipeline/world_lines_through"))
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                    .withDepthWrite(false)
                    .build();
            return class_1921.method_75940("belrivik_world_lines_through",
                    class_12247.method_75927(pipeline).method_75937().method_75938());
        });
    }
}
