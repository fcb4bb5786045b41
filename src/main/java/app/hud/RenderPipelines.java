/*
 * Defines the mod's render pipelines as constants, built once when the class is first loaded. Most
 * come from basePipeline, which gives each the same settings and shaders named after it under the
 * "belrivik" namespace; some then add samplers or a define before build. The two blur passes come
 * from fullscreenPipeline, which builds them itself.
 */
package app.hud;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_290;
import net.minecraft.class_2960;

@Environment(value=EnvType.CLIENT)
public final class RenderPipelines {
    /**
     * Built in its field initializer, which runs before the static block below because static
     * initializers run in source order.
     */
    public static final RenderPipeline rectanglePipeline = RenderPipelines.basePipeline("rectangle").build();
    public static final RenderPipeline texturePipeline;
    public static final RenderPipeline blurPipeline;
    public static final RenderPipeline blurDownPipeline;
    public static final RenderPipeline blurUpPipeline;
    public static final RenderPipeline borderPipeline;
    public static final RenderPipeline msdfFontPipeline;
    public static final RenderPipeline msdfFontOutlinePipeline;
    public static final RenderPipeline menuBgPipeline;

    /**
     * Makes an identifier in the same namespace; only the outline variant's location uses it.
     */
    private static class_2960 identifierFor(String string) {
        return class_2960.method_60655((String)"belrivik", (String)string);
    }

    private RenderPipelines() {
    }

    private static RenderPipeline.Builder basePipeline(String string) {
        // For "border" this gives location pipeline/border, with both vertex and fragment shaders
        // at core/border. It also sets VertexFormats.vertexFormat, translucent blending, no depth
        // test, no depth write and no culling.
        return RenderPipeline.builder((RenderPipeline.Snippet[])new RenderPipeline.Snippet[]{class_10799.field_60125}).withLocation(class_2960.method_60655((String)"belrivik", (String)("pipeline/" + string))).withVertexShader(class_2960.method_60655((String)"belrivik", (String)("core/" + string))).withFragmentShader(class_2960.method_60655((String)"belrivik", (String)("core/" + string))).withVertexFormat((VertexFormat)VertexFormats.vertexFormat, (VertexFormat.class_5596)VertexFormat.class_5596.field_27382).withBlend(BlendFunction.TRANSLUCENT).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withCull(false);
    }

    public static void init() {
    }

    public static void clear() {
    }

    private static RenderPipeline fullscreenPipeline(String string) {
        // Unlike basePipeline, this uses no snippets and a shared vertex shader core/fullscreen
        // with a fragment shader per name. It always adds Sampler0 and the DynamicTransforms
        // uniform, uses class_290.field_60033, and turns blending off.
        return RenderPipeline.builder((RenderPipeline.Snippet[])new RenderPipeline.Snippet[0]).withLocation(class_2960.method_60655((String)"belrivik", (String)("pipeline/" + string))).withVertexShader(class_2960.method_60655((String)"belrivik", (String)"core/fullscreen")).withFragmentShader(class_2960.method_60655((String)"belrivik", (String)("core/" + string))).withSampler("Sampler0").withUniform("DynamicTransforms", class_10789.field_60031).withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379).withoutBlend().withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withCull(false).build();
    }

    static {
        texturePipeline = RenderPipelines.basePipeline("texture").withSampler("Sampler0").build();
        // Takes two samplers, Sampler0 and Sampler1.
        blurPipeline = RenderPipelines.basePipeline("blur").withSampler("Sampler0").withSampler("Sampler1").build();
        blurDownPipeline = RenderPipelines.fullscreenPipeline("blur_down");
        blurUpPipeline = RenderPipelines.fullscreenPipeline("blur_up");
        menuBgPipeline = RenderPipelines.basePipeline("menu_bg").build();
        borderPipeline = RenderPipelines.basePipeline("border").build();
        msdfFontPipeline = RenderPipelines.basePipeline("msdf_font").withSampler("Sampler0").build();
        // Uses the msdf_font shaders but its own location and the OUTLINE define, so it is a
        // pipeline separate from msdfFontPipeline.
        msdfFontOutlinePipeline = RenderPipelines.basePipeline("msdf_font").withLocation(RenderPipelines.identifierFor("pipeline/msdf_font_outline")).withSampler("Sampler0").withShaderDefine("OUTLINE").build();
    }
}
