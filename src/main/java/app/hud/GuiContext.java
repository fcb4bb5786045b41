package app.hud;

import net.minecraft.class_332;

/** The HUD render event, read through getGuiContext(). */
public class GuiContext extends Event2 {
    public class_332 getGuiContext() {
        return getGuiGraphics();
    }
}
