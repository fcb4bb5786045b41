package app.hud;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * The HUD render event as posted once per frame (EventBus.getShaderHandEvent2D()); being the last
 * of the chain it reaches handlers written for each of its names.
 */
public final class HudRenderEvent extends GuiContext {
    public void onRender(class_332 context, class_9779 tickCounter) {
        setContext(context, tickCounter);
    }
}
