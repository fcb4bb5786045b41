// Stand-in for the game's blaze3d RenderPass; not served, so written here from the mod's calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_12137;

/** Keeps the pipeline, bindings and how many vertices were drawn; draws nothing. */
public class RenderPass implements AutoCloseable {
    public final String label;
    public final GpuTextureView color, depth;
    public RenderPipeline pipeline;
    public final Map<String, Object> uniforms = new HashMap<>();
    public final Map<String, GpuTextureView> textures = new HashMap<>();
    public int drawCalls, vertices;
    /** Stand-in: the vertices drawn on each pipeline set, in order. */
    public final Map<RenderPipeline, Integer> drawnByPipeline = new java.util.LinkedHashMap<>();
    public boolean closed;
    /** Stand-in: the vertex buffer last set, so a run can read back what was drawn. */
    public GpuBuffer vertexBuffer;

    public RenderPass(String label, GpuTextureView color, GpuTextureView depth) {
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void bindTexture(String name, GpuTextureView view, class_12137 sampler) { textures.put(name, view); }
    public void setUniform(String name, GpuBuffer buffer) { uniforms.put(name, buffer); }
    public void setUniform(String name, GpuBufferSlice slice) { uniforms.put(name, slice); }
    public void setVertexBuffer(int slot, GpuBuffer buffer) { this.vertexBuffer = buffer; }
    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 type) { }
    public void enableScissor(int x, int y, int width, int height) { }
    public void disableScissor() { }
    public void draw(int first, int count) { drawCalls++; vertices += count; if (pipeline != null) drawnByPipeline.merge(pipeline, count, Integer::sum); }
    public void drawIndexed(int baseVertex, int firstIndex, int count, int instances) { draw(firstIndex, count); }
    @Override public void close() { closed = true; }
}
