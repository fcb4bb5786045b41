package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Слушатель обновлений, получающий {@link PacketWrapper}.
 */
@Environment(EnvType.CLIENT)
public interface UpdateListener {

    /**
     * Вызывается при обновлении.
     *
     * @param packetWrapper обёртка пакета
     */
    void onUpdate(PacketWrapper packetWrapper);
}
