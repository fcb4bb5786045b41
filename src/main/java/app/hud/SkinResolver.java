/*
 * Returns a skin texture id for a username without blocking. The first request for a lowercased
 * name queues a lookup on a two-thread pool, and meanwhile a fixed offline skin derived from the
 * name is returned. The lookup fetches the UUID from the profile API and asks the client for that
 * profile's skin. The result is stored in resolvedSkins, which later calls return. pendingFetches
 * allows one lookup per name at a time. failedFetches blocks retries for failed names and is never
 * cleared.
 */
package app.hud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

import org.jspecify.annotations.Nullable;

@Environment(value=EnvType.CLIENT)
public final class SkinResolver {
    /**
     * Daemon threads keep the pool from holding the JVM open at exit, and two threads cap
     * concurrent HTTP lookups.
     */
    private static final ExecutorService fetchExecutor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "BelriVik menu skins");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, class_2960> resolvedSkins = new ConcurrentHashMap<String, class_2960>();
    private static final Map<String, Boolean> pendingFetches = new ConcurrentHashMap<String, Boolean>();
    private static final Map<String, class_2960> fallbackSkins = new ConcurrentHashMap<String, class_2960>();
    private static final Map<String, Boolean> failedFetches = new ConcurrentHashMap<String, Boolean>();
    // The system property points the profile lookup at another host (on this machine, the stand-in).
    private static final String profileApi = System.getProperty("belrivik.mojang.api", "https://api.mojang.com");

    public static class_2960 getSkinTexture(@Nullable String username) {
        // Null or blank names never start a lookup and all share one fallback entry.
        if (username == null || username.isBlank()) {
            return SkinResolver.getFallbackSkin("");
        }

        // Remote results are keyed by the lowercased name, so "Steve" and "steve" share one
        // lookup. The fallback is keyed by the name as given, so their offline skins can differ.
        String normalized = username.toLowerCase(Locale.ROOT);
        class_2960 cached = resolvedSkins.get(normalized);
        if (cached != null) {
            return cached;
        }

        // putIfAbsent is atomic, so concurrent callers for one name queue only a single task.
        if (!failedFetches.containsKey(normalized) && pendingFetches.putIfAbsent(normalized, Boolean.TRUE) == null) {
            fetchExecutor.execute(() -> SkinResolver.loadRemoteSkin(username, normalized));
        }

        return SkinResolver.getFallbackSkin(username);
    }

    private static class_2960 getFallbackSkin(String username) {
        // computeIfAbsent computes each offline skin once per exact name string.
        return fallbackSkins.computeIfAbsent(username, SkinResolver::resolveOfflineSkin);
    }

    private static class_2960 resolveOfflineSkin(String username) {
        UUID offlineUuid = SkinResolver.offlineUuid(username);
        class_2960 texture = IdentifierHelper.extractId(class_1068.method_4648((UUID)offlineUuid).comp_1626());
        // Falls back to method_4649 when no id can be extracted from the offline skin entry.
        return texture != null ? texture : class_1068.method_4649();
    }

    private static void loadRemoteSkin(String username, String normalized) {
        try {
            UUID uuid = SkinResolver.fetchUuid(username);
            // A null UUID covers a non-200 response, a missing id, a malformed id or a network
            // error. Each of these marks the name failed.
            if (uuid == null) {
                failedFetches.put(normalized, true);
                return;
            }

            class_310 client = class_310.method_1551();
            if (client == null) {
                // Returns without marking failure, so finally clears the pending flag and a later
                // call can retry.
                return;
            }

            // join blocks only this pool thread, never the caller of getSkinTexture.
            Optional<?> skinLookup = (Optional<?>) client.method_1582().method_52863(new GameProfile(uuid, username)).join();
            if (skinLookup.isEmpty()) {
                failedFetches.put(normalized, true);
                return;
            }
            class_8685 skinEntry = (class_8685) skinLookup.get();
            class_2960 texture = IdentifierHelper.extractId(skinEntry.comp_1626());
            if (texture == null) {
                failedFetches.put(normalized, true);
                return;
            }
            resolvedSkins.put(normalized, texture);
        } catch (Throwable ignored) {
            failedFetches.put(normalized, true);
        } finally {
            // Runs on every path, including success and failure, so the name is never left marked
            // as in flight.
            pendingFetches.remove(normalized);
        }
    }

    @Nullable
    private static UUID fetchUuid(String username) {
        HttpURLConnection connection = null;
        try {
            // The name is URL-encoded so spaces or symbols cannot change the request path.
            URL url = URI.create(profileApi + "/users/profiles/minecraft/" + URLEncoder.encode(username, StandardCharsets.UTF_8)).toURL();
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            // Five-second connect and read timeouts bound how long one lookup can hold a pool
            // thread.
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)){
                JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
                if (object.has("id")) {
                    UUID parsed = SkinResolver.parseUuid(object.get("id").getAsString());
                    return parsed;
                }
            }
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Nullable
    private static UUID parseUuid(String raw) {
        try {
            if (raw.length() == 32) {
                // A 32-character undashed id is split 8-4-4-4-12 (indices 0-8, 8-12, 12-16, 16-20,
                // 20-32) before parsing. Any other length is parsed as is, and malformed input
                // yields null.
                return UUID.fromString(raw.substring(0, 8) + "-" + raw.substring(8, 12) + "-" + raw.substring(12, 16) + "-" + raw.substring(16, 20) + "-" + raw.substring(20));
            }
            return UUID.fromString(raw);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID offlineUuid(String username) {
        // Name-based (MD5, version 3) UUID of "OfflinePlayer:" plus the name, so the same name
        // always maps to the same UUID and the same default skin.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    private SkinResolver() {
    }
}
