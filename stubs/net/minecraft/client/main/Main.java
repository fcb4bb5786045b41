// Stand-in for the game's main class (net.minecraft.client.main.Main); not served, so written here: it starts the
// stand-in client and takes the player's actions from standard input, one a line.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

public class Main {
    /** Screens by a short name, for jobs that have no other trigger (`@screen <name>`). */
    public static final Map<String, Supplier<class_437>> SCREENS = new java.util.LinkedHashMap<>(Map.of(
            "chat", () -> new class_408(""), "title", net.minecraft.class_442::new));

    public static void main(String[] args) throws Exception {
        class_310 mc = start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (mc.running && (line = in.readLine()) != null) act(mc, line);
        if (mc.running) mc.method_1592();
    }

    /** Creates the client (which calls the mod's client entrypoints), a world and the local player. */
    public static class_310 start(File runDir) {
        class_310 mc = new class_310(runDir);
        mc.field_1687 = new net.minecraft.class_638();
        mc.field_1724 = new net.minecraft.class_746(mc, mc.field_1687, mc.method_1562());
        mc.field_1687.method_53875(mc.field_1724);
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), null, mc);
        return mc;
    }

    /** One player action, then one round (tick + frame). */
    public static void act(class_310 mc, String line) {
        long h = mc.method_22683().method_4490();
        String[] a = line.trim().split("\\s+");
        int n = 1;
        if (!line.startsWith("@")) {
            mc.method_1507(new class_408(""));
            line.codePoints().forEach(c -> mc.field_1774.method_1457(h, new net.minecraft.class_11905(c, 0)));
            mc.field_1774.method_1466(h, 1, new class_11908(257, 0, 0));
            mc.field_1774.method_1466(h, 0, new class_11908(257, 0, 0));
        } else if (a[0].equals("@key") && a.length > 1) {
            // "@key <code>" presses and releases; "@key <code> down|up" only presses or releases (a held key).
            int key = Integer.parseInt(a[1]);
            if (a.length < 3 || a[2].equals("down")) mc.field_1774.method_1466(h, 1, new class_11908(key, 0, 0));
            if (a.length < 3 || a[2].equals("up")) mc.field_1774.method_1466(h, 0, new class_11908(key, 0, 0));
        } else if (a[0].equals("@mouse") && a.length > 1) {
            // "@mouse <button>" clicks; "@mouse <button> down|up" only presses or releases (a drag).
            int button = Integer.parseInt(a[1]);
            if (a.length < 3 || a[2].equals("down")) mc.field_1729.method_1601(h, new class_11910(button, 0), 1);
            if (a.length < 3 || a[2].equals("up")) mc.field_1729.method_1601(h, new class_11910(button, 0), 0);
        } else if (a[0].equals("@move") && a.length > 2) {
            // The cursor moves to x y in window pixels, as GLFW reports it.
            mc.field_1729.method_1600(h, Double.parseDouble(a[1]), Double.parseDouble(a[2]));
        } else if (a[0].equals("@scroll") && a.length > 1) {
            mc.field_1729.method_1598(h, 0, Double.parseDouble(a[1]));
        } else if (a[0].equals("@type") && a.length > 1) {
            // Types the rest of the line into the open screen, without Enter.
            line.substring(line.indexOf(' ') + 1).codePoints().forEach(c -> mc.field_1774.method_1457(h, new net.minecraft.class_11905(c, 0)));
        } else if (a[0].equals("@tick") && a.length > 1) {
            n = Integer.parseInt(a[1]);
        } else if (a[0].equals("@screen") && a.length > 1) {
            Supplier<class_437> s = SCREENS.get(a[1]);
            if (s == null) System.out.println("[error] unknown screen " + a[1] + "; known: " + SCREENS.keySet());
            else mc.method_1507(s.get());
        } else if (a[0].equals("@server")) {
            // Stand-in for being on a multiplayer server (none runs here): "@server <address>" joins it (Fabric's JOIN fires),
            // "@server" alone leaves it as a lost connection does (DISCONNECT fires, the disconnected screen opens).
            boolean leaving = a.length == 1 && mc.currentServerEntry != null;
            if (leaving) net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.method_1562(), mc);
            mc.currentServerEntry = a.length > 1 ? new net.minecraft.class_642("Server", a[1], net.minecraft.class_642.class_8678.field_45611) : null;
            System.out.println("[server] " + (a.length > 1 ? a[1] : "none"));
            if (a.length > 1) net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.method_1562(), null, mc);
            else if (leaving) mc.method_1507(new net.minecraft.class_419(new net.minecraft.class_500(new net.minecraft.class_442()),
                    net.minecraft.class_2561.method_43470("Disconnected"), net.minecraft.class_2561.method_43470("Connection lost")));
        } else if (a[0].equals("@quit")) {
            mc.method_1592();
            return;
        } else {
            System.out.println("[error] unknown action " + line);
            return;
        }
        for (int i = 0; i < n; i++) mc.round();
    }
}
