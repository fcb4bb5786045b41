/*
 * Keeps a per-server chat history on disk and reprints it into the chat HUD after joining.
 * register hooks join, disconnect and client-stop events; onJoin loads the JSON snapshot merged
 * with the append-only .log file for the current server key, and when the chat module's history
 * option is on, reprints the newest entries with an HH:mm prefix while the replaying flag is set.
 * onChatMessage strips formatting, queues a .log append for each message and rewrites the JSON
 * snapshot at most every 10 seconds; disconnect and shutdown flush and then wait up to two seconds
 * for queued writes. The static entries list and serverKey are shared state changed on the
 * caller's thread, while file writes run on the single executor thread.
 */
package app.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;

public final class ChatHistory {
    private ChatHistory() {
    }
    /**
     * Minimum gap between periodic JSON rewrites from onChatMessage; the .log append still happens
     * for every message regardless.
     */
    private static final long SAVE_INTERVAL_MS = 10000L;
    /**
     * Hard cap for entries held in memory and read back from disk; trimEntries also clamps the
     * module's history size to at most this and at least 10.
     */
    private static final int MAX_ENTRIES = 5000;
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    private static final List<Entry> entries = new ArrayList<>();
    private static String serverKey = "";
    /**
     * One daemon thread, so appends and JSON rewrites run in submission order and never keep the
     * JVM alive at exit; flushAndWait relies on that ordering when it queues an empty task behind
     * them.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BelriVik chat history");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Time of the last JSON rewrite; reset on join so the first periodic save comes no sooner than
     * 10 seconds after connecting.
     */
    private static long lastSaveTime;
    /**
     * While set, onChatMessage returns at once, which keeps replayed lines out of the stored
     * history.
     */
    private static boolean replaying;
    /**
     * Guards against registering the event listeners twice when register is called again.
     */
    private static boolean registered;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        try {
            // Join work is deferred through client.execute; disconnect and stop both flush and
            // block briefly for the writer thread. A failure while registering is swallowed,
            // leaving history inactive.
            ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> onJoin(client)));
            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> flushAndWait());
            ClientLifecycleEvents.CLIENT_STOPPING.register(client -> flushAndWait());
        } catch (Throwable ignored) {
        }
    }

    private static void onJoin(class_310 client) {
        try {
            serverKey = currentServerKey();
            lastSaveTime = System.currentTimeMillis();
            // Entries are replaced rather than merged, so lines from the previous server do not
            // carry over.
            entries.clear();
            entries.addAll(loadHistory(serverKey));
            ChatModule module = findChatModule();
            if (module == null || !module.isEnabled() || !module.isHistory()) {
                return;
            }
            // Copy taken because replay runs later in another client.execute task, while
            // onChatMessage may already be adding to entries.
            List<Entry> snapshot = new ArrayList<>(entries);
            if (snapshot.isEmpty()) {
                return;
            }
            // Only the newest getHistorySize entries are replayed; all loaded entries stay in
            // memory until the next trim.
            int limit = module.getHistorySize();
            client.execute(() -> replayHistory(client, snapshot, limit));
        } catch (Throwable ignored) {
        }
    }

    public static void onChatMessage(class_2561 message) {
        if (replaying || message == null) {
            return;
        }
        ChatModule module = findChatModule();
        if (module == null || !module.isEnabled() || !module.isHistory()) {
            return;
        }
        try {
            String plain = stripFormatting(message.getString());
            if (plain.isBlank()) {
                return;
            }
            // The address can change without a join event; this saves the old server's list and
            // loads the new one before the entry is added.
            refreshServerKey();
            Entry entry = new Entry(System.currentTimeMillis(), plain);
            entries.add(entry);
            // The path is resolved now, so the queued append lands in this server's .log even if
            // serverKey changes before it runs.
            appendLine(entry, logPath(serverKey));
            // Trim after adding: with history size 100 and 101 entries, the oldest is dropped from
            // memory, while the .log file still holds it.
            trimEntries(module.getHistorySize());
            long now = System.currentTimeMillis();
            // Example: lastSaveTime 1000 and now 12000 gives 11000 >= 10000, so an async JSON
            // rewrite is queued and the timer restarts.
            if (now - lastSaveTime >= SAVE_INTERVAL_MS) {
                lastSaveTime = now;
                flushHistory(true);
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isReplaying() {
        return replaying;
    }

    private static void replayHistory(class_310 client, List<Entry> snapshot, int limit) {
        // Returns silently when client.field_1705 or its method_1743 result is null, so nothing is
        // replayed then.
        if (client == null || client.field_1705 == null) {
            return;
        }
        class_338 hud = client.field_1705.method_1743();
        if (hud == null) {
            return;
        }

        // Cleared in finally so an exception while adding lines cannot leave later chat
        // unrecorded.
        replaying = true;
        try {
            // Example: 300 entries and limit 100 give start 200, replaying entries 200 to 299
            // oldest first; a limit above the size starts at 0.
            int start = Math.max(0, snapshot.size() - limit);
            for (int i = start; i < snapshot.size(); i++) {
                Entry entry = snapshot.get(i);
                String time = timeFormat.format(LocalTime.ofInstant(Instant.ofEpochMilli(entry.time), ZoneId.systemDefault()));
                // Time is shown in the system time zone, wrapped in §8 and §7 colour codes.
                hud.method_1812(class_2561.method_43470("§8[" + time + "] §7" + entry.text));
            }
        } catch (Throwable ignored) {
        } finally {
            replaying = false;
        }
    }

    private static void appendLine(Entry entry, Path file) {
        executor.execute(() -> {
            try {
                Files.createDirectories(file.getParent());
                // Line breaks become spaces so each entry stays on one line, which readLogFile's
                // line-by-line parse needs; the timestamp is Instant's ISO-8601 text, parsed back
                // with Instant.parse.
                String clean = entry.text.replace('\r', ' ').replace('\n', ' ');
                Files.writeString(file, Instant.ofEpochMilli(entry.time) + "\t" + clean + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND);
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * async true queues the write on the executor, false writes on the caller's thread; an empty
     * list writes nothing, leaving any existing JSON file as it was.
     */
    private static void flushHistory(boolean async) {
        if (entries.isEmpty()) {
            return;
        }
        if (serverKey.isEmpty()) {
            serverKey = currentServerKey();
        }
        ChatModule module = findChatModule();
        // Falls back to a limit of 200 when the chat module can't be found.
        trimEntries(module != null ? module.getHistorySize() : 200);
        Path file = jsonPath(serverKey);
        // Copy so the background writer never iterates entries while the caller keeps changing it.
        List<Entry> snapshot = new ArrayList<>(entries);
        lastSaveTime = System.currentTimeMillis();
        if (async) {
            executor.execute(() -> writeJson(file, snapshot));
        } else {
            writeJson(file, snapshot);
        }
    }

    private static void writeJson(Path file, List<Entry> snapshot) {
        try {
            Files.createDirectories(file.getParent());
            JsonArray array = new JsonArray();
            for (Entry entry : snapshot) {
                JsonObject obj = new JsonObject();
                obj.addProperty("t", entry.time);
                obj.addProperty("m", entry.text);
                array.add(obj);
            }
            // Rewrites the whole file each time; t is epoch milliseconds and m the stripped text.
            Files.writeString(file, array.toString(), StandardCharsets.UTF_8);
        } catch (Throwable ignored) {
        }
    }

    private static void flushAndWait() {
        try {
            flushHistory(true);
            // The no-op task can finish only after every write queued before it, since the
            // executor has one thread; the 2-second timeout bounds how long disconnect or shutdown
            // blocks, and a timeout exception is ignored.
            executor.submit(() -> null).get(2, TimeUnit.SECONDS);
        } catch (Throwable ignored) {
        }
    }

    private static void refreshServerKey() {
        String now = currentServerKey();
        if (serverKey.equals(now)) {
            return;
        }
        // flushHistory resolves jsonPath from serverKey synchronously, so the old list is saved
        // under the old key before the key is replaced below.
        if (!serverKey.isEmpty() && !entries.isEmpty()) {
            flushHistory(true);
        }
        serverKey = now;
        entries.clear();
        entries.addAll(loadHistory(serverKey));
    }

    private static List<Entry> loadHistory(String key) {
        // Merges both stores: JSON entries first, then .log entries not already seen, where record
        // equality on time and text drops duplicates. Example: 200 JSON entries and 250 log lines
        // of which 200 match give 250 entries, sorted by time and cut to the newest 5000.
        List<Entry> list = readJsonHistory(jsonPath(key));
        HashSet<Entry> seen = new HashSet<>(list);
        for (Entry entry : readLogFile(logPath(key))) {
            if (seen.add(entry)) {
                list.add(entry);
            }
        }
        list.sort(Comparator.comparingLong(Entry::time));
        if (list.size() > MAX_ENTRIES) {
            list = new ArrayList<>(list.subList(list.size() - MAX_ENTRIES, list.size()));
        }
        return list;
    }

    private static List<Entry> readJsonHistory(Path file) {
        List<Entry> list = new ArrayList<>();
        try {
            if (file == null || !Files.isRegularFile(file)) {
                return list;
            }
            JsonElement element = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (!element.isJsonArray()) {
                return list;
            }
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                if (!item.isJsonObject()) {
                    continue;
                }
                JsonObject obj = item.getAsJsonObject();
                if (obj.has("m")) {
                    // A missing t gets the current time, so such entries sort after everything
                    // older.
                    long time = obj.has("t") ? obj.get("t").getAsLong() : System.currentTimeMillis();
                    String message = stripFormatting(obj.get("m").getAsString().replace('\r', ' ').replace('\n', ' '));
                    if (!message.isBlank()) {
                        list.add(new Entry(time, message));
                    }
                }
            }
            return list;
        } catch (Throwable ignored) {
            return list;
        }
    }

    private static List<Entry> readLogFile(Path file) {
        // Sliding window: once 5000 lines are held, each new one evicts the oldest, so a large log
        // yields only its last 5000 valid lines.
        ArrayDeque<Entry> deque = new ArrayDeque<>(MAX_ENTRIES);
        try {
            if (file == null || !Files.isRegularFile(file)) {
                return new ArrayList<>();
            }
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    // Requires a tab that is neither first nor last, meaning a non-empty timestamp
                    // and message; an unparsable timestamp throws and only that line is skipped.
                    if (tab > 0 && tab < line.length() - 1) {
                        try {
                            long time = Instant.parse(line.substring(0, tab)).toEpochMilli();
                            String message = stripFormatting(line.substring(tab + 1));
                            if (!message.isBlank()) {
                                if (deque.size() == MAX_ENTRIES) {
                                    deque.removeFirst();
                                }
                                deque.addLast(new Entry(time, message));
                            }
                        } catch (RuntimeException ignored) {
                        }
                    }
                }
            }
            return new ArrayList<>(deque);
        } catch (Throwable ignored) {
            // A read failure partway through still returns whatever lines were collected.
            return new ArrayList<>(deque);
        }
    }

    /**
     * Each § is removed together with the character after it, then the result is trimmed; "§aHi
     * §lthere" becomes "Hi there". A § as the final character is kept, and null yields an empty
     * string.
     */
    public static String stripFormatting(String value) {
        // Удаляет коды форматирования §, кроме стоящих перед переводом строки.
        if (value == null) {
            return "";
        }
        int length = value.length();
        int first = value.indexOf('\u00a7');
        // Fast path: with no § there is nothing to remove beyond trimming.
        if (first < 0) {
            return value.trim();
        }
        StringBuilder result = new StringBuilder(length);
        result.append(value, 0, first);
        int i = first;
        while (i < length) {
            char ch = value.charAt(i);
            if (ch == '\u00a7' && i + 1 < length && !isLineBreak(value.charAt(i + 1))) {
                i += 2;
                continue;
            }
            result.append(ch);
            ++i;
        }
        return result.toString().trim();
    }

    private static boolean isLineBreak(char value) {
        return value == '\n' || value == '\r' || value == '\u0085' || value == '\u2028' || value == '\u2029';
    }

    private static void trimEntries(int limit) {
        // Example: limit 3 gives target 10, limit 8000 gives 5000; the surplus is cut from the
        // front, so the oldest entries go first.
        int target = Math.min(MAX_ENTRIES, Math.max(10, limit));
        int extra = entries.size() - target;
        if (extra > 0) {
            entries.subList(0, extra).clear();
        }
    }

    private static ChatModule findChatModule() {
        // Returns null while Client.instance or its module manager isn't set up, which callers
        // treat as history disabled.
        Client client = Client.instance;
        if (client == null || client.getModuleManager() == null) {
            return null;
        }
        return client.getModuleManager().getModule(ChatModule.class);
    }

    private static Path jsonPath(String key) {
        // The initial empty serverKey maps to the singleplayer file name.
        String safe = key.isEmpty() ? "singleplayer" : key;
        return FabricLoader.getInstance().getGameDir().resolve("BelriVik").resolve("chat").resolve(safe + ".json");
    }

    private static Path logPath(String key) {
        String safe = key.isEmpty() ? "singleplayer" : key;
        return FabricLoader.getInstance().getGameDir().resolve("BelriVik").resolve("chat").resolve(safe + ".log");
    }

    private static String currentServerKey() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1558() == null) {
            return "singleplayer";
        }
        String address = mc.method_1558().field_3761;
        if (address == null || address.isBlank()) {
            return "singleplayer";
        }
        // Every character outside a-z, 0-9, dot, underscore and hyphen becomes an underscore so
        // the address is usable as a file name; "Play.Example.net:25565" becomes
        // "play.example.net_25565", capped at 64 characters.
        String escaped = address.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return escaped.length() > 64 ? escaped.substring(0, 64) : escaped;
    }

    /**
     * Record equality on both fields is what loadHistory uses to drop duplicates.
     */
    private record Entry(long time, String text) {
    }
}
