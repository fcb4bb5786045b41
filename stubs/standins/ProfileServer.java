// Stand-in for the Mojang profile API SkinResolver asks (GET /users/profiles/minecraft/<name>), served on loopback.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a registry of accounts (name to UUID); a lookup of a registered name (any case) answers 200 with its id and
 * name, any other name 404. Start: {@code java -cp <classes:gson> standins.ProfileServer <port> [name...]}, then run
 * the game with {@code -Dbelrivik.mojang.api=http://127.0.0.1:<port>}.
 */
public final class ProfileServer {
    private final HttpServer server;
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    public final Map<String, Integer> lookups = new ConcurrentHashMap<>();

    public ProfileServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", this::lookup);
        server.start();
    }

    /** Creates an account with a fresh UUID, as registering a name would. */
    public UUID register(String name) {
        UUID id = UUID.randomUUID();
        accounts.put(name.toLowerCase(Locale.ROOT), new String[]{id.toString().replace("-", ""), name});
        return id;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void lookup(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/users/profiles/minecraft/".length()), StandardCharsets.UTF_8);
        lookups.merge(name, 1, Integer::sum);
        String[] account = accounts.get(name.toLowerCase(Locale.ROOT));
        byte[] body = account == null
                ? ("{\"path\":\"/users/profiles/minecraft/" + name + "\",\"errorMessage\":\"Couldn't find any profile with name " + name + "\"}").getBytes(StandardCharsets.UTF_8)
                : ("{\"id\":\"" + account[0] + "\",\"name\":\"" + account[1] + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("content-type", "application/json");
        ex.sendResponseHeaders(account == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        ProfileServer s = new ProfileServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            System.out.println(args[i] + " -> " + s.register(args[i]));
        }
        System.out.println("profile stand-in at " + s.baseUrl());
    }
}
