/*
 * Abstract base for client-side commands: subclasses implement execute on a string array, and the
 * CommandInfo settings are fixed at construction.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class Command {
    protected CommandInfo settings;

    public abstract void execute(String[] data) ;

    public final CommandInfo getSettings() {
        return this.settings;
    }

    public Command(CommandInfo settings) {
        this.settings = settings;
    }
}
