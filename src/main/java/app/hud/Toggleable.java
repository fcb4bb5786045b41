package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public interface Toggleable {
    /**
     * The only callback this interface declares for implementers.
     */
    public void onEnable();
}
