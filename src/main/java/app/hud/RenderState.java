/*
 * Holds the draw context and tick counter for one render pass, on top of FlagState. Both getters
 * return null until setContext has run, and each call to setContext replaces both values together.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class RenderState
    extends FlagState {
    private class_332 drawContext;
    private class_9779 tickCounter;

    public final void setContext(class_332 drawContext, class_9779 tickCounter) {
        this.drawContext = drawContext;
        this.tickCounter = tickCounter;
    }

    public final class_9779 getTickCounter() {
        return this.tickCounter;
    }

    public final class_332 getDrawContext() {
        return this.drawContext;
    }
}
