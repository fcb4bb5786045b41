// Stand-in for the game's class_1921 (RenderLayer); not served, so written here from the mod's calls and the accessors' targets.
package net.minecraft;

public class class_1921 {
    private final String name;
    final class_12247 field_64013;

    public class_1921(String name, class_12247 setup) {
        this.name = name;
        this.field_64013 = setup;
    }

    /** create a layer from a name and a setup */
    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    @Override
    public String toString() {
        return this.name;
    }

    /** the pipeline the layer draws with */
    public com.mojang.blaze3d.pipeline.RenderPipeline method_73243() {
        return this.field_64013.pipeline;
    }

    /** getVertexFormat */
    public com.mojang.blaze3d.vertex.VertexFormat method_23031() {
        return this.field_64013.pipeline == null ? null : this.field_64013.pipeline.getVertexFormat();
    }

    /** getDrawMode */
    public com.mojang.blaze3d.vertex.VertexFormat.class_5596 method_23033() {
        return this.field_64013.pipeline == null ? null : this.field_64013.pipeline.getVertexFormatMode();
    }
}
