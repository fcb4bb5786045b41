// Stand-in for the game's class_10799 (the game's render pipelines and their shared snippets); not served, so written here from the mod's calls.
package net.minecraft;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;

public final class class_10799 {
    /** Every pipeline registered through method_67887, so a run can read back what the mod built. */
    public static final List<RenderPipeline> REGISTERED = new ArrayList<>();
    /** The matrices snippet. */
    public static final RenderPipeline.Snippet field_60125 = RenderPipeline.builder().withUniform("DynamicTransforms", class_10789.field_60031)
            .withUniform("Projection", class_10789.field_60031).buildSnippet();
    /** Lines. */
    public static final RenderPipeline.Snippet field_56859 = RenderPipeline.builder(field_60125).withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27377)
            .withBlend(BlendFunction.TRANSLUCENT).buildSnippet();
    /** Position and colour. */
    public static final RenderPipeline.Snippet field_56860 = RenderPipeline.builder(field_60125).withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
            .withBlend(BlendFunction.TRANSLUCENT).buildSnippet();
    /** Position, colour and texture. */
    public static final RenderPipeline.Snippet field_56864 = RenderPipeline.builder(field_60125).withSampler("Sampler0")
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382).withBlend(BlendFunction.TRANSLUCENT).buildSnippet();
    /** The GUI textured pipeline. */
    public static final RenderPipeline field_56883 = method_67887(RenderPipeline.builder(field_56864).build());

    private class_10799() {
    }

    public static RenderPipeline method_67887(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }
}
