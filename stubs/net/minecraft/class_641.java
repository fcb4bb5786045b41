// Stand-in for the game's class_641 (the saved server list); not served, so written here from the mod's calls and ServerListHook's targets.
// Kept in <gameDir>/servers.txt as "name<TAB>address" lines (the game's NBT file is not needed here).
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private final Path file;
    private final List<class_642> servers = new ArrayList<>();

    public class_641(class_310 client) {
        this.file = client.field_1697.toPath().resolve("servers.txt");
    }

    /** load */
    public void method_2981() {
        servers.clear();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) servers.add(new class_642(line.substring(0, tab), line.substring(tab + 1), class_642.class_8678.field_45611));
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** save */
    public void method_2987() {
        StringBuilder out = new StringBuilder();
        for (class_642 s : servers) out.append(s.name).append('\t').append(s.field_3761).append('\n');
        try {
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    public class_642 method_2982(int index) {
        return servers.get(index);
    }

    public int method_2984() {
        return servers.size();
    }

    /** add */
    public void method_2988(class_642 server, boolean hidden) {
        servers.add(server);
    }

    /** remove */
    public void method_2983(class_642 server) {
        servers.remove(server);
    }

    /** swap */
    public void method_2985(int a, int b) {
        class_642 first = servers.get(a);
        servers.set(a, servers.get(b));
        servers.set(b, first);
    }

    /** set */
    public void method_2980(int index, class_642 server) {
        servers.set(index, server);
    }
}
