/*
 * Stores the draw context and tick counter of the frame being rendered. Until setFrame runs, both
 * getters return null; after that they return the most recently set values.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Holds the draw context and tick counter of the current frame. */
@Environment(EnvType.CLIENT)
public final class HudRenderContext extends FlagState
{
    private class_332 guiContext;
    private class_9779 tickCounter;

    public final void setFrame(class_332 guiContext, class_9779 partialTick)
    {
        this.guiContext = guiContext;
        this.tickCounter = partialTick;
    }

    public final class_9779 getTickCounter() { return tickCounter; }

    public final class_332 getGuiContext()
    { return guiContext; }
}
