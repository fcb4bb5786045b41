/*
 * Event object carrying the GUI graphics and delta tracker for one render pass; setContext must
 * run before handlers read them, and getGuiContext returns the same graphics as getGuiGraphics.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class RenderEvent extends FlagState {

    private class_332 guiGraphics;
    private class_9779 deltaTracker;

    public void setContext(class_332 guiGraphics, class_9779 deltaTracker) {
        this.guiGraphics = guiGraphics;
        this.deltaTracker = deltaTracker;
    }

    public class_9779 getDeltaTracker() {
        return deltaTracker;
    }

    public class_332 getGuiGraphics() {
        return guiGraphics;
    }

    public class_332 getGuiContext() {
        return getGuiGraphics();
    }
}
