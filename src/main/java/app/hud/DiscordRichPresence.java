/*
 * updatePresence builds the activity JSON on the caller's thread, drops it if it matches lastSent,
 * and queues send on the worker. send connects lazily through connect, which opens the first
 * reachable endpoint and does the opcode 0 handshake. It then writes a SET_ACTIVITY frame under
 * opcode 1 and reads one reply. The channel is used only from the worker thread. lastSent is
 * shared with callers, and every failure clears it so the same card is sent again next time.
 */
package app.hud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bridge to the local Discord client over its IPC endpoint (discord-ipc-0..9: a named pipe on Windows, a Unix socket
 * elsewhere). Frames are an int32 LE opcode, an int32 LE length and JSON. Everything runs on one daemon thread; with
 * no Discord running, updates are dropped and the next one tries to connect again.
 */
public final class DiscordRichPresence {
    /**
     * Read from a system property and sent in the handshake as client_id.
     */
    private static final String APPLICATION_ID = System.getProperty("belrivik.discord.appId", "0");
    /**
     * A single worker runs all IPC calls in the order they were queued, so channel needs no
     * locking. As a daemon thread it does not keep the JVM alive.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BelriVik Discord");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Null while disconnected; open, connect and close set it.
     */
    private static ByteChannel channel;
    /**
     * Volatile because callers write it and the worker clears it on failure.
     */
    private static volatile String lastSent;

    private DiscordRichPresence() {
    }

    public static void updatePresence(String state, String details, long startEpochMs, String largeImageText, boolean buttons) {
        JsonObject activity = new JsonObject();
        activity.addProperty("state", state);
        activity.addProperty("details", details);
        // A start of 0 or less leaves timestamps out of the card.
        if (startEpochMs > 0L) {
            JsonObject timestamps = new JsonObject();
            timestamps.addProperty("start", startEpochMs);
            activity.add("timestamps", timestamps);
        }
        JsonObject assets = new JsonObject();
        assets.addProperty("large_image", "belrivik");
        assets.addProperty("large_text", largeImageText);
        activity.add("assets", assets);
        if (buttons) {
            JsonArray list = new JsonArray();
            list.add(button("Discord", ExternalLinks.DISCORD_URL));
            list.add(button("Telegram", ExternalLinks.TELEGRAM_URL));
            activity.add("buttons", list);
        }
        // The serialized text is what is compared, so identical arguments produce an identical
        // string and are skipped.
        String json = activity.toString();
        // An unchanged card is not sent again.
        if (json.equals(lastSent)) {
            return;
        }
        lastSent = json;
        worker.execute(() -> send(activity));
    }

    /**
     * Clears the card in Discord; the next update publishes again.
     */
    public static void refresh() {
        lastSent = null;
        // A null activity is stored as JSON null in the SET_ACTIVITY arguments.
        worker.execute(() -> send(null));
    }

    private static JsonObject button(String label, String url) {
        JsonObject button = new JsonObject();
        button.addProperty("label", label);
        button.addProperty("url", url);
        return button;
    }

    private static void send(JsonObject activity) {
        try {
            // Connects only when there is no channel. If no endpoint answers, clearing lastSent
            // lets the same card through on the next update.
            if (channel == null && !connect()) {
                lastSent = null;
                return;
            }
            JsonObject args = new JsonObject();
            // The current process id goes with the activity.
            args.addProperty("pid", ProcessHandle.current().pid());
            args.add("activity", activity);
            JsonObject frame = new JsonObject();
            frame.addProperty("cmd", "SET_ACTIVITY");
            frame.add("args", args);
            // Each frame gets a fresh random nonce.
            frame.addProperty("nonce", UUID.randomUUID().toString());
            write(1, frame.toString());
            // Only the first reply is read. Opcode 2 drops the channel, so the next send
            // reconnects.
            if (read() == 2) {
                close();
            }
        } catch (Exception exception) {
            // Any failure drops the connection and forgets the last card, so it is resent later.
            close();
            lastSent = null;
        }
    }

    private static boolean connect() {
        // Tries discord-ipc-0 to discord-ipc-9 in order and keeps the first channel whose
        // handshake is not refused.
        for (int i = 0; i < 10; i++) {
            try {
                channel = open("discord-ipc-" + i);
                if (channel == null) {
                    continue;
                }
                write(0, "{\"v\":1,\"client_id\":\"" + APPLICATION_ID + "\"}");
                // The first answer is the READY dispatch; a CLOSE frame means the id was refused.
                if (read() != 2) {
                    return true;
                }
            } catch (Exception ignored) {
            }
            // Reached after a refused handshake or an exception; it resets channel before the next
            // index is tried.
            close();
        }
        return false;
    }

    private static ByteChannel open(String name) throws IOException {
        // Any os.name containing "win" uses the named pipe \\.\pipe\<name>; a missing pipe returns
        // null so connect moves on.
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            try {
                return new RandomAccessFile("\\\\.\\pipe\\" + name, "rw").getChannel();
            } catch (IOException missing) {
                return null;
            }
        }
        // Directories are checked in this order, null entries are skipped, and the first one
        // holding the socket file is used.
        for (String dir : new String[]{System.getProperty("belrivik.discord.ipcDir"), System.getenv("XDG_RUNTIME_DIR"), System.getenv("TMPDIR"), System.getenv("TMP"), System.getenv("TEMP"), "/tmp"}) {
            if (dir != null && Files.exists(Path.of(dir, name))) {
                return SocketChannel.open(UnixDomainSocketAddress.of(Path.of(dir, name)));
            }
        }
        return null;
    }

    private static void write(int opcode, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // An 8-byte header, opcode then length, both little-endian, followed by the body; a
        // 20-byte body makes a 28-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opcode).putInt(body.length).put(body).flip();
        // A channel may write only part of the buffer, so it loops until the buffer is empty.
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    private static int read() throws IOException {
        ByteBuffer header = fill(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN));
        int opcode = header.getInt();
        // The body length is the header's second int.
        ByteBuffer body = fill(ByteBuffer.allocate(header.getInt()));
        // A frame with opcode 3 is answered by writing its body back under opcode 4. Reading then
        // continues with the next frame.
        if (opcode == 3) {
            write(4, new String(body.array(), StandardCharsets.UTF_8));
            return read();
        }
        return opcode;
    }

    private static ByteBuffer fill(ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            // End of stream becomes an IOException, which send or connect catches.
            if (channel.read(buffer) < 0) {
                throw new IOException("Discord closed the connection");
            }
        }
        // Flipped so the caller reads from the start of the buffer.
        return buffer.flip();
    }

    private static void close() {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
        // Cleared even when close throws, so the next send reconnects.
        channel = null;
    }
}
