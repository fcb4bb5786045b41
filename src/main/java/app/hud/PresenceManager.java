/*
 * Tracks which players on the current multiplayer server also run this mod, by talking to an HTTP
 * presence service. A single daemon scheduler thread polls every 30 seconds. On each poll,
 * refreshPresence hashes the server host to 16 hex characters, announces the local player on every
 * other poll (or on the next poll after a failed announce) when the presence option permits, and
 * then fetches the names reported for that hash. Fetched names are kept with a last-seen time,
 * pruned after 150 seconds, and republished as an immutable set that other threads read through
 * getPlayers and isModded. Wardrobe changes queue one extra, rate-limited announce on the same
 * thread, so the maps, the poll counter and the cooldown timestamp are written only by that
 * thread.
 */
package app.hud;

import com.google.common.hash.Hashing;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import gne.InterfaceModule;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

public final class PresenceManager {
    // The system properties point the service at another host (on this machine, the stand-in).
    private static final String primaryBaseUrl = System.getProperty("belrivik.presence.primary", "https://presence-direct.example/api/v1");
    /**
     * getApiBase picks between the two bases once, by probing the primary's health endpoint.
     */
    private static final String fallbackBaseUrl = System.getProperty("belrivik.presence.fallback", "https://presence.example/api/v1");
    /**
     * Announces go out only on odd polls, so an unbroken run announces about every 60 seconds.
     */
    private static final long pollIntervalSeconds = 30L;
    /**
     * Minimum gap between wardrobe-triggered announces, measured from lastUpdateTime.
     */
    private static final long updateCooldownMs = 12000L;
    /**
     * Wait before acting on a wardrobe change, so a burst of changes leads to one announce.
     */
    private static final long worldChangeDelayMs = 4000L;
    /**
     * 150 seconds is five poll intervals, so a name survives a few missed or empty fetches before
     * it is dropped.
     */
    private static final long staleThresholdMs = 150000L;
    /**
     * Resolved API base, set once by getApiBase; volatile for its double-checked read.
     */
    private static volatile String base;
    private static final HttpClient httpClient;

    static {
        httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5L)).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static final ScheduledExecutorService scheduler;

    static {
        // Daemon, so it never holds the JVM open. A single thread runs every task in turn, so
        // retry sleeps delay the next poll.
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "BelriVik presence");
            thread.setDaemon(true);
            return thread;
        });
    }

    private static volatile String install;
    /**
     * Replaced wholesale and never mutated, so readers always see one complete snapshot.
     */
    private static volatile Set<String> withMod = Set.of();
    /**
     * Hash of the current server, or null when not on one; fetches and retries compare against it
     * to drop work for a server the player has left.
     */
    private static volatile String world;
    /**
     * Raw server address, lowercased, sent as the "a" field.
     */
    private static volatile String address;
    private static volatile String gameVersion;
    private static volatile String modVersion;

    /**
     * Nick to the millisecond time it was last returned by the service.
     */
    private static final Map<String, Long> lastSeen = new HashMap<>();
    /**
     * Nick to encoded outfit; trimmed to keys still in lastSeen after each fetch.
     */
    private static final Map<String, String> playerData = new HashMap<>();
    /**
     * Counts polls that reached a valid hash; its parity gates routine announces.
     */
    private static long tickCount;
    private static volatile boolean started;
    /**
     * True while a wardrobe-triggered announce is queued, so further changes add no second task.
     */
    private static final AtomicBoolean updateScheduled = new AtomicBoolean();
    private static long lastUpdateTime;
    private static boolean wardrobeListenerRegistered;
    private static ExtraTabModule presenceModule;
    private static InterfaceModule privacyModule;
    /**
     * Set when an announce fails; forces an announce on the next allowed poll whatever the parity.
     */
    private static boolean presenceDisabled;

    private PresenceManager() {
    }

    /**
     * The first poll runs after 5 seconds, and each later one starts 30 seconds after the previous
     * one ends.
     */
    public static void start() {
        if (started) {
            return;
        }
        started = true;
        scheduler.scheduleWithFixedDelay(PresenceManager::refreshPresence, 5L, pollIntervalSeconds, TimeUnit.SECONDS);
    }

    public static Set<String> getPlayers() {
        return withMod;
    }

    public static int getModdedPlayerCount() {
        return withMod.size();
    }

    public static boolean isModded(String nick) {
        return !withMod.isEmpty() && withMod.contains(nick);
    }

    /**
     * Allows sharing when the module cannot be found.
     */
    public static boolean isSharingAllowed() {
        InterfaceModule module = getPrivacyModule();
        return module == null || module.isTabOwnHighlighted();
    }

    /**
     * Everything is caught, because a task that throws under scheduleWithFixedDelay is never run
     * again.
     */
    private static void refreshPresence() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            registerWardrobeListener();
            // Not connected to a server, so all per-server state is dropped.
            if (client.method_1558() == null) {
                world = null;
                address = null;
                lastSeen.clear();
                withMod = Set.of();
                playerData.clear();
                OutfitCache.clear();
                return;
            }
            // Connected but no player yet; state is kept and the poll skipped.
            if (client.field_1724 == null) {
                return;
            }
            String hash = computeWorldHash();
            if (hash == null) {
                return;
            }
            // On a server switch the previous server's players and outfits are cleared so they do
            // not show on the new one.
            if (!hash.equals(world)) {
                world = hash;
                lastSeen.clear();
                withMod = Set.of();
                playerData.clear();
                OutfitCache.clear();
            }
            tickCount++;
            // Example: ticks 1 and 3 announce and tick 2 does not; if tick 3 fails, tick 4
            // announces too. Clearing the flag when disallowed means that, once presence is
            // allowed again, announces wait for an odd tick.
            if (!isPresenceAllowed()) {
                presenceDisabled = false;
            } else if (tickCount % 2L == 1L || presenceDisabled) {
                presenceDisabled = !sendPresenceWithRetry(hash);
            }
            // Runs even when the own announce was skipped or failed, so other players still
            // appear.
            try {
                fetchPlayers(hash);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Retried on each poll until the client and the wardrobe manager exist. The flag is set before
     * addListener, so the listener is added at most once.
     */
    private static void registerWardrobeListener() {
        if (wardrobeListenerRegistered || Client.instance == null) {
            return;
        }

        Wardrobe manager = Client.instance.getWardrobeManager();
        if (manager == null) {
            return;
        }

        wardrobeListenerRegistered = true;
        manager.addListener(PresenceManager::onWardrobeChanged);
    }

    /**
     * Only a found module is cached; a null result is looked up again next time.
     */
    private static ExtraTabModule getPresenceModule() {
        if (presenceModule != null) {
            return presenceModule;
        }

        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return null;
        }

        presenceModule = Client.instance.getModuleManager().getModule(ExtraTabModule.class);
        return presenceModule;
    }

    private static InterfaceModule getPrivacyModule() {
        if (privacyModule != null) {
            return privacyModule;
        }

        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return null;
        }

        privacyModule = Client.instance.getModuleManager().getModule(InterfaceModule.class);
        return privacyModule;
    }

    private static boolean isPresenceAllowed() {
        ExtraTabModule module = getPresenceModule();
        return module == null || module.isShowSelfToOthers();
    }

    /**
     * Up to three attempts, waiting 2 then 5 seconds between them and not after the last. Returns
     * true if the server changed during a wait, so an announce for the old hash is dropped without
     * marking a failure.
     */
    private static boolean sendPresenceWithRetry(String hash) {
        for (int attempt = 0; attempt < 3; attempt++) {
            try {
                if (postPresence(hash)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            if (attempt == 2) {
                break;
            }
            try {
                Thread.sleep(attempt == 0 ? 2000L : 5000L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return false;
            }
            if (!hash.equals(world)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Double-checked locking on the volatile field. An empty id from loadOrCreateClientId is
     * cached too, and appendField then omits "c".
     */
    private static String getInstallId() {
        String id = install;
        if (id != null) {
            return id;
        }

        synchronized (PresenceManager.class) {
            if (install == null) {
                install = loadOrCreateClientId();
            }
            return install;
        }
    }

    /**
     * The health probe runs once. Its result holds for the rest of the session even if the primary
     * recovers or fails later.
     */
    private static String getApiBase() {
        String url = base;
        if (url != null) {
            return url;
        }

        synchronized (PresenceManager.class) {
            if (base == null) {
                base = isHealthy(primaryBaseUrl) ? primaryBaseUrl : fallbackBaseUrl;
            }
            return base;
        }
    }

    /**
     * Reads the id from BelriVik/client-id under the game directory. Otherwise it makes 8 random
     * bytes, giving 16 lowercase hex characters, and tries to save them. If the save fails, the id
     * is still used but is not reused after a restart.
     */
    private static String loadOrCreateClientId() {
        Path idPath;
        try {
            idPath = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("client-id");
        } catch (Throwable ignored) {
            return "";
        }
        try {
            if (Files.exists(idPath)) {
                // Any 16 characters allowed by sanitize pass here, not only hex digits. Example: a
                // stored "ABCDEF0123456789" with a newline trims to 16 characters and becomes
                // "abcdef0123456789".
                String stored = sanitize(Files.readString(idPath, StandardCharsets.UTF_8).trim(), 16);
                if (stored.length() == 16) {
                    return stored.toLowerCase(Locale.ROOT);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        String id = HexFormat.of().formatHex(bytes);
        try {
            Files.createDirectories(idPath.getParent());
            Files.writeString(idPath, id, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ignored) {
        }
        return id;
    }

    /**
     * Returns the first 16 hex characters (64 bits) of SHA-256 over the resolved host, or null
     * when there is no player or address. It also sets address as a side effect.
     */
    private static String computeWorldHash() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            class_642 data = client.method_1558();
            if (data != null && data.field_3761 != null && !data.field_3761.isEmpty()) {
                address = data.field_3761.toLowerCase(Locale.ROOT);
                return Hashing.sha256().hashString(resolveHost(data.field_3761), StandardCharsets.UTF_8).toString().substring(0, 16);
            }
            return null;
        }
        return null;
    }

    /**
     * Every raw address for which matchesKnownHost is true hashes as one fixed host, so all such
     * addresses share a presence list.
     */
    private static String resolveHost(String raw) {
        if (ServerAddressResolver.matchesKnownHost(raw)) {
            return "game-server.example";
        }
        return ServerAddressResolver.normalizeHost(raw);
    }

    /**
     * A missing player or name returns true, so the retry loop stops without marking a failure.
     * Status 400 also counts as success, so a rejected body is not resent.
     */
    private static boolean postPresence(String hash) throws Exception {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return true;
        }
        String username = client.field_1724.method_7334().name();
        if (username == null || username.isEmpty()) {
            return true;
        }

        StringBuilder body = new StringBuilder(160);
        // Example body start: {"s":"<16-char hash>","n":"Steve" followed by the optional fields.
        // The name keeps every character except backslash and double quote.
        body.append("{\"s\":\"").append(hash).append("\",\"n\":\"").append(sanitizeName(username)).append('"');
        appendField(body, "c", getInstallId());
        appendField(body, "v", getModVersion());
        appendField(body, "m", getGameVersion());
        appendField(body, "a", address);
        appendField(body, "h", HardwareId.get());
        // The encoded outfit is appended as returned by OutfitCodec, without sanitize.
        String outfitField = buildOutfitField();
        if (!outfitField.isEmpty()) {
            body.append(",\"o\":\"").append(outfitField).append('"');
        }
        body.append('}');
        HttpRequest request = HttpRequest.newBuilder(URI.create(getApiBase() + "/presence")).timeout(Duration.ofSeconds(6L)).header("content-type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build();
        HttpResponse<Void> response = httpClient.send(request, HttpResponse.BodyHandlers.discarding());
        int status = response.statusCode();
        // Example: 204 / 100 is 2, so it succeeds, while 302 or 500 fails.
        return status / 100 == 2 || status == 400;
    }

    /**
     * Returns empty unless the wardrobe module is enabled and set to show both on self and to
     * others. The accent colour is masked to 24-bit RGB, dropping alpha, with a fixed default when
     * no theme colour exists.
     */
    private static String buildOutfitField() {
        WardrobeModule wardrobeModule = WardrobeModule.getInstance();
        if (wardrobeModule == null || !wardrobeModule.isEnabled() || !wardrobeModule.isShowingOnSelf() || !wardrobeModule.isShowingToOthers()) {
            return "";
        }

        if (Client.instance == null || Client.instance.getWardrobeManager() == null) {
            return "";
        }

        ColorTheme theme = Client.instance.getThemeManager() == null ? null : Client.instance.getThemeManager().getColorTheme();
        int accent = theme != null && theme.getColor() != null ? theme.getColor().getRGB() & 16777215 : 44799;
        return OutfitCodec.encodeOutfit(Client.instance.getWardrobeManager().getLook(), accent);
    }

    private static void appendField(StringBuilder body, String key, String value) {
        // The address may be up to 64 kept characters and every other field 32; a value that
        // sanitizes to empty adds no key.
        String safeValue = sanitize(value, key.equals("a") ? 64 : 32);
        if (safeValue.isEmpty()) {
            return;
        }
        body.append(",").append('"').append(key).append('"').append(':').append('"').append(safeValue).append('"');
    }

    private static String sanitizeName(String value) {
        return value.replace("\\", "").replace("\"", "");
    }

    /**
     * Keeps only ASCII letters, digits and . - _ + :, stopping once maxLength characters are kept.
     * Example: "1.20.1 (beta)" with limit 32 becomes "1.20.1beta".
     */
    private static String sanitize(String value, int maxLength) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder(Math.min(value.length(), maxLength));
        for (int index = 0; index < value.length() && result.length() < maxLength; index++) {
            char character = value.charAt(index);
            boolean allowed = character >= 'a' && character <= 'z' || character >= 'A' && character <= 'Z' || character >= '0' && character <= '9' || character
                    == '.' || character == '-' || character == '_' || character == '+' || character == ':';
            if (allowed) {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * A non-200 reply leaves the previous set in place. The world check runs after the request
     * returns, so a reply that arrives after a server switch is discarded.
     */
    private static void fetchPlayers(String hash) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(getApiBase() + "/presence/" + hash)).timeout(Duration.ofSeconds(6L)).GET().build();
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() != 200) {
            return;
        }
        if (!hash.equals(world)) {
            return;
        }
        Set<String> active = parsePlayerIds(response.body());
        long now = System.currentTimeMillis();
        for (String nick : active) {
            lastSeen.put(nick, now);
        }
        // Names absent from this reply stay until 150 seconds after their last report, so one
        // missed fetch does not hide them.
        lastSeen.values().removeIf(ts -> now - ts > staleThresholdMs);
        withMod = Set.copyOf(lastSeen.keySet());
        Map<String, String> outfits = OutfitCodec.parseOutfitMap(response.body());
        // Outfits change only for names in this reply. A listed name with no outfit loses its old
        // one, and unlisted names keep theirs until pruned.
        for (String nick : active) {
            String data = outfits.get(nick);
            if (data == null) {
                playerData.remove(nick);
            } else {
                playerData.put(nick, data);
            }
        }
        // Drops outfits of nicks pruned from lastSeen before passing the map to OutfitCache.
        playerData.keySet().retainAll(lastSeen.keySet());
        OutfitCache.load(playerData);
    }

    /**
     * Reads only the first bracketed list and splits it at every comma, with no escape handling.
     * Example: [ "ab", x, "" ] gives {ab}, because x is unquoted and "" is shorter than 3. With no
     * brackets the result is empty, which adds nothing and removes nothing.
     */
    private static Set<String> parsePlayerIds(String source) {
        int opening = source.indexOf('[');
        int closing = source.indexOf(']', opening + 1);
        if (opening < 0 || closing < 0) {
            return Set.of();
        }

        Set<String> result = new HashSet<>();
        for (String item : source.substring(opening + 1, closing).split(",")) {
            String trimmed = item.trim();
            if (trimmed.length() < 3 || trimmed.charAt(0) != '"' || trimmed.charAt(trimmed.length() - 1) != '"') {
                continue;
            }

            result.add(trimmed.substring(1, trimmed.length() - 1));
        }
        return result;
    }

    /**
     * Healthy means a 2xx status and a body containing "ok" anywhere. Any exception, including a
     * timeout, counts as unhealthy.
     */
    private static boolean isHealthy(String address) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(address + "/health")).timeout(Duration.ofSeconds(4L)).GET().build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return response.statusCode() / 100 == 2 && response.body() != null && response.body().contains("ok");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * An empty result is cached as well, so a missing mod container is not looked up again.
     */
    private static String getModVersion() {
        String version = modVersion;
        if (version == null) {
            modVersion = version = getVersionOf("belrivik");
        }
        return version;
    }

    private static String getGameVersion() {
        String version = gameVersion;
        if (version == null) {
            gameVersion = version = getVersionOf("minecraft");
        }
        return version;
    }

    private static String getVersionOf(String id) {
        try {
            return FabricLoader.getInstance().getModContainer(id).map(container -> container.getMetadata().getVersion().getFriendlyString()).orElse("");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Ignored when not on a server. The compare-and-set lets only the first change queue a task
     * until that task clears the flag.
     */
    private static void onWardrobeChanged() {
        if (world == null) {
            return;
        }
        if (updateScheduled.compareAndSet(false, true)) {
            scheduler.schedule(PresenceManager::onCooldownElapsed, worldChangeDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reschedules itself for the cooldown still left. Example: with lastUpdateTime 10000 and now
     * 15000, left is 7000, so it runs again at about 22000. Before the first update,
     * lastUpdateTime is 0 and left is negative.
     */
    private static void onCooldownElapsed() {
        try {
            long left = lastUpdateTime + updateCooldownMs - System.currentTimeMillis();
            if (left > 0L) {
                scheduler.schedule(PresenceManager::onCooldownElapsed, left, TimeUnit.MILLISECONDS);
                return;
            }
            // Cleared before sending, so a change made during the send queues a new update.
            updateScheduled.set(false);
            String currentWorld = world;
            if (currentWorld == null || !isPresenceAllowed()) {
                return;
            }
            lastUpdateTime = System.currentTimeMillis();
            if (!sendPresenceWithRetry(currentWorld)) {
                // The next poll then announces whatever the parity.
                presenceDisabled = true;
            }
        } catch (Throwable ignored) {
            updateScheduled.set(false);
        }
    }
}
