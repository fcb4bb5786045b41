/*
 * Loads client resources as joined text, as a JSON object, or as a Gson-mapped type, all through
 * one cached class_3300 taken from class_310.method_1551(). An IOException from opening or reading
 * is rethrown wrapped in a RuntimeException.
 */
package app.hud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;

@Environment(value=EnvType.CLIENT)
public final class ResourceReader {
    private static final Gson gson = new Gson();
    private static class_3300 resourceManager = class_310.method_1551().method_1478();

    public static String readText(class_2960 resourceId) {
        return ResourceReader.readTextJoined(resourceId, "\n");
    }

    public static String readTextJoined(class_2960 resourceId, String separator) {
        // The manager is captured when the class loads and is fetched again here only if that
        // first lookup gave null.
        if (resourceManager == null) {
            resourceManager = class_310.method_1551().method_1478();
        }
        try (InputStream inputStream = resourceManager.open(resourceId);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));){
            // Line terminators are dropped and the lines rejoined with separator, so a trailing
            // newline is lost; bytes are decoded with the platform default charset.
            String text = bufferedReader.lines().collect(Collectors.joining(separator));
            return text;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject readJsonObject(class_2960 resourceId) {
        String text = ResourceReader.readText(resourceId);
        // Throws if the parsed root is not a JSON object.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static class_2960 coreId(String name) {
        return class_2960.method_60655("belrivik", "core/" + name);
    }

    public static <T> T readJson(class_2960 resourceId, Class<T> type) {
        String json = ResourceReader.readTextJoined(resourceId, "\n");
        return gson.fromJson(json, type);
    }
}
