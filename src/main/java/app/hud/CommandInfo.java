package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record CommandInfo(String desc, String shadow) {
    /**
     * These accessors return the record components desc and shadow unchanged.
     */
    public final String getDescValue() {
        return this.desc;
    }

    public final String getName() {
        return this.shadow;
    }
}
