/*
 * Keeps a one-shot snapshot of video option values on disk as a flat JSON object of string values.
 * collect turns parallel option and value arrays into a map. save writes that map, or deletes the
 * file when the map is empty. load applies each known option through
 * ShaderOverrides.trySetOptionValue and then deletes the file. I/O and parse failures are
 * swallowed instead of reported.
 */
package app.hud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;

@Environment(EnvType.CLIENT)
public final class FpsSnapshot {
   private static final String SNAPSHOT_FILE = "fps-snapshot.json";

   private FpsSnapshot() {
   }

   /**
    * keys and values are read by the same index, so values must be at least as long as keys; null
    * entries are skipped, and the LinkedHashMap keeps the keys array order.
    */
   public static Map<String, String> collect(VideoOptions.Option<?>[] keys, Object[] values) {
      LinkedHashMap map = new LinkedHashMap();

      for (int i = 0; i < keys.length; i++) {
         if (values[i] != null) {
            map.put(keys[i].getKey(), valueToString(values[i]));
         }
      }

      return map;
   }

   private static String valueToString(Object value) {
      // Enums are written with name(), which does not depend on any toString override; every other
      // value goes through String.valueOf.
      return value instanceof Enum<?> e ? e.name() : String.valueOf(value);
   }

   public static void save(Map<String, String> values) {
      // An empty map means nothing to restore, so any old snapshot is removed instead of writing
      // an empty object.
      if (values.isEmpty()) {
         delete();
      } else {
         JsonObject root = new JsonObject();

         for (Map.Entry<String, String> entry : values.entrySet()) {
            root.addProperty(entry.getKey(), entry.getValue());
         }

         // A failure to create the folder or write the file is dropped silently, and the caller
         // gets no signal.
         try {
            Path file = snapshotPath();
            Files.createDirectories(file.getParent());
            FileIO.writeAtomically(file, root.toString().getBytes(StandardCharsets.UTF_8));
         } catch (IOException | RuntimeException e) {
         }
      }
   }

   // Restores the saved options and removes the snapshot; returns how many were applied
   public static int load() {
      Path file = snapshotPath();
      if (!Files.exists(file)) {
         return 0;
      } else {
         JsonObject root;
         try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws when the top level is not an object; that is caught here too,
            // and the broken file is deleted so it is not read again.
            root = JsonParser.parseReader(reader).getAsJsonObject();
         } catch (IOException | RuntimeException e) {
            delete();
            return 0;
         }

         class_315 options = class_310.method_1551().field_1690;
         // This early return leaves the file in place, so a later call can still restore the
         // snapshot once options exist.
         if (options == null) {
            return 0;
         } else {
            int restored = 0;

            // The loop walks the known options rather than the JSON keys, so unknown keys in the
            // file are ignored.
            for (VideoOptions.Option<?> option : VideoOptions.options) {
               if (root.has(option.getKey())) {
                  String value = root.get(option.getKey()).getAsString();
                  // Only options that trySetOptionValue accepts are counted; with three stored
                  // keys and one rejected, load returns 2.
                  if (ShaderOverrides.trySetOptionValue(option, options, value)) {
                     restored++;
                  }
               }
            }

            // The file is deleted even when some values were rejected, so each snapshot is applied
            // at most once.
            delete();
            return restored;
         }
      }
   }

   public static void delete() {
      try {
         Files.deleteIfExists(snapshotPath());
      } catch (IOException | RuntimeException e) {
      }
   }

   /**
    * Uses the same "BelriVik" folder under field_1697 as the configs folder opened by ".cfg dir".
    */
   private static Path snapshotPath() {
      return class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("fps-snapshot.json");
   }
}
