/*
 * Handles the friend chat command: the first argument, matched case-insensitively, selects add,
 * remove or list, and add and remove need a name as the second argument. Add and remove first
 * check membership through the friend manager, then change the list, ask the config manager to
 * save the friends, and report in chat. A save that returns false adds a warning line. Listing
 * checks the stored friends against the player entries of the current network handler to mark who
 * is online on this server.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public class FriendCommand extends Command {
    public FriendCommand() {
        super(new CommandInfo(".friend list | .friend add <name> | .friend remove <name> | .fr ...", "friend"));
    }

    @Override
    public final void execute(final String[] args) {
        // With no arguments only the usage line is sent and no subcommand runs.
        if (args.length == 0) {
            Chat.sendMessage(
                    "§cИспользование: §7.friends list/add/remove (также .friend и .fr)");
            return;
        }

        // Only args[0] is lowercased; the name in args[1] is passed on unchanged, and any further
        // arguments are ignored.
        switch (args[0].toLowerCase()) {
            case "add":
                if (args.length < 2) {
                    Chat.sendMessage("§cИспользование: §7.friend add <никнейм>");
                    return;
                }
                addFriend(args[1]);
                break;
            case "remove":
                if (args.length < 2) {
                    Chat.sendMessage("§cИспользование: §7.friend remove <никнейм>");
                    return;
                }
                removeFriend(args[1]);
                break;
            case "list":
                listFriends();
                break;
            default:
                Chat.sendMessage("§cНеизвестная команда! §7Используй: list/add/remove");
                break;
        }
    }

    private void addFriend(final String name) {
        if (Client.instance.getFriendManager().containsName(name)) {
            Chat.sendMessage("§c" + name + " §7уже в списке друзей!");
            return;
        }
        Client.instance.getFriendManager().addByName(name);
        // The confirmation is sent whether or not the save succeeded; a false result only adds the
        // warning that follows it.
        final boolean saved = Client.instance.getConfigManager().saveFriends();
        Chat.sendMessage("§a" + name + " §7добавлен в друзья!");
        if (!saved) {
            Chat.sendMessage(
                    "§cСписок друзей не записан на диск, повторю автоматически");
        }
    }

    private void removeFriend(final String name) {
        if (!Client.instance.getFriendManager().containsName(name)) {
            Chat.sendMessage("§c" + name + " §7не в списке друзей!");
            return;
        }
        Client.instance.getFriendManager().removeByName(name);
        final boolean saved = Client.instance.getConfigManager().saveFriends();
        Chat.sendMessage("§c" + name + " §7удален из друзей!");
        if (!saved) {
            Chat.sendMessage(
                    "§cСписок друзей не записан на диск, повторю автоматически");
        }
    }

    private void listFriends() {
        final List<Friend> friends =
                Client.instance.getFriendManager().getFriends();
        if (friends.isEmpty()) {
            Chat.sendMessage("§7Список друзей пуст!");
            return;
        }

        // Online names are gathered before printing so that each friend line can be tagged; a
        // friend counts as online when some online name matches theirs ignoring case.
        final List<String> onlineFriends = getOnlineFriends();
        Chat.sendMessage("§aСписок друзей §7(" + friends.size() + "):");

        for (final Friend friend : friends) {
            final String status =
                    containsNameIgnoreCase(onlineFriends, friend.getName())
                            ? "§7- §f" + friend.getName()
                                    + " §aв сети"
                            : "§7- §7" + friend.getName();
            Chat.sendMessage(status);
        }

        if (onlineFriends.isEmpty()) {
            // An empty online list can have two causes, told apart here: method_1562 returning
            // null gives the "unavailable" line, and otherwise nobody on the server matched.
            final String empty =
                    class_310.method_1551().method_1562() == null
                            ? "§7В сети: §8список игроков недоступен"
                            : "§7В сети на этом сервере: §8никого";
            Chat.sendMessage(empty);
        } else {
            Chat.sendMessage("§7В сети на этом сервере §a("
                    + onlineFriends.size() + ")§7: §f"
                    + String.join("§7, §f", onlineFriends));
        }
    }

    private static List<String> getOnlineFriends() {
        final List<String> result = new ArrayList<>();
        // Returns an empty list rather than null when method_1562 gives null or the friend manager
        // is absent.
        final class_634 net = class_310.method_1551().method_1562();
        final FriendList friends = Client.instance.getFriendManager();
        if (net == null || friends == null) {
            return result;
        }
        // Skips entries with no method_2966 value or with a null or empty name; the rest are kept,
        // in the order method_2880 yields them, when the friend manager reports the name as
        // contained.
        for (final class_640 e : net.method_2880()) {
            if (e.method_2966() == null) {
                continue;
            }
            final String name = e.method_2966().name();
            if (name == null || name.isEmpty()) {
                continue;
            }

            if (friends.containsName(name)) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Linear scan with equalsIgnoreCase; for example, names ["Alex"] with name "alex" gives true,
     * and an empty list always gives false.
     */
    private static boolean containsNameIgnoreCase(final List<String> names,
            final String name) {
        for (int i = 0, n = names.size(); i < n; i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
