/*
 * Collects textured, plain and blurred quads for one frame in a single shared instance and draws
 * them in as few GPU calls as it can. Callers get the shared VertexWriter from beginQuad, write
 * vertices into a direct ByteBuffer, then call draw, drawTexture, drawTextured or drawBlurred.
 * That call closes the vertices written since the last batch into a Batch, or extends the previous
 * Batch when the state matches. Batches go to the nested list while inside runWithDepth and to the
 * root list otherwise. renderPending draws the nested list and renderDeferred draws the root list;
 * the vertex data is uploaded once and shared until resetFrame. Only renderDeferred and discardAll
 * reset the frame.
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_11278;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

@Environment(value=EnvType.CLIENT)
public final class QuadRenderer {
    private final List<Batch> nestedBatches = new ArrayList<Batch>();
    private static final Vector4f WHITE = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
    private final List<Batch> rootBatches = new ArrayList<Batch>();
    private final BlurChain blurPass;
    private final VertexWriter quadBuilder = new VertexWriter(this);
    private @Nullable class_11278 guiProjection;
    /**
     * A static volatile flag that the methods shown only store and return.
     */
    private static volatile boolean cheapMode;
    private int vertexCount;
    // Batch objects are reused between frames
    private final List<Batch> batchPool;
    private ByteBuffer vertexBuffer;
    private long gpuBufferSize;
    private static final int INITIAL_QUAD_CAPACITY = 256;
    private static final Vector3f ZERO = new Vector3f();
    private @Nullable GpuBuffer vertexGpuBuffer;
    /**
     * Index of the first vertex not yet assigned to a batch. addBatch moves it to vertexCount
     * after each batch it creates or extends.
     */
    private int batchStartVertex;
    private @Nullable Clip currentClip;
    private static final Matrix4f IDENTITY_MATRIX = new Matrix4f();
    /**
     * Number of pool entries handed out this frame. resetFrame sets it back to zero so the same
     * Batch objects are refilled next frame.
     */
    private int usedBatchCount;
    /**
     * Depth counter for runWithDepth. Any value above zero sends new batches to nestedBatches.
     */
    private int nestedDepth;
    /**
     * Set after the first upload so that a second render call in the same frame reuses the GPU
     * buffer. Only resetFrame clears it.
     */
    private boolean uploaded;
    private static final QuadRenderer INSTANCE = new QuadRenderer();

    public static boolean isCheapMode() {
        return cheapMode;
    }

    public static void renderPending() {
        INSTANCE.renderBatches(INSTANCE.nestedBatches, false);
    }

    private void resetFrame() {
        this.vertexBuffer.clear();
        this.nestedBatches.clear();
        this.rootBatches.clear();
        this.usedBatchCount = 0;
        this.vertexCount = 0;
        this.batchStartVertex = 0;
        this.uploaded = false;
        this.currentClip = null;
        this.blurPass.releaseIfIdle();
    }

    /**
     * Flushes the writer first so that its pending vertices are counted. With no vertices it
     * returns null, and renderBatches then skips drawing. The byte size is vertexCount times
     * vertexSize, for example 8 vertices times 32 bytes gives 256 bytes.
     */
    private @Nullable GpuBuffer uploadVertices(GpuDevice device, CommandEncoder encoder) {
        if (this.uploaded) {
            return this.vertexGpuBuffer;
        }
        this.quadBuilder.flush();
        int vertexBytes = this.vertexCount * VertexFormats.vertexSize;
        if (vertexBytes == 0) {
            return null;
        }
        GpuBuffer gpuBuffer = this.ensureGpuBuffer(device, vertexBytes);
        encoder.writeToBuffer(gpuBuffer.slice(0L, vertexBytes), this.vertexBuffer.slice(0, vertexBytes).order(ByteOrder.nativeOrder()));
        this.uploaded = true;
        return gpuBuffer;
    }

    private QuadRenderer() {
        this.batchPool = new ArrayList<Batch>();
        this.blurPass = new BlurChain();
        // Starts with room for 256 quads of 4 vertices each. growVertexBuffer doubles it when
        // needed.
        this.vertexBuffer = ByteBuffer.allocateDirect(VertexFormats.vertexSize * 4 * INITIAL_QUAD_CAPACITY).order(ByteOrder.nativeOrder());
    }

    /**
     * Works out how much of the main target the blur chain must cover to serve every blurred
     * batch, then renders the chain. It returns false when no batch has both blur and bounds (max
     * not below min), or when the area comes out empty.
     */
    private boolean prepareBlurTextures(CommandEncoder encoder, class_276 mainTarget, List<Batch> batches, class_310 client) {
        int w = mainTarget.field_1482;
        int h = mainTarget.field_1481;
        float guiScale = client.method_22683().method_4495();
        int neededW = 0;
        int neededH = 0;
        int neededLevel = 0;
        boolean any = false;
        for (Batch batch : batches) {
            if (!batch.blur || batch.maxX < batch.minX) continue;
            any = true;
            // Adds ceil(radius × 1.5) + 8 pixels of padding. For example, a radius of 10 gives 15
            // + 8 = 23.
            int pad = (int)Math.ceil(batch.radius * 1.5f) + 8;
            neededW = Math.max(neededW, (int)Math.ceil(batch.maxX * guiScale) + pad);
            // The height is measured from the bottom of the target up to the batch's smallest
            // scaled Y. With h = 1080, minY = 100 and a scale of 2, that gives 880 plus padding.
            neededH = Math.max(neededH, (int)Math.ceil(h - batch.minY * guiScale) + pad);
            // Drawing samples both blurIndex and blurIndex + 1, so the chain must reach the higher
            // of the two levels.
            neededLevel = Math.max(neededLevel, BlurChain.clampLevel(batch.blurIndex + 1));
        }
        if (!any) {
            return false;
        }
        int effW = Math.min(neededW, w);
        int effH = Math.min(neededH, h);
        if (effW <= 0 || effH <= 0) {
            return false;
        }
        // The covered area is passed as fractions of the full target size and is capped at 1 by
        // the min calls above.
        this.blurPass.render(encoder, mainTarget.method_71639(), w, h, neededLevel, (float)effW / (float)w, (float)effH / (float)h);
        return true;
    }

    public static void drawTextured(RenderPipeline pipeline, @Nullable GpuTextureView texture, boolean nearest) {
        INSTANCE.addBatch(pipeline, texture, false, nearest);
    }

    public static void drawBlurred(RenderPipeline pipeline) {
        INSTANCE.addBatch(pipeline, null, true, false);
    }

    public static void setCurrentClip(@Nullable Clip clip) {
        INSTANCE.currentClip = clip;
    }

    /**
     * Replaces the GPU buffer when it is missing, closed or too small, and closes the old one
     * first. The buffer never shrinks and is never smaller than 256 quads.
     */
    private GpuBuffer ensureGpuBuffer(GpuDevice device, int neededSize) {
        GpuBuffer buffer = this.vertexGpuBuffer;
        if (buffer == null || buffer.isClosed() || this.gpuBufferSize < neededSize) {
            if (buffer != null && !buffer.isClosed()) {
                buffer.close();
            }
            long newSize = Math.max((long)neededSize, (long)VertexFormats.vertexSize * 4L * INITIAL_QUAD_CAPACITY);
            buffer = device.createBuffer(() -> "BelriVik quad vertices", 42, newSize);
            this.vertexGpuBuffer = buffer;
            this.gpuBufferSize = newSize;
        }
        return buffer;
    }

    public static void drawTexture(RenderPipeline pipeline, @Nullable GpuTextureView texture) {
        INSTANCE.addBatch(pipeline, texture, false, false);
    }

    public static void setCheapMode(boolean cheap) {
        cheapMode = cheap;
    }

    public final void countVertex() {
        ++this.vertexCount;
    }

    public static void draw(RenderPipeline pipeline) {
        INSTANCE.addBatch(pipeline, null, false, false);
    }

    public static void discardAll() {
        INSTANCE.quadBuilder.discard();
        INSTANCE.resetFrame();
    }

    /**
     * Doubles the capacity when less than one vertex of space is left. flip sets the limit to the
     * write position so that put copies only the bytes written, and restoring the position keeps
     * appending where it stopped. Callers must use the returned buffer, because the field may now
     * point to a new one.
     */
    public final ByteBuffer growVertexBuffer() {
        if (this.vertexBuffer.remaining() < VertexFormats.vertexSize) {
            ByteBuffer grown = ByteBuffer.allocateDirect(this.vertexBuffer.capacity() * 2).order(ByteOrder.nativeOrder());
            int position = this.vertexBuffer.position();
            this.vertexBuffer.flip();
            grown.put(this.vertexBuffer);
            grown.position(position);
            this.vertexBuffer = grown;
        }
        return this.vertexBuffer;
    }

    public static void renderDeferred() {
        INSTANCE.renderBatches(INSTANCE.rootBatches, true);
    }

    /**
     * Both render paths share this method. The finally block always clears the given list, even on
     * early returns or exceptions, and resets the frame only for the deferred path.
     */
    private void renderBatches(List<Batch> targetBatches, boolean clearImmediateState) {
        try {
            if (targetBatches.isEmpty()) {
                return;
            }
            class_310 client = class_310.method_1551();
            class_276 mainTarget = client.method_1522();
            GpuDevice device = RenderSystem.getDevice();
            CommandEncoder encoder = device.createCommandEncoder();
            // Blur textures are prepared before the render pass opens, because the chain renders
            // from the main target on its own.
            boolean blurReady = this.prepareBlurTextures(encoder, mainTarget, targetBatches, client);
            GpuBuffer vertices = this.uploadVertices(device, encoder);
            if (vertices == null) {
                return;
            }
            RenderSystem.class_5590 sequentialBuffer = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
            // Each quad needs 6 indices, for two triangles. For example, 12 vertices are 3 quads,
            // which need 18 indices.
            GpuBuffer indices = sequentialBuffer.method_68274(this.vertexCount / 4 * 6);
            GpuBufferSlice dynamicUniforms = RenderSystem.getDynamicUniforms().method_71106(IDENTITY_MATRIX, WHITE, ZERO, IDENTITY_MATRIX);
            GpuBufferSlice projection = this.guiProjection(client);
            // Passes the target's depth view only when field_1478 is set on the target.
            try (RenderPass pass = encoder.createRenderPass(() -> "BelriVik quads", mainTarget.method_71639(), OptionalInt.empty(), mainTarget.field_1478 ? mainTarget.method_71640() : null, OptionalDouble.empty())) {
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("Projection", projection);
                pass.setUniform("DynamicTransforms", dynamicUniforms);
                pass.setVertexBuffer(0, vertices);
                pass.setIndexBuffer(indices, sequentialBuffer.method_31924());
                Clip lastClip = null;
                RenderPipeline lastPipeline = null;
                for (Batch batch : targetBatches) {
                    Clip batchClip = batch.clip;
                    // Batches clipped to an empty area are skipped
                    if (batchClip != null && (batchClip.getClipWidth() <= 0 || batchClip.getClipHeight() <= 0)) {
                        continue;
                    }
                    // Clip is a record, so equality compares by value. The scissor state changes
                    // only when the clip values differ from the previous batch's.
                    if (!Objects.equals(lastClip, batchClip)) {
                        if (batchClip == null) {
                            pass.disableScissor();
                        } else {
                            pass.enableScissor(batchClip.getClipX(), batchClip.getClipY(), batchClip.getClipWidth(), batchClip.getClipHeight());
                        }
                        lastClip = batchClip;
                    }
                    if (lastPipeline != batch.pipeline) {
                        pass.setPipeline(batch.pipeline);
                        lastPipeline = batch.pipeline;
                    }
                    if (batch.blur) {
                        GpuTextureView backdrop0 = blurReady ? this.blurPass.getBlurView(batch.blurIndex) : null;
                        GpuTextureView backdrop1 = blurReady ? this.blurPass.getBlurView(batch.blurIndex + 1) : null;
                        // A blurred batch is skipped when the chain is not ready or does not
                        // supply both levels.
                        if (backdrop0 == null || backdrop1 == null) continue;
                        pass.bindTexture("Sampler0", backdrop0, RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
                        pass.bindTexture("Sampler1", backdrop1, RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
                    } else if (batch.texture != null) {
                        pass.bindTexture("Sampler0", batch.texture, RenderSystem.getSamplerCache().method_75294(batch.nearest ? FilterMode.NEAREST : FilterMode.LINEAR));
                    }
                    // startVertex is the base vertex offset and the indices start at 0. This works
                    // because the sequential index pattern repeats the same way for every quad.
                    pass.drawIndexed(batch.startVertex, 0, batch.vertexCount / 4 * 6, 1);
                }
            }
        }
        finally {
            targetBatches.clear();
            if (clearImmediateState) {
                this.resetFrame();
            }
        }
    }

    /**
     * Turns the vertices written since batchStartVertex into a batch. No new vertices means no
     * batch. A count that is not a multiple of 4 rolls vertexCount back and throws.
     */
    private void addBatch(RenderPipeline pipeline, @Nullable GpuTextureView texture, boolean blur, boolean nearest) {
        this.quadBuilder.flush();
        int batchVertices = this.vertexCount - this.batchStartVertex;
        if (batchVertices == 0) {
            return;
        }
        if (batchVertices % 4 != 0) {
            this.quadBuilder.discard();
            this.vertexCount = this.batchStartVertex;
            throw new IllegalStateException("Число вершин не кратно четырём: " + batchVertices);
        }
        List<Batch> target = this.nestedDepth > 0 ? this.nestedBatches : this.rootBatches;
        // For blurred batches, the writer's paramY is taken as the radius, and
        // BlurChain.levelForScale maps that radius to a blur level.
        float radius = blur ? this.quadBuilder.paramY : 0.0f;
        int blurIndex = blur ? (int)BlurChain.levelForScale(radius) : -1;
        // Extend the previous batch when the new vertices continue it with the same state
        if (!target.isEmpty()) {
            Batch last = target.get(target.size() - 1);
            // The previous batch is extended only if all of its state matches and its vertices end
            // exactly at batchStartVertex. For example, two draw calls with the same pipeline and
            // no clip, 4 vertices each, become one batch of 8.
            if (last.pipeline == pipeline
                && last.texture == texture
                && last.blur == blur
                && last.blurIndex == blurIndex
                && last.nearest == nearest
                && last.startVertex + last.vertexCount == this.batchStartVertex
                && Objects.equals(last.clip, this.currentClip)) {
                last.vertexCount += batchVertices;
                last.clip = this.currentClip;
                last.minX = Math.min(last.minX, this.quadBuilder.minX);
                last.minY = Math.min(last.minY, this.quadBuilder.minY);
                last.maxX = Math.max(last.maxX, this.quadBuilder.maxX);
                last.maxY = Math.max(last.maxY, this.quadBuilder.maxY);
                last.radius = Math.max(last.radius, radius);
                this.batchStartVertex = this.vertexCount;
                return;
            }
        }
        Batch batch;
        // Reuses a pooled Batch when one is free, otherwise grows the pool. Every field is
        // overwritten below, so no data from earlier frames remains.
        if (this.usedBatchCount < this.batchPool.size()) {
            batch = this.batchPool.get(this.usedBatchCount);
        } else {
            batch = new Batch();
            this.batchPool.add(batch);
        }
        ++this.usedBatchCount;
        batch.pipeline = pipeline;
        batch.texture = texture;
        batch.blur = blur;
        batch.nearest = nearest;
        batch.blurIndex = blurIndex;
        batch.startVertex = this.batchStartVertex;
        batch.vertexCount = batchVertices;
        batch.clip = this.currentClip;
        batch.minX = this.quadBuilder.minX;
        batch.minY = this.quadBuilder.minY;
        batch.maxX = this.quadBuilder.maxX;
        batch.maxY = this.quadBuilder.maxY;
        batch.radius = radius;
        target.add(batch);
        this.batchStartVertex = this.vertexCount;
    }

    /**
     * The try/finally block restores the depth counter even if the action throws, so later batches
     * do not stay stuck in the nested list.
     */
    public static void runWithDepth(Runnable action) {
        ++INSTANCE.nestedDepth;
        try {
            action.run();
        } finally {
            --INSTANCE.nestedDepth;
        }
    }

    /**
     * Creates the projection on first use and then reuses it. The window dimensions are divided by
     * the GUI scale, so 1920 and 1080 at scale 2 give 960 and 540.
     */
    private GpuBufferSlice guiProjection(class_310 client) {
        class_11278 projection = this.guiProjection;
        if (projection == null) {
            projection = new class_11278("belrivik gui", -1000.0f, 1000.0f, true);
            this.guiProjection = projection;
        }
        class_1041 window = client.method_22683();
        float scale = window.method_4495();
        return projection.method_71092((float)window.method_4489() / scale, (float)window.method_4506() / scale);
    }

    /**
     * Only one quad is built at a time through the shared writer. Each call runs discard and
     * resetBounds and then sets the size and zeroed radii, params and extra before returning the
     * writer.
     */
    public static VertexWriter beginQuad(float width, float height) {
        INSTANCE.quadBuilder.discard();
        INSTANCE.quadBuilder.resetBounds();
        return INSTANCE.quadBuilder.size(width, height).radius(0.0f, 0.0f, 0.0f, 0.0f).params(0.0f, 0.0f, 0.0f, 0.0f).extra(0);
    }

    /**
     * A pooled draw record for a range of vertices. The min and max bounds are in unscaled units,
     * and prepareBlurTextures multiplies them by the GUI scale.
     */
    private static final class Batch {
        public @Nullable GpuTextureView texture;
        public float maxY;
        public boolean blur;
        public RenderPipeline pipeline;
        public float radius;
        public int blurIndex;
        public int startVertex;
        public float minY;
        public boolean nearest;
        public int vertexCount;
        public float minX;
        public @Nullable Clip clip;
        public float maxX;
    }

    /**
     * Scissor rectangle passed unchanged to enableScissor, with its accessors mirroring the record
     * components.
     */
    public record Clip(int x, int y, int width, int height) {
        public final int getClipX() {
            return this.x;
        }

        public final int getClipY() {
            return this.y;
        }

        public final int getClipWidth() {
            return this.width;
        }

        public final int getClipHeight() {
            return this.height;
        }
    }
}
