package app.hud;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1007;
import net.minecraft.class_310;

/**
 * The mod's client entrypoint (fabric.mod.json): builds the hub, starts what the code leaves to the start, posts
 * the tick event each client tick and writes the pending config when the game closes.
 */
@Environment(EnvType.CLIENT)
public final class ClientEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        Client hub = new Client();
        hub.getConfigManager().start();
        ChatHistory.register();
        FontPreloader.register();
        RenderPipelines.init();
        WardrobeRenderer.registerRenderers();
        CosmeticsWarmup.start();
        PresenceManager.start();
        ServerAddressResolver.onClientInit(class_310.method_1551());
        FpsSnapshot.load();
        WorldRenderEvents.AFTER_ENTITIES.register(CosmeticRenderer::render);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof class_1007 player) helper.register(new PlayerItemsLayer(player));
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            EntityTracker.update(client);
            hub.getEventManager().hookEvent(new TickEvent());
            hub.getConfigManager().tick();
            ClientRenameModule.applyTitle(client);
            AutoReconnect.tryReconnect(client);
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // What changed since the last 2 s save check is written before the queue is flushed.
            ConfigManager config = hub.getConfigManager();
            config.saveConfigNamed(ConfigManager.DEFAULT_NAME);
            config.saveDraggables();
            config.saveTheme();
            config.saveFriends();
            config.flushWrites();
            NowPlayingMonitor.shutdown();
        });
    }
}
