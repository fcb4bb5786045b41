// Stand-in for Sodium's client entrypoint (Sodium is not served): the launcher registers it with the mod `sodium` when
// started with -Dstandin.sodium=true. It creates the terrain renderer, which draws the terrain each world frame.
package net.caffeinemc.mods.sodium.client;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

public final class SodiumEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        SodiumWorldRenderer renderer = new SodiumWorldRenderer();
        WorldRenderEvents.AFTER_ENTITIES.register(context -> renderer.drawTerrain());
    }
}
