/*
 * Keeps a static stack of framebuffer-space clip rectangles for nested GL scissoring. Each push
 * converts GUI coordinates to framebuffer pixels, intersects them with the current top and applies
 * the result. Each pop restores the rectangle beneath, or turns clipping off once the stack is
 * empty. Every call must run on the render thread, and pushes must be matched by pops.
 */
package app.hud;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

public final class ScissorStack {
    private static final class_310 client = class_310.method_1551();
    /**
     * Each entry is {x, y, width, height} in framebuffer pixels, measured from the bottom-left
     * corner.
     */
    private static final Deque<int[]> stack = new ArrayDeque<int[]>();

    public static void clearScissor() {
        RenderSystem.assertOnRenderThread();
        stack.clear();
        GL11.glDisable((int)3089);
    }

    public static void pushScissor(float x, float y, float width, float height, float scale) {
        RenderSystem.assertOnRenderThread();
        int framebufferHeight = client.method_22683().method_4507();
        int scissorX = (int)(x * scale);
        // GL measures y from the bottom; for example, framebuffer height 1080, y 100, height 50
        // and scale 2 give 1080 - 300 = 780.
        int scissorY = (int)((float)framebufferHeight - (y + height) * scale);
        int scissorWidth = (int)(width * scale);
        int scissorHeight = (int)(height * scale);
        // Intersect with the enclosing scissor region.
        if (!stack.isEmpty()) {
            int[] top = stack.peek();
            int topX = top[0];
            int topY = top[1];
            int topRight = topX + top[2];
            int topBottom = topY + top[3];
            int right = scissorX + scissorWidth;
            int bottom = scissorY + scissorHeight;
            scissorX = Math.max(scissorX, topX);
            scissorY = Math.max(scissorY, topY);
            int clampedRight = Math.min(right, topRight);
            int clampedBottom = Math.min(bottom, topBottom);
            // Width and height floor at 0, so a rectangle disjoint from its parent clips
            // everything.
            scissorWidth = Math.max(0, clampedRight - scissorX);
            scissorHeight = Math.max(0, clampedBottom - scissorY);
        }
        stack.push(new int[]{scissorX, scissorY, scissorWidth, scissorHeight});
        GL11.glEnable((int)3089);
        GL11.glScissor((int)scissorX, (int)scissorY, (int)scissorWidth, (int)scissorHeight);
    }

    public static void popScissor() {
        RenderSystem.assertOnRenderThread();
        // Popping an empty stack is tolerated, and the top is then reapplied or clipping is
        // switched off.
        if (!stack.isEmpty()) {
            stack.pop();
        }
        if (stack.isEmpty()) {
            GL11.glDisable((int)3089);
        } else {
            int[] top = stack.peek();
            GL11.glScissor((int)top[0], (int)top[1], (int)top[2], (int)top[3]);
        }
    }

    /** Takes screen pixels (AccountsScreen, WardrobeScreen). */
    public static void pushClip(float x, float y, float width, float height) { pushScissor(x, y, width, height, 1.0F); }


    /**
     * The scale comes from the window's computation based on the client's option value, so callers
     * pass GUI-scaled coordinates.
     */
    public static void pushScissorScaled(float x, float y, float width, float height) {
        ScissorStack.pushScissor(x, y, width, height, client.method_22683().method_4476(((Integer)client.field_1690.method_42474().method_41753()).intValue(), client.method_1573()));
    }
}
