/*
 * Carrier for drawing one slot: the graphics context, the slot, an x and y offset, and a width and
 * height, all fixed at construction; further flags come from the FlagState base.
 */
package app.hud;

import net.minecraft.class_1735;
import net.minecraft.class_332;

public final class SlotRenderContext extends FlagState {
    private final class_332 graphics;
    private final class_1735 slot;
    private final int xOffset;
    private final int yOffset;
    private final int width;
    private final int height;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public SlotRenderContext(class_332 graphics, class_1735 slot, int xOffset, int yOffset, int width, int height) {
        this.graphics = graphics;
        this.slot = slot;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
    }

    public class_332 getGraphics() {
        return this.graphics;
    }

    public class_1735 getSlot() {
        return this.slot;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
