package app.hud;

import net.minecraft.class_12225;
import net.minecraft.class_2583;
import net.minecraft.class_327;

/** The point under the mouse that ChatHudMixin asks the chat HUD about; style() is the text style found there, or null. */
public class TooltipLine implements class_12225 {
    private final class_327 textRenderer;
    private final int x;
    private final int y;
    private class_2583 style;

    public TooltipLine(class_327 textRenderer, int x, int y) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
    }

    @Override
    public class_2583 style() {
        return this.style;
    }
}
