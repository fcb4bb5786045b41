/*
 * Gives each distinct lowercased key a sequential numeric id, stored in a properties file under
 * the game directory, or under "config" if that directory cannot be read. The file is read once in
 * the constructor. Every new assignment rewrites the whole file. Both public methods are
 * synchronized, so the counter and the map change together.
 */
package app.hud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.class_310;

public final class UidRegistry {
    private final java.nio.file.Path registryFile;
    private final Properties registry = new Properties();
    private long nextUid = 1L;

    public UidRegistry() {
        java.nio.file.Path directory;
        try {
            directory = class_310.method_1551().field_1697.toPath();
        } catch (Exception e) {
            directory = java.nio.file.Path.of("config");
        }

        registryFile = directory.resolve("BelriVik").resolve("uids.properties");
        loadRegistry();
    }

    public synchronized String getOrCreateUid(String steamId) {
        if (steamId == null || steamId.isBlank()) {
            // Null or blank input is never stored; it maps to the fixed string "unknown".
            return "unknown";
        }
        String normalized = steamId.toLowerCase(Locale.ROOT);
        String existing = registry.getProperty(normalized);
        if (existing != null) {
            return existing;
        }
        // Ids start at 1. For example, the first new key gets "1", the counter moves to 2, and a
        // "registered.1" entry records the key as given plus the current time.
        String assigned = String.valueOf(nextUid++);
        registry.setProperty(normalized, assigned);
        registry.setProperty("registered." + assigned, steamId + "|" + Instant.now());
        saveRegistry();
        return assigned;
    }

    public synchronized String findUid(String steamId) {
        if (steamId == null || steamId.isBlank()) return null;
        return registry.getProperty(steamId.toLowerCase(Locale.ROOT));
    }

    private void saveRegistry() {
        try {
            // The counter is written into the same properties, so numbering continues after a
            // restart. An IOException is swallowed, leaving memory ahead of the file.
            registry.setProperty("nextUid", String.valueOf(nextUid));

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            registry.store(output, "BelriVik local UID registry");
            FileIO.writeAtomically(registryFile, output.toByteArray());
        } catch (IOException ignored) {
        }
    }

    private void loadRegistry() {
        try {
            if (Files.exists(registryFile)) {
                try (InputStream input = Files.newInputStream(registryFile)) {
                    registry.load(input);
                }
            }
            // A missing file leaves the map empty and the counter at 1. An unparseable counter
            // also falls back to 1, while the loaded entries are kept.
            nextUid = Long.parseLong(registry.getProperty("nextUid", "1"));
        } catch (IOException | NumberFormatException ignored) {
            nextUid = 1L;
        }
    }
}
