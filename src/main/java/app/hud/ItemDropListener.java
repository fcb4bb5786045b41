/*
 * A client-only callback that receives an EmptyHudElement through onChange.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ItemDropListener{
    void onChange(EmptyHudElement setting);
}
