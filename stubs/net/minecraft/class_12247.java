// Stand-in for the game's class_12247 (a render layer's setup) and its class_12338 (a texture entry); not served, so written
// here from the accessors' targets and the mod's calls.
package net.minecraft;

import java.util.Map;
import java.util.function.Supplier;

public class class_12247 {
    final Map<String, class_12338> field_63987;
    final class_12246 field_63989;
    final class_12245 field_63996;

    public class_12247(Map<String, class_12338> textures, class_12246 outputTarget, class_12245 layeringTransform) {
        this.field_63987 = textures;
        this.field_63989 = outputTarget;
        this.field_63996 = layeringTransform;
    }

    /** Stand-in: the pipeline the layer draws with (set by the builder). */
    public com.mojang.blaze3d.pipeline.RenderPipeline pipeline;

    /** builder for a pipeline */
    public static class_12248 method_75927(com.mojang.blaze3d.pipeline.RenderPipeline pipeline) {
        return new class_12248(pipeline);
    }

    public static class class_12248 {
        private final com.mojang.blaze3d.pipeline.RenderPipeline pipeline;
        private final Map<String, class_12338> textures = new java.util.LinkedHashMap<>();
        private class_12246 outputTarget = new class_12246();
        private class_12245 layeringTransform = new class_12245();

        class_12248(com.mojang.blaze3d.pipeline.RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** a texture for a sampler */
        public class_12248 method_75934(String sampler, class_2960 texture) {
            this.textures.put(sampler, new class_12338(texture, () -> null));
            return this;
        }

        /** a texture with its sampler for a sampler name */
        public class_12248 method_76560(String sampler, class_2960 texture, Supplier<class_12137> gpuSampler) {
            this.textures.put(sampler, new class_12338(texture, gpuSampler));
            return this;
        }

        /** setOutputTarget */
        public class_12248 method_75931(class_12246 target) {
            this.outputTarget = target;
            return this;
        }

        /** setLayeringTransform */
        public class_12248 method_75930(class_12245 transform) {
            this.layeringTransform = transform;
            return this;
        }

        /** translucent sorting on */
        public class_12248 method_75937() {
            return this;
        }

        /** build */
        public class_12247 method_75938() {
            class_12247 setup = new class_12247(this.textures, this.outputTarget, this.layeringTransform);
            setup.pipeline = this.pipeline;
            return setup;
        }
    }

    public record class_12338(class_2960 comp_5228, Supplier<class_12137> comp_5229) {
    }
}
