// Stand-in for Fabric API's ClientTickEvents; not served, so written here from the mod's calls. The game stand-in fires them each tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(list -> client -> list.forEach(h -> h.onStartTick(client)));
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(list -> client -> list.forEach(h -> h.onEndTick(client)));

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(class_310 client);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
