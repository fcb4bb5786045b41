// Stand-in for the game's blaze3d RenderPipeline; not served, so written here from the mod's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.class_10789;
import net.minecraft.class_2960;

public class RenderPipeline {
    private final Builder b;

    RenderPipeline(Builder b) {
        this.b = b;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet s : snippets) {
            if (s != null) builder.from(s.b);
        }
        return builder;
    }

    public class_2960 getLocation() { return b.location; }
    public class_2960 getVertexShader() { return b.vertexShader; }
    public class_2960 getFragmentShader() { return b.fragmentShader; }
    public List<String> getShaderDefines() { return b.defines; }
    public List<String> getSamplers() { return b.samplers; }
    public List<String> getUniforms() { return b.uniforms; }
    public VertexFormat getVertexFormat() { return b.format; }
    public VertexFormat.class_5596 getVertexFormatMode() { return b.mode; }
    public Optional<BlendFunction> getBlendFunction() { return Optional.ofNullable(b.blend); }
    public DepthTestFunction getDepthTestFunction() { return b.depthTest; }
    public boolean isWriteDepth() { return b.depthWrite; }
    public boolean isCull() { return b.cull; }

    @Override
    public String toString() {
        return String.valueOf(b.location);
    }

    public record Snippet(Builder b) {
    }

    public static class Builder {
        class_2960 location, vertexShader, fragmentShader;
        final List<String> defines = new ArrayList<>(), samplers = new ArrayList<>(), uniforms = new ArrayList<>();
        VertexFormat format;
        VertexFormat.class_5596 mode;
        BlendFunction blend;
        DepthTestFunction depthTest = DepthTestFunction.LEQUAL_DEPTH_TEST;
        boolean depthWrite = true, cull = true, colorWrite = true, alphaWrite = true;

        void from(Builder o) {
            if (o.location != null) location = o.location;
            if (o.vertexShader != null) vertexShader = o.vertexShader;
            if (o.fragmentShader != null) fragmentShader = o.fragmentShader;
            defines.addAll(o.defines); samplers.addAll(o.samplers); uniforms.addAll(o.uniforms);
            if (o.format != null) { format = o.format; mode = o.mode; }
            blend = o.blend; depthTest = o.depthTest; depthWrite = o.depthWrite; cull = o.cull;
        }

        public Builder withLocation(class_2960 id) { location = id; return this; }
        public Builder withVertexShader(class_2960 id) { vertexShader = id; return this; }
        public Builder withFragmentShader(class_2960 id) { fragmentShader = id; return this; }
        public Builder withShaderDefine(String name) { defines.add(name); return this; }
        public Builder withSampler(String name) { samplers.add(name); return this; }
        /**
         * The type argument is ignored and only the name is kept, so getUniforms() lists names
         * alone; the game's builder records each uniform with its type.
         */
        public Builder withUniform(String name, class_10789 type) { uniforms.add(name); return this; }
        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) { this.format = format; this.mode = mode; return this; }
        public Builder withBlend(BlendFunction blend) { this.blend = blend; return this; }
        public Builder withoutBlend() { blend = null; return this; }
        public Builder withColorWrite(boolean color) { colorWrite = color; return this; }
        public Builder withColorWrite(boolean color, boolean alpha) { colorWrite = color; alphaWrite = alpha; return this; }
        public Builder withDepthTestFunction(DepthTestFunction f) { depthTest = f; return this; }
        public Builder withDepthWrite(boolean write) { depthWrite = write; return this; }
        public Builder withCull(boolean cull) { this.cull = cull; return this; }
        public Snippet buildSnippet() { Builder c = new Builder(); c.from(this); return new Snippet(c); }
        /**
         * colorWrite and alphaWrite are set on this builder, but from() does not copy them, so
         * build() drops both flags; the game's pipeline keeps them.
         */
        public RenderPipeline build() { Builder c = new Builder(); c.from(this); return new RenderPipeline(c); }
    }
}
