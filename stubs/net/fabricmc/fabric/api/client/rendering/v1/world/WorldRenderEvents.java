// Stand-in for Fabric API's WorldRenderEvents; not served, so written here for CosmeticRenderer.render(WorldRenderContext).
// The game stand-in's world renderer (class_761) fires AFTER_ENTITIES each world frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(list -> context -> list.forEach(h -> h.afterEntities(context)));

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    private WorldRenderEvents() {
    }
}
