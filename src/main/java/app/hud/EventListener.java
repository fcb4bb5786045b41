/*
 * Client-only callback interface whose default methods do nothing, so an implementer overrides
 * only the general, render or packet hooks it needs.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public interface EventListener {
    public default void handle(Event event) {}

    default void handle(RenderEvent event) {}

    default void onPacket(PacketEvent event) {}
}
