// Stand-in for the game's class_1144 (SoundManager); not served, so written here from the mixins' targets. Keeps the
// sounds played. As the game does, an id in a mod's namespace resolves through that namespace's sounds.json on the
// class path to a sound file beside it; one that doesn't resolve is reported and not played (the game's own sounds,
// which aren't here, stay as they are).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();
    /** Each namespace's sounds.json, read once, as the game reads them at resource load. */
    private final Map<String, JsonObject> events = new HashMap<>();

    /** play */
    public class_1140.class_11518 method_4873(class_1113 sound) {
        if (!this.resolves(sound)) return class_1140.class_11518.field_60956;
        this.played.add(sound);
        return class_1140.class_11518.field_60954;
    }

    /** play after a delay */
    public void method_4872(class_1113 sound, int delay) {
        if (this.resolves(sound)) this.played.add(sound);
    }

    private boolean resolves(class_1113 sound) {
        class_2960 id = sound.method_4775();
        boolean found = id.method_12836().equals("minecraft");
        JsonObject event = found ? null : this.events.computeIfAbsent(id.method_12836(), class_1144::read).getAsJsonObject(id.method_12832());
        if (event != null) {
            for (JsonElement entry : event.getAsJsonArray("sounds")) {
                // A sound is a name or an object with one; "ns:path" stands for assets/ns/sounds/path.ogg.
                class_2960 file = class_2960.method_60654(entry.isJsonObject() ? entry.getAsJsonObject().get("name").getAsString() : entry.getAsString());
                found |= class_1144.class.getResource("/assets/" + file.method_12836() + "/sounds/" + file.method_12832() + ".ogg") != null;
            }
        }
        System.out.println(found ? "[sound] " + id + (sound instanceof class_1109 p ? " volume " + p.volume : "") : "[sound] unknown sound event " + id);
        return found;
    }

    private static JsonObject read(String namespace) {
        try (var in = class_1144.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }
}
