/*
 * A single-method callback that receives an Event, so it can be supplied as a lambda.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public interface EventCallback {
    public void onEvent(Event event);
}
