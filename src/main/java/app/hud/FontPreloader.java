/*
 * Loads fonts once, on the end of the first client tick where method_1478 and method_22683 both
 * return values and the registry has a loader that is not yet loaded. register ignores repeat
 * calls, and a thrown exception just leaves the work to a later tick.
 */
package app.hud;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

public final class FontPreloader {

    private static boolean registered = false;
    private static boolean applied = false;

    public static void register() {
        if (registered) return;
        registered = true;

        ClientTickEvents.END_CLIENT_TICK.register((class_310 client) -> {
            if (applied || client.method_1478() == null || client.method_22683() == null) {
                return;
            }
            try {
                FontRegistry registry = FontRegistry.get();
                FontLoader loader = registry.getLoader();
                if (loader != null && !loader.isLoaded()) {
                    loader.loadFonts();
                    // Set only after a load started here; if the loader is already loaded, applied
                    // stays false and the check repeats every tick.
                    applied = true;
                }
            } catch (Exception ignored) {
            }
        });
    }

    public static boolean isApplied() {
        return applied;
    }
}
