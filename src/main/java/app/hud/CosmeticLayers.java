/*
 * Builds one render layer per RenderMode on first request and caches it for every later call. Each
 * layer wraps its own pipeline, whose location and layer name come from the mode's name, and whose
 * blend and depth write come from the mode's glowing and depthWrite flags.
 */
package app.hud;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;

/**
 * The render layer of each cosmetic pass, all on the cosmetics atlas in the entity vertex format
 * MeshRenderer writes. SOLID and TRANSLUCENT write depth, GLOW adds its colour.
 */
@Environment(EnvType.CLIENT)
public final class CosmeticLayers {
    /**
     * Filled only by getLayer, one entry per mode that has been asked for.
     */
    private static final Map<RenderMode, class_1921> layers = new EnumMap<>(RenderMode.class);

    /**
     * Synchronized because EnumMap is not thread-safe; the lock makes sure each mode's pipeline
     * and layer are built once.
     */
    public static synchronized class_1921 getLayer(RenderMode mode, boolean shaderPack) {
        return layers.computeIfAbsent(mode, m -> {
            // Locale.ROOT keeps the name the same under any default locale; SOLID gives "solid",
            // so the location is belrivik:pipeline/cosmetics_solid.
            String name = m.name().toLowerCase(Locale.ROOT);
            // Additive blend for glowing modes, translucent blend otherwise; culling is off, so
            // both faces of a quad are drawn.
            RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_56864)
                    .withLocation(class_2960.method_60655("belrivik", "pipeline/cosmetics_" + name))
                    .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
                    .withBlend(m.glowing ? BlendFunction.ADDITIVE : BlendFunction.TRANSLUCENT)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
                    .withDepthWrite(m.depthWrite)
                    .withCull(false)
                    .build();
            // Binds the cosmetics atlas as the Sampler0 texture of the layer.
            return class_1921.method_75940("belrivik_cosmetics_" + name,
                    class_12247.method_75927(pipeline).method_75934("Sampler0", CosmeticAtlas.ATLAS_LOCATION).method_75937().method_75938());
        });
    }

    private CosmeticLayers() {
    }
}
