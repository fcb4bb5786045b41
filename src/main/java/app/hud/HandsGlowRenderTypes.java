/*
 * Supplies the render type used to draw a hand glow texture. When a shader pack is in use it
 * returns class_12249's type for the texture. Otherwise it builds one render type per texture from
 * a shared pipeline and caches it in a map keyed by texture, so later calls reuse it. That
 * pipeline blends additively and neither tests nor writes depth. It is created during static
 * initialization, which a call to initialize() triggers.
 */
package app.hud;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;

/** Builds and caches the additive {@link class_1921} used to draw a hand glow texture. */
@Environment(EnvType.CLIENT)
public final class HandsGlowRenderTypes {
    /* Additive blend, no depth test and no depth write. */
    private static final RenderPipeline HANDS_GLOW_PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_56864})
                    .withLocation(class_2960.method_60655("belrivik", "pipeline/hands3d_glow"))
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withBlend(new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE))
                    .build());

    private HandsGlowRenderTypes() {
    }

    /**
     * Calling this empty method makes the JVM initialize the class, so the pipeline is built then
     * rather than on the first glow lookup.
     */
    public static void initialize() {
        // class-init only
    }

    /**
     * Grows by one entry per distinct texture; nothing in this class removes entries.
     */
    private static final Map<class_2960, class_1921> renderTypeCache = new HashMap<>();

    public static class_1921 getGlowRenderType(class_2960 texture) {
        // This path skips both the cache and the custom pipeline on every call.
        if (ModCompat.isShaderPackInUse()) return class_12249.method_76014(texture);

        class_1921 renderType = renderTypeCache.get(texture);
        if (renderType == null) {
            // Slashes in the path become underscores: "textures/hand/glow.png" gives
            // "belrivik_hands3d_glow_textures_hand_glow.png".
            renderType = class_1921.method_75940(
                    "belrivik_hands3d_glow_" + texture.method_12832().replace('/', '_'),
                    class_12247.method_75927(HANDS_GLOW_PIPELINE)
                            .method_75934("Sampler0", texture)
                            .method_75938());
            // Stored so the next call with the same texture returns this instance instead of
            // building another one under the same name.
            renderTypeCache.put(texture, renderType);
        }
        return renderType;
    }
}
