/*
 * Handles the ".wp" command by switching on its first argument, matched case-insensitively, to
 * add, delete, list or clear waypoints through the static Waypoints methods, and reports each
 * outcome with Chat.sendMessage. Adding takes a name of one or more words, optionally followed by
 * three coordinates that parseCoordinate turns into absolute values or offsets from the position
 * read from client.field_1724. Without coordinates the waypoint is placed at that position, and
 * every subcommand is ignored while client.field_1724 is null.
 */
package app.hud;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.class_243;

public final class WaypointCommand extends Command implements ClientAccess {
    public WaypointCommand() {
        super(new CommandInfo(".wp add <имя> [x y z] | .wp del <имя> | .wp list | .wp clear", "wp"));
    }

    @Override
    public void execute(String[] args) {
        if (client.field_1724 == null) return;
        // No arguments maps to "", which falls through to the usage message; Locale.ROOT keeps
        // lowercasing independent of the default locale.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "add", "set", "here" -> {
                // Drops the subcommand word so that only the name and any coordinates remain.
                String[] rest = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
                net.minecraft.class_243 pos = client.field_1724.method_73189();
                net.minecraft.class_243 target = pos;
                int nameEnd = rest.length;
                // The last three arguments are taken as coordinates only if all of them parse
                if (rest.length >= 4) {
                    Double x = parseCoordinate(rest[rest.length - 3], pos.field_1352);
                    Double y = parseCoordinate(rest[rest.length - 2], pos.field_1351);
                    Double z = parseCoordinate(rest[rest.length - 1], pos.field_1350);
                    if (x != null && y != null && z != null) {
                        target = new net.minecraft.class_243(x, y, z);
                        nameEnd = rest.length - 3;
                    }
                }
                // Multi-word names are rejoined with single spaces, so del must be given the name
                // the same way.
                String name = String.join(" ", Arrays.copyOfRange(rest, 0, nameEnd)).trim();
                if (name.isEmpty()) {
                    Chat.sendMessage("Укажите имя: .wp add <имя> [x y z]");
                    return;
                }
                // Without a registered module the waypoint is still stored, using the fallback
                // colour 0x78C8FF.
                Waypoints module = Client.instance.getModuleManager().getModule(Waypoints.class);
                Waypoints.addWaypoint(name, target, module != null ? module.getDefaultColorRgb() : 0x78C8FF);
                // Rounding applies only to this message; the stored target keeps its fractional
                // coordinates.
                Chat.sendMessage("Метка \"" + name + "\" сохранена: " + Math.round(target.field_1352) + " " + Math.round(target.field_1351) + " " + Math.round(target.field_1350));
                if (module != null && !module.isEnabled()) module.setEnabledSilently(true);
            }
            case "del", "remove", "rm" -> {
                // Everything after the subcommand forms the name, joined the same way add joins
                // it.
                String name = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim() : "";
                if (name.isEmpty()) {
                    Chat.sendMessage("Укажите имя: .wp del <имя>");
                    return;
                }
                Chat.sendMessage(Waypoints.removeWaypointByName(name) ? "Метка \"" + name + "\" удалена" : "Метка не найдена");
            }
            case "list" -> {
                if (Waypoints.getWaypoints().isEmpty()) {
                    Chat.sendMessage("Меток нет");
                    return;
                }
                Chat.sendMessage("Метки (" + Waypoints.getWaypoints().size() + "):");
                for (Waypoints.Waypoint waypoint : Waypoints.getWaypoints()) {
                    Chat.sendMessage("  " + waypoint.name + " — " + Math.round(waypoint.x) + " " + Math.round(waypoint.y) + " " + Math.round(waypoint.z) + " (" + waypoint.getDimensionLabel() + ")");
                }
            }
            // Takes no name; the message shows the count returned by
            // Waypoints.removeCurrentWorldWaypoints.
            case "clear" -> Chat.sendMessage("Удалено меток: " + Waypoints.removeCurrentWorldWaypoints());
            default -> Chat.sendMessage("Использование: .wp add <имя> [x y z] | .wp del <имя> | .wp list | .wp clear");
        }
    }

    // Parses an absolute coordinate or one relative to the current value ("~", "~5")
    private static Double parseCoordinate(String value, double current) {
        // A leading "~" adds the rest to current: "~" alone gives current, and "~-3" with current
        // 10.5 gives 7.5. Any text Double.parseDouble rejects returns null, which makes the caller
        // treat the words as part of the name.
        try {
            if (value.startsWith("~")) {
                String rest = value.substring(1);
                return current + (rest.isEmpty() ? 0.0 : Double.parseDouble(rest));
            }
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
