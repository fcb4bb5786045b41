/*
 * Matches chat text against a fixed list of commands, each written as a one-character prefix plus
 * its name, and keeps that prefix in a prefix.txt file under the game directory. The constructor
 * fills the list and then loads the prefix. setPrefix and loadPrefix use the same path, and
 * isValidPrefix decides what loadPrefix accepts.
 */
package app.hud;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class CommandDispatcher {
    private final List<Command> commands = new ArrayList<Command>();
    private char prefix;

    public CommandDispatcher() {
        this.commands.addAll(Arrays.asList(new HelpCommand(), new FriendListCommand(), new GpsCommand(), new ConfigCommand(), new BindCommand(), new FriendCommand(), new ToggleAllCommand(), new FriendShortCommand(), new WardrobeCommand(), new WaypointCommand(), new PasswordCommand(), new ShotCommand(), new SoundCommand(), new PrefixCommand(), new DiscordCommand(), new TelegramCommand(), new UidCommand(), new OptCommand()));
        this.prefix = CommandDispatcher.loadPrefix();
    }

    /**
     * Returns false when the message was consumed, either because a command ran or because an
     * unknown-command error was shown, and true when it should go on as ordinary chat. Commands
     * are tried in list order and the first match wins.
     */
    public final boolean execute(String message) {
        String p = String.valueOf(this.prefix);
        String msgLower = message.toLowerCase();
        for (Command command : this.commands) {
            String fullName = p + command.getSettings().getName();
            String fullLower = fullName.toLowerCase();
            // A match needs the lowercased message to start with prefix plus name and, if it is
            // longer, to have a space right after that. With prefix '.', ".helpme" does not match
            // help but ".help 2" does.
            if (!msgLower.startsWith(fullLower) || msgLower.length() > fullLower.length() && msgLower.charAt(fullLower.length()) != ' ') continue;
            String argPart = message.substring(fullLower.length()).trim();
            String[] args = argPart.isEmpty() ? new String[]{} : argPart.split("\\s+");
            command.execute(args);
            return false;
        }
        // Only a prefix followed by a letter counts as a mistyped command, so "..." or ". hi"
        // still goes to chat.
        if (message.length() > p.length() && message.startsWith(p)) {
            char cmdChar = message.charAt(p.length());
            if (Character.isLetter(cmdChar)) {
                String wrongCmd = p + message.substring(p.length()).trim().split("\\s+")[0];
                Chat.sendMessage("\u00a7cНет такой команды: \u00a7f" + wrongCmd + "\u00a7c. Список команд - \u00a7f" + p + "help");
                return false;
            }
        }
        return true;
    }

    public final char getPrefix() {
        return this.prefix;
    }

    public final void setPrefix(char prefix) {
        this.prefix = prefix;
        try {
            Path file = FabricLoader.getInstance().getGameDir().resolve("BelriVik").resolve("configs").resolve("prefix.txt");
            Files.createDirectories(file.getParent());
            Files.writeString(file, String.valueOf(prefix), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
        }
    }

    public final List<Command> getCommands() {
        return this.commands;
    }

    public static boolean isValidPrefix(char ch) {
        return ch != '/' && !Character.isWhitespace(ch) && !Character.isLetterOrDigit(ch);
    }

    /**
     * Falls back to '.' when the file is missing or unreadable, is not exactly one character after
     * trimming, or holds a character that isValidPrefix rejects ('/', whitespace, letters,
     * digits).
     */
    private static char loadPrefix() {
        try {
            Path file = FabricLoader.getInstance().getGameDir().resolve("BelriVik").resolve("configs").resolve("prefix.txt");
            if (!Files.exists(file)) {
                return '.';
            }
            String value = Files.readString(file, StandardCharsets.UTF_8).trim();
            if (value.length() != 1 || !CommandDispatcher.isValidPrefix(value.charAt(0))) {
                return '.';
            }
            return value.charAt(0);
        }
        catch (Exception exception) {
            return '.';
        }
    }
}
