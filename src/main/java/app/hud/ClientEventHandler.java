/*
 * Client-only event hooks that default to no-ops, so implementers override just the ones they
 * need.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ClientEventHandler {
    default void onEvent(ClientEvent event) {}

    default void onEvent(HitEvent event) {}

    default void onAttack(HitEvent event) {}
}
