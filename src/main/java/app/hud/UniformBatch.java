/*
 * Packs per-item uniform data behind a 16-byte header and uploads it in chunks to a ring of GPU
 * uniform buffers for drawing through BatchManager. Subclasses call beginWrite, put one item's
 * bytes, then call submit. When not batching, submit hands the batch straight to BatchManager.
 * Otherwise a chunk that reaches flushThreshold items is uploaded, or forces a submit when the
 * ring is nearly full. prepare uploads the remainder, and renderBatch draws every pending chunk.
 * Native and GPU memory stay allocated until releaseResources.
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import net.minecraft.class_310;

import org.lwjgl.system.MemoryUtil;

public abstract class UniformBatch implements BatchManager.Batched
{
    private final RenderPipeline pipeline;
    private final String uniformName;

    /**
     * Bytes at the start of every chunk holding four floats: screen width, screen height, 2 and 0.
     */
    private static final int HEADER_SIZE = 16;
    private final int bufferSize;
    private final int flushThreshold;
    /**
     * Number of GPU uniform buffers reused in rotation; each is created on first use.
     */
    private final int ringSize;

    /**
     * Divisor applied to the window sizes from method_4489 and method_4506 before they go into the
     * header.
     */
    protected static final float scaleFactor = 2f;

    private int bufferIndex = 0;
    private boolean initialized = false;

    private ByteBuffer uploadBuffer;
    private int queuedCount = 0;

    private GpuBuffer[] uniformBuffers;
    private GpuBuffer dummyVertexBuffer;

    private final ArrayList<Chunk> pendingChunks = new ArrayList<>();
    private final String label;

    private record Chunk(GpuBuffer buffer, int count)
    {
        public int getCount()
        { return count; }

        public GpuBuffer getBuffer()
        { return buffer; }
    }

    protected final void submit()
    {
        queuedCount++;

        if (!BatchManager.isBatching())
        {
            BatchManager.submit(this, false);
            return;
        }

        BatchManager.enqueue(this);

        // With flushThreshold 64 and ringSize 4, the 64th item uploads a chunk while fewer than 3
        // are pending; once 3 are pending it submits through BatchManager instead.
        if (queuedCount >= flushThreshold)
        {
            // Keep one ring slot free; when it would be used up, flush instead of uploading another chunk.
            if (pendingChunks.size() >= ringSize - 1)
                BatchManager.submit(this, false);
            else
                uploadChunk();
        }
    }

    /**
     * Does nothing when no items are queued and no uploaded chunks wait to be drawn.
     */
    public final void flushIfPending()
    {
        if (queuedCount != 0 || !pendingChunks.isEmpty()) BatchManager.submit(this, false);
    }

    @Override
    public final void renderBatch(RenderPass pass)
    {
        // With no uploaded chunks, not even the pipeline is bound.
        if (pendingChunks.isEmpty()) return;

        RenderPipeline pipeline = this.pipeline;
        pass.setPipeline(pipeline);
        // Binds the four-byte placeholder at slot 0; item data comes from the uniform buffer bound
        // per chunk.
        pass.setVertexBuffer(0, dummyVertexBuffer);

        for (Chunk chunk : pendingChunks)
        {
            pass.setUniform(uniformName, chunk.getBuffer());
            // Six vertices per item, so a chunk of 10 items draws 60 vertices.
            pass.draw(0, chunk.getCount() * 6);
        }

        pendingChunks.clear();
    }

    private void uploadChunk()
    {
        // With nothing queued, no chunk is created, so prepare on an empty batch uploads nothing.
        if (queuedCount == 0) return;

        class_310 minecraftClient = class_310.method_1551();
        float screenWidth = minecraftClient.method_22683().method_4489() / scaleFactor;
        float screenHeight = minecraftClient.method_22683().method_4506() / scaleFactor;

        // Marks the end of the item data before the header write moves the position back to 0.
        int writtenEnd = uploadBuffer.position();

        // Write global uniform header
        uploadBuffer.position(0);
        uploadBuffer.putFloat(screenWidth);
        uploadBuffer.putFloat(screenHeight);
        uploadBuffer.putFloat(2f);
        uploadBuffer.putFloat(0f);
        uploadBuffer.position(0);
        // The remaining bytes are now exactly header plus items, for example 16 + 10 * 32 = 336
        // bytes for ten 32-byte items.
        uploadBuffer.limit(writtenEnd);

        GpuBuffer dst = nextUniformBuffer();
        CommandEncoder enc = RenderSystem.getDevice().createCommandEncoder();
        // Only this slice of the destination is written; bytes past it are not touched by this
        // upload.
        enc.writeToBuffer(dst.slice(0, uploadBuffer.remaining()), uploadBuffer);
        uploadBuffer.limit(uploadBuffer.capacity());

        // The chunk keeps its item count for drawing; resetting queuedCount makes the next
        // beginWrite start a fresh chunk after the header.
        pendingChunks.add(new Chunk(dst, queuedCount));
        queuedCount = 0;
    }


    private void ensureInitialized()
    {
        if (initialized) return;

        // Native memory outside the Java heap, freed only in releaseResources.
        uploadBuffer = MemoryUtil.memAlloc(bufferSize);

        // Four-byte contents for the placeholder vertex buffer, freed as soon as the GPU buffer
        // has been created from it.
        ByteBuffer dummyData = MemoryUtil.memAlloc(4);
        dummyData.putInt(0);
        dummyData.flip();

        dummyVertexBuffer = RenderSystem.getDevice().createBuffer(
            () -> "client:" + this.label + "_dummy_vertex",
            GpuBuffer.USAGE_VERTEX,
            dummyData
        );

        MemoryUtil.memFree(dummyData);

        // Slots stay null until nextUniformBuffer fills them.
        uniformBuffers = new GpuBuffer[ringSize];
        initialized = true;
    }

    @Override
    public final void prepare(CommandEncoder encoder)
    {
        // Uploads items left below flushThreshold so renderBatch can draw them.
        uploadChunk();
    }

    protected UniformBatch(String label, RenderPipeline pipeline, String uniformName,
                           int flushThreshold, int uniformSize, int ringSize)
    {
        this.label = label;
        this.pipeline = pipeline;
        this.uniformName = uniformName;
        this.flushThreshold = flushThreshold;
        // One chunk holds the header plus up to flushThreshold items, for example 16 + 64 * 32 =
        // 2064 bytes.
        this.bufferSize = HEADER_SIZE + flushThreshold * uniformSize;
        this.ringSize = ringSize;
    }

    private GpuBuffer nextUniformBuffer()
    {
        GpuBuffer buffer = uniformBuffers[bufferIndex];
        if (buffer == null)
        {
            final int index = bufferIndex;
            buffer = RenderSystem.getDevice().createBuffer(
                () -> "client:" + this.label + "_uniform_" + index,
                GpuBuffer.USAGE_COPY_DST | GpuBuffer.USAGE_UNIFORM,
                bufferSize
            );
            uniformBuffers[bufferIndex] = buffer;
        }

        // Wraps around: with ringSize 3 the index runs 0, 1, 2, 0, and a wrapped slot's buffer
        // receives the next upload.
        bufferIndex = (bufferIndex + 1) % ringSize;
        return buffer;
    }

    /**
     * submit counts one item per call, so the bytes written between beginWrite and submit should
     * form one item.
     */
    protected final ByteBuffer beginWrite()
    {
        ensureInitialized();

        // Start a fresh chunk if no items queued yet
        if (queuedCount == 0)
        {
            uploadBuffer.clear();
            uploadBuffer.position(HEADER_SIZE); // skip global uniform header
        }

        return uploadBuffer;
    }

    @Override
    public final void clearBatch()
    {
        // Drops chunks not yet drawn but leaves queuedCount and the staged bytes in place.
        pendingChunks.clear();
    }

    /**
     * Closes GPU buffers and frees native memory, then clears initialized so the next beginWrite
     * allocates everything again.
     */
    public final void releaseResources()
    {
        queuedCount = 0;
        pendingChunks.clear();

        if (uniformBuffers != null)
        {
            for (GpuBuffer buffer : uniformBuffers)
            {
                if (buffer != null) buffer.close();
            }
            uniformBuffers = null;
        }

        bufferIndex = 0;

        if (dummyVertexBuffer != null)
        {
            dummyVertexBuffer.close();
            dummyVertexBuffer = null;
        }

        if (uploadBuffer != null)
        {
            MemoryUtil.memFree(uploadBuffer);
            uploadBuffer = null;
        }

        initialized = false;
    }
}
