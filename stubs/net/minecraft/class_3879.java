// Stand-in for the game's class_3879 (Model) and its class_9948 (a model of one part); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3879 {
    private static final com.mojang.blaze3d.pipeline.RenderPipeline ENTITY = com.mojang.blaze3d.pipeline.RenderPipeline.builder(class_10799.field_60125)
            .withLocation(class_2960.method_60656("pipeline/entity_cutout")).withSampler("Sampler0")
            .withVertexFormat(class_290.field_1580, com.mojang.blaze3d.vertex.VertexFormat.class_5596.field_27382).build();
    private static final java.util.Map<class_2960, class_1921> LAYERS = new java.util.HashMap<>();

    /** getLayer: the entity layer with the texture on Sampler0, one layer a texture */
    public class_1921 method_23500(class_2960 texture) {
        return LAYERS.computeIfAbsent(texture, t -> class_1921.method_75940("entity_cutout", class_12247.method_75927(ENTITY).method_75934("Sampler0", t).method_75938()));
    }

    public static class class_9948 extends class_3879 {
    }
}
