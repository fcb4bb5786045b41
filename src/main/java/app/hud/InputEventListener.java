package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-only under Fabric's environment marker. Implement it in client code only.
 */
@Environment(EnvType.CLIENT)
public interface InputEventListener {
    void onEvent(InputEvent event);
}
