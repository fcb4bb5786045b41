/*
 * Keeps one static queue of GPU batches shared by every caller. Turning batching off flushes the
 * queue. A flush copies and clears the queue, sorts the copy by render order and submits each
 * batch. submit opens a render pass on the main framebuffer without clearing it, lets the batch
 * draw into it and closes the pass.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;
import net.minecraft.class_310;

/** Collects GPU batches while batching is on (GuiRenderContext.saveGlState) and draws them in render order on flush. */
public final class BatchManager {
    /**
     * Holds each batch once, in enqueue order, until the next flush.
     */
    private static final List<Batched> queue = new ArrayList<>();
    private static boolean batching;

    public interface Batched {
        int getRenderOrder();

        void renderBatch(RenderPass pass);

        void clearBatch();

        void prepare(CommandEncoder encoder);
    }

    public static void setBatching(boolean value) {
        // Only a change from on to off flushes; setting off again while already off draws nothing.
        if (batching && !value) {
            flushBatch();
        }
        batching = value;
    }

    public static boolean isBatching() {
        return batching;
    }

    public static void enqueue(Batched batch) {
        // contains uses equals, so a batch enqueued twice in one frame is drawn once.
        if (!queue.contains(batch)) {
            queue.add(batch);
        }
    }

    public static void flushBatch() {
        // Copied and cleared before drawing, so a batch enqueued during a draw waits for the next
        // flush.
        List<Batched> batches = new ArrayList<>(queue);
        queue.clear();
        // List.sort is stable, so batches with equal render order keep their enqueue order.
        batches.sort(Comparator.comparingInt(Batched::getRenderOrder));
        for (Batched batch : batches) {
            submit(batch, true);
        }
    }

    /** Draws one batch into the main framebuffer now; a failed draw drops the batch's data. */
    public static void submit(Batched batch, boolean ordered) {
        class_276 target = class_310.method_1551().method_1522();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        batch.prepare(encoder);
        // The empty optionals mean neither colour nor depth is cleared; the depth texture is
        // passed only when the target has depth.
        try (RenderPass pass = encoder.createRenderPass(() -> "BelriVik batch", target.method_71639(), OptionalInt.empty(),
                target.field_1478 ? target.method_71640() : null, OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            batch.renderBatch(pass);
        } catch (RuntimeException e) {
            // prepare runs outside the try, so only failures while opening, drawing or closing the
            // pass reach this catch.
            batch.clearBatch();
        }
    }

    private BatchManager() {
    }
}
