/*
 * Keeps FriendCommand's behaviour but replaces its settings with usage text for the "fr" alias.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FriendShortCommand extends FriendCommand
{
    {
        settings = new CommandInfo(".fr list | .fr add <name> | .fr remove <name>", "fr");
    }
}
