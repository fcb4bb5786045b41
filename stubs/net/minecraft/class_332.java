// Stand-in for the game's class_332 (DrawContext); not served, so written here from the mod's calls. Draw calls do no GPU work.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2fStack;

public class class_332 {
    private final class_310 client;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    /** the GUI render state this context draws into */
    public final class_11246 field_59826;

    public class_332(class_310 client, class_11246 state, int mouseX, int mouseY) {
        this.client = client;
        this.field_59826 = state;
    }

    public int method_51421() {
        return this.client.method_22683().method_4486();
    }

    public int method_51443() {
        return this.client.method_22683().method_4502();
    }

    public Matrix3x2fStack method_51448() {
        return this.matrices;
    }

    /** enableScissor: the scissor boxes pushed and not yet popped. */
    public final java.util.ArrayDeque<int[]> scissors = new java.util.ArrayDeque<>();

    public void method_44379(int x1, int y1, int x2, int y2) {
        this.scissors.push(new int[]{x1, y1, x2, y2});
    }

    /** the scissor stack, over the boxes above */
    public final ScissorStack field_44659 = new ScissorStack();

    /** Stand-in for the scissor stack. */
    public final class ScissorStack {
        /** the scissor box in effect, or null */
        public class_8030 method_70863() {
            int[] b = class_332.this.scissors.peek();
            return b == null ? null : new class_8030(b[0], b[1], b[2] - b[0], b[3] - b[1]);
        }
    }

    /** disableScissor */
    public void method_44380() {
        this.scissors.poll();
    }

    /** Stand-in: what was drawn, in order ("fill x1 y1 x2 y2", a sprite's id, a text); a reader clears it. */
    public static final java.util.List<String> DRAWN = new java.util.ArrayList<>();

    private static void drawn(String what) {
        if (DRAWN.size() > 20000) DRAWN.clear();
        DRAWN.add(what);
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn("fill " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    /** fillGradient */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    /** drawText(OrderedText) */
    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
    }

    /** drawGuiTexture */
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        drawn(sprite.toString());
    }

    /** drawGuiTexture with a colour */
    public void method_52707(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, int color) {
        drawn(sprite.toString());
    }

    /** drawGuiTexture (a region of a sprite) */
    public void method_70846(RenderPipeline pipeline, class_2960 sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
    }

    /** drawTextWithShadow(Text) */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        drawn(text.getString());
    }

    /** drawTextWithShadow(OrderedText) */
    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
    }

    /** drawCenteredTextWithShadow */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        drawn(text);
    }

    /** drawHoverEvent: the tooltip of a text style's hover event */
    public void method_51441(class_327 textRenderer, class_2583 style, int x, int y) {
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        drawn("item");
    }

    /** drawStackOverlay */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
    }
}
