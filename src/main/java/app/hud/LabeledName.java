package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record LabeledName(String name) {
    public LabeledName(String name) {
        this.name = name;
    }

    /**
     * Returns the same string as name(), including null.
     */
    public final String label() {
        return this.name;
    }
}
