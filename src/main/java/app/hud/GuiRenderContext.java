/*
 * Keeps one instance of each of five render helpers for a HUD renderer, and delays font
 * registration until the font registry is first requested. The static saveGlState and
 * restoreGlState calls bracket a 2D drawing pass. Save records the depth-test, depth-mask and
 * blend flags, turns batching on and sets up alpha blending. Restore puts those flags back and
 * turns batching off, so save must run first. flushStates pushes pending work in a fixed order:
 * global batch, world stage, rectangles, then fonts. resetStates releases every helper plus the
 * screen capture.
 */
package app.hud;

import net.minecraft.class_1058;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class GuiRenderContext {
    private final RectRenderer bufferState = new RectRenderer();
    private final FontRegistry deferredState = new FontRegistry();
    private final AtlasState atlasState = new AtlasState();
    private final WorldStage worldStage = new WorldStage();
    private final ModelState modelState = new ModelState();
    /**
     * Makes the font registration in initDeferred run once for each context.
     */
    private boolean deferredInitDone = false;

    /**
     * These flags are static, so they are shared by every context and hold the values from the
     * most recent saveGlState call.
     */
    private static boolean stateSaved = false;
    private static boolean depthWasEnabled;
    private static boolean depthMaskWasOn;
    private static boolean blendWasEnabled;

    private void initDeferred() {
        if (deferredInitDone) return;
        // The flag is set before registerFonts runs, so a re-entrant or later call returns early
        // instead of registering twice.
        deferredInitDone = true;
        deferredState.registerFonts(java.util.List.of(FontHolder.regular));
    }

    public final WorldStage getWorldStage() {
        return worldStage;
    }

    public final RectRenderer getBufferState() {
        return bufferState;
    }

    public final FontRegistry getDeferredState() {
        initDeferred();
        return deferredState;
    }

    /**
     * Depth test is restored in both directions because saveGlState always disables it. The depth
     * mask only needs switching back on, since save always turns it off. Blend is only turned off
     * if it was off before.
     */
    public static void restoreGlState() {
        BatchManager.setBatching(false);
        if (depthMaskWasOn) {
            GL11.glDepthMask(true);
        }
        if (depthWasEnabled) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        } else {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
        if (!blendWasEnabled) {
            GL11.glDisable(GL11.GL_BLEND);
        }
        stateSaved = false;
    }

    public final void flushStates() {
        BatchManager.flushBatch();
        worldStage.flush();
        bufferState.flushIfPending();
        deferredState.flush();
    }

    public final ModelState getModelState() {
        return modelState;
    }

    public final AtlasState getAtlasState() {
        return atlasState;
    }

    public final void resetStates() {
        bufferState.releaseResources();
        deferredState.clear();
        modelState.reset();
        worldStage.reset();
        atlasState.releaseResources();
        ScreenCapture.release();
    }

    /**
     * Returns early for a null sprite or a zero width or height. Otherwise it passes the sprite's
     * texture and four coordinate values read from the sprite. The boolean becomes a 1f or 0f
     * horizontal-flip argument, and the last argument is always 0f.
     */
    public static void drawSprite(class_1058 sprite, float x, float y, float width, float height, int color, boolean flip) {
        if (sprite == null || width == 0 || height == 0) return;

        float horizontalFlip = flip ? 1f : 0f;

        Render.Images.drawTextureUv(
                sprite.method_45852(),
                x, y, width, height,
                sprite.method_4594(),
                sprite.method_4593(),
                sprite.method_4577(),
                sprite.method_4575(),
                color, horizontalFlip, 0f
        );
    }

    /**
     * The previous flags are read before anything is changed, so restoreGlState sees the caller's
     * state. Colour uses ordinary source-alpha blending. For alpha, the source is added in full
     * and the destination is scaled by one minus source alpha. For example, alpha 0.5 drawn over
     * alpha 0.5 gives 0.5 + 0.5 × 0.5 = 0.75.
     */
    public static void saveGlState() {
        stateSaved = true;

        BatchManager.setBatching(true);

        depthWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        depthMaskWasOn = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        blendWasEnabled = GL11.glIsEnabled(GL11.GL_BLEND);

        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA,
                GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ONE,
                GL11.GL_ONE_MINUS_SRC_ALPHA
        );
    }
}
