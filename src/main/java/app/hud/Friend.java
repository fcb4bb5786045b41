package app.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record Friend(String name) {
    public Friend(String name) {
        this.name = name;
    }

    /**
     * Returns the same string as name(), including null.
     */
    public final String getName() {
        return this.name;
    }

    /** friends.json stores each entry as its bare name. */
    public final JsonElement toJson() {
        return new JsonPrimitive(this.name);
    }
}
