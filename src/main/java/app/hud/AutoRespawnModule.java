/*
 * Client-only module whose handler, on every ClientEvent it receives, calls method_7331 on
 * client.field_1724 and then passes null to client.method_1507.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public final class AutoRespawnModule extends Module implements ClientEventListener, KeyListener {
    @Override
    public final void onEvent(ClientEvent event) {
        client.field_1724.method_7331();
        client.method_1507(null);
    }

    public AutoRespawnModule() {
        super(new ModuleInfo("AutoRespawn", ModuleCategory.PLAYER, "Automatically respawns player after death"));
    }
}
