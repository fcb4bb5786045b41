// Stand-in for the local Discord client's IPC endpoint (Unix socket <dir>/discord-ipc-0); it records what it is sent.
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts the handshake, answers READY, and acknowledges each SET_ACTIVITY by echoing its nonce; every handshake's
 * client id and every activity (null when cleared) is recorded.
 * Start: {@code java -cp <classes:gson> standins.DiscordIpcServer <dir>}, then run the game with
 * {@code -Dbelrivik.discord.ipcDir=<dir>}.
 */
public final class DiscordIpcServer {
    public final List<String> clientIds = new CopyOnWriteArrayList<>();
    public final List<JsonElement> activities = new CopyOnWriteArrayList<>();
    private final ServerSocketChannel server;
    private final Path socket;
    private volatile SocketChannel current;

    public DiscordIpcServer(Path dir) throws IOException {
        Files.createDirectories(dir);
        socket = dir.resolve("discord-ipc-0");
        Files.deleteIfExists(socket);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket));
        Thread thread = new Thread(this::acceptLoop, "Discord stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public JsonElement lastActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Discord quits: the endpoint and any open connection close. */
    public void stop() throws IOException {
        server.close();
        if (current != null) {
            current.close();
        }
        Files.deleteIfExists(socket);
    }

    private void acceptLoop() {
        while (server.isOpen()) {
            // Connections are served one at a time, so a second client waits until the first
            // closes; the Discord client serves several at once.
            try (SocketChannel client = server.accept()) {
                current = client;
                serve(client);
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(SocketChannel client) throws IOException {
        while (true) {
            ByteBuffer header = fill(client, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN));
            int opcode = header.getInt();
            String text = new String(fill(client, ByteBuffer.allocate(header.getInt())).array(), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (opcode == 0) {
                clientIds.add(json.get("client_id").getAsString());
                // Any client id is accepted and READY carries a fixed user, unlike Discord, which
                // sends the signed-in user and closes on an unknown client id.
                write(client, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{\"v\":1,\"user\":{\"id\":\"0\",\"username\":\"stand-in\"}},\"nonce\":null}");
            } else if (opcode == 1 && "SET_ACTIVITY".equals(json.get("cmd").getAsString())) {
                JsonElement activity = json.getAsJsonObject("args").get("activity");
                activities.add(activity);
                System.out.println("[discord] SET_ACTIVITY " + activity);
                JsonObject reply = new JsonObject();
                reply.addProperty("cmd", "SET_ACTIVITY");
                reply.add("data", activity);
                reply.add("evt", null);
                reply.add("nonce", json.get("nonce"));
                write(client, 1, reply.toString());
            } else if (opcode == 3) {
                write(client, 4, text);
            } else if (opcode == 2) {
                return;
            }
        }
    }

    private static ByteBuffer fill(SocketChannel channel, ByteBuffer buffer) throws IOException {
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException("closed");
            }
        }
        return buffer.flip();
    }

    private static void write(SocketChannel channel, int opcode, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(opcode).putInt(body.length).put(body).flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    public static void main(String[] args) throws Exception {
        new DiscordIpcServer(Path.of(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir")));
        System.out.println("Discord stand-in listening; Ctrl+C to stop");
        Thread.currentThread().join();
    }
}
