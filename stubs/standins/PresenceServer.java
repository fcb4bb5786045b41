// Stand-in for the presence web service PresenceManager talks to (/health, POST /presence, GET /presence/<hash>), served on loopback.
package standins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps who posted what, per server hash: each POST stores the nick with its outfit code and the time;
 * a GET lists the nicks posted within the last {@code ttlMs} with their outfit codes.
 * Start: {@code java -cp <classes:gson> standins.PresenceServer [port]} (0 = any free port), then run the game with
 * {@code -Dbelrivik.presence.primary=http://127.0.0.1:<port>/api/v1}.
 */
public final class PresenceServer {
    public record Entry(String nick, String outfit, String body, long time) {
    }

    private final HttpServer server;
    private final long ttlMs;
    public final Map<String, Map<String, Entry>> byServer = new ConcurrentHashMap<>();

    public PresenceServer(int port, long ttlMs) throws IOException {
        this.ttlMs = ttlMs;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/health", ex -> reply(ex, 200, "{\"status\":\"ok\"}"));
        server.createContext("/api/v1/presence", this::presence);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1";
    }

    public void stop() {
        server.stop(0);
    }

    private void presence(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/api/v1/presence")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                String hash = json.get("s").getAsString();
                String nick = json.get("n").getAsString();
                String outfit = json.has("o") ? json.get("o").getAsString() : null;
                byServer.computeIfAbsent(hash, k -> new ConcurrentHashMap<>()).put(nick, new Entry(nick, outfit, body, System.currentTimeMillis()));
                System.out.println("[presence] " + hash + " <- " + nick + (outfit == null ? "" : " o=" + outfit));
                reply(ex, 204, null);
            } catch (RuntimeException bad) {
                reply(ex, 400, "{\"error\":\"bad body\"}");
            }
        } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/api/v1/presence/")) {
            String hash = path.substring("/api/v1/presence/".length());
            long now = System.currentTimeMillis();
            List<Entry> live = new ArrayList<>();
            Map<String, Entry> entries = byServer.getOrDefault(hash, Map.of());
            entries.values().removeIf(e -> now - e.time() > ttlMs);
            live.addAll(entries.values());
            StringBuilder out = new StringBuilder("{\"players\":[");
            for (int i = 0; i < live.size(); i++) {
                out.append(i == 0 ? "" : ",").append('"').append(live.get(i).nick()).append('"');
            }
            out.append("],\"outfits\":{");
            String sep = "";
            for (Entry e : live) {
                if (e.outfit() != null) {
                    out.append(sep).append('"').append(e.nick()).append("\":\"").append(e.outfit()).append('"');
                    sep = ",";
                }
            }
            reply(ex, 200, out.append("}}").toString());
        } else {
            reply(ex, 404, null);
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("content-type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        PresenceServer s = new PresenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, 120_000L);
        System.out.println("presence stand-in at " + s.baseUrl());
    }
}
