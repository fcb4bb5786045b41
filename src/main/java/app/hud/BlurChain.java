/*
 * Builds a blurred copy of a source texture as a chain of up to six levels, each half the size of
 * the one before. render sizes the levels through ensureSize, runs downsample passes from the
 * source into smaller and smaller levels, then runs upsample passes back toward level 0; blurPass
 * draws every pass. getBlurView then returns one level, limited to the deepest level the last
 * render left ready. releaseIfIdle drops every level once ten seconds pass with no render.
 */
package app.hud;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Многоуровневая цепочка блюра (downsample/upsample). Хранит LEVEL_COUNT RT и освобождает их
 * после BLUR_TIMEOUT_MS простоя (releaseIfIdle), чтобы не держать экранные RT постоянно.
 */
@Environment(EnvType.CLIENT)
public final class BlurChain {
    private static final int   LEVEL_COUNT = 6;
    private static final float blurThreshold = 6f;
    private static final long  BLUR_TIMEOUT_MS = 10_000L;
    public static final int MAX_LEVEL = LEVEL_COUNT - 1;

    /**
     * Level i is the input size shifted right by i+1, so level 0 is half size; entries are null
     * before the first render and after a release.
     */
    private final class_6367[] levels = new class_6367[LEVEL_COUNT];
    /**
     * activeLevels is the highest index getBlurView may return, or -1 when no finished chain
     * exists.
     */
    private int lastWidth, lastHeight, activeLevels = -1;
    private long lastBlurTime;

    // переиспользуемые буферы для uniform-обновлений
    private static final Matrix4f matrixBuffer = new Matrix4f();
    /**
     * Shared by all instances and only read here; passed unchanged into every pass's uniform
     * block.
     */
    private static final Vector3f offsetVector = new Vector3f();
    private final Vector4f scratchVector = new Vector4f();

    /**
     * Maps a scale to a fractional level: 0 up to 6, then log2(scale/6) capped at 4, so 12 gives
     * 1, 24 gives 2 and 96 or more gives 4.
     */
    public static float levelForScale(float renderScale) {
        if (renderScale <= blurThreshold) return 0f;
        return Math.min((float)(Math.log(renderScale / blurThreshold) / Math.log(2d)), 4f);
    }

    private void ensureSize(int width, int height) {
        // Levels are recreated or resized only when the size changes or after a release has nulled
        // level 0.
        if (lastWidth == width && lastHeight == height && levels[0] != null) return;
        lastWidth = width; lastHeight = height;
        for (int i = 0; i < LEVEL_COUNT; i++) {
            // For a 1920x1080 input level 0 is 960x540 and level 5 is 30x16; the floor of 1 keeps
            // tiny inputs from giving zero-sized levels.
            int levelWidth = Math.max(1, width >> (i + 1));
            int levelHeight = Math.max(1, height >> (i + 1));
            class_6367 level = levels[i];
            if (level == null) levels[i] = new class_6367("BelriVik blur level " + i, levelWidth, levelHeight, false);
            else level.method_1234(levelWidth, levelHeight);
        }
    }

    private void blurPass(CommandEncoder encoder, RenderPipeline pipeline, class_6367 target, GpuTextureView source, float uScale, float vScale) {
        GpuBufferSlice uniform = RenderSystem.getDynamicUniforms()
            .method_71106(matrixBuffer, scratchVector.set(uScale, vScale, 0, 0), offsetVector, matrixBuffer);
        try (RenderPass pass = encoder.createRenderPass(() -> "BelriVik blur chain", target.method_71639(), OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.setUniform("DynamicTransforms", uniform);
            pass.bindTexture("Sampler0", source, RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR));
            // Limits drawing to the part of the target the scale covers: a 960-wide target with
            // uScale 0.5 gives 480, while a scale of 1 or more covers the whole target and skips
            // the scissor.
            int useW = Math.min(target.field_1482, Math.max(1, (int) Math.ceil(uScale * target.field_1482)));
            int useH = Math.min(target.field_1481, Math.max(1, (int) Math.ceil(vScale * target.field_1481)));
            if (useW < target.field_1482 || useH < target.field_1481) pass.enableScissor(0, 0, useW, useH);
            pass.draw(0, 3);
        }
    }

    /**
     * Returns the next level, capped at the last: 2 gives 3, while 4 and 5 both give 5.
     */
    public static int clampLevel(int level) {
        return Math.min(level + 1, LEVEL_COUNT - 1);
    }

    /** RT результата цепочки (для bind), либо {@code null}, если цепочка ещё не строилась или уже освобождена. */
    public final @Nullable GpuTextureView getBlurView(int level) {
        if (activeLevels < 0) return null;
        // The requested index is clamped to [0, activeLevels], so asking past the ready range
        // returns the deepest ready level.
        class_6367 target = levels[Math.min(Math.max(level, 0), activeLevels)];
        return target == null ? null : target.method_71639();
    }

    /** Освобождает GPU-память RT, если блюр не вызывался дольше {@link #BLUR_TIMEOUT_MS}. */
    public final void releaseIfIdle() {
        if (levels[0] == null) return;
        if (System.currentTimeMillis() - lastBlurTime < BLUR_TIMEOUT_MS) return;
        for (int i = 0; i < LEVEL_COUNT; i++) {
            class_6367 level = levels[i];
            if (level != null) {
                level.method_1238();
                levels[i] = null;
            }
        }
        // Zeroing the stored size and activeLevels makes getBlurView return null and the next
        // render rebuild every level.
        lastWidth = 0; lastHeight = 0; activeLevels = -1;
    }

    /** Строит downsample/upsample-цепочку уровней [0..{@code maxLevel}] из {@code source}. */
    public final void render(CommandEncoder encoder, GpuTextureView source, int width, int height, int maxLevel, float uScale, float vScale) {
        ensureSize(width, height);
        lastBlurTime = System.currentTimeMillis();
        // Reset before any pass so that a pass failing midway leaves getBlurView returning null
        // rather than a half-built chain.
        activeLevels = -1;
        // maxLevel 3 downsamples into levels 0..3, redraws levels 0..2 from the level below each,
        // and leaves activeLevels at 2; a negative maxLevel runs no passes yet still sets
        // activeLevels to 0.
        int wanted = Math.min(maxLevel, LEVEL_COUNT - 1);
        GpuTextureView cur = source;
        for (int i = 0; i <= wanted; i++) {
            blurPass(encoder, RenderPipelines.blurDownPipeline, levels[i], cur, uScale, vScale);
            cur = levels[i].method_71639();
        }
        // Each level below wanted is redrawn from level i+1, in ascending order, with the same
        // scales as the downsample.
        for (int i = 0; i < wanted; i++) {
            blurPass(encoder, RenderPipelines.blurUpPipeline, levels[i], levels[i + 1].method_71639(), uScale, vScale);
        }
        activeLevels = Math.max(wanted - 1, 0);
    }
}
