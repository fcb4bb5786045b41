/*
 * Colors and completes client-side commands typed into the chat box when the text starts with the
 * command manager's prefix. formatCommandText tints the command word of a rendered text segment.
 * It uses the theme color when that word prefixes some registered command and errorColor
 * otherwise, and leaves the rest of the segment unstyled. suggestCommands offers every command
 * name, sorted, while the cursor is still inside the first word. It records in the static
 * hasSuggestions flag whether it produced a result, and applyThemeColor reads that flag, so it
 * only swaps highlightColor for the theme color after the latest suggestCommands call got past all
 * its checks.
 */
package app.hud;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2172;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class CommandSuggestions {
    private static final int highlightColor = -256;
    private static final int errorColor = -38037;
    /**
     * Cleared at the start of every suggestCommands call and set only on its final path; one flag
     * is shared by all callers since it is static.
     */
    private static boolean hasSuggestions;

    private static CommandDispatcher getCommandRegistry() {
        return Client.instance == null ? null : Client.instance.getCommandManager();
    }

    public static class_5481 formatCommandText(String chatScreen, String chatText, int cursorEnd) {
        CommandDispatcher commandManager = getCommandRegistry();
        if (commandManager == null || chatScreen == null || chatText == null || chatText.isEmpty()) {
            return null;
        }
        if (chatScreen.isEmpty() || chatScreen.charAt(0) != commandManager.getPrefix() || !isChatScreenOpen()) {
            return null;
        }

        // cursorEnd is the offset of chatText within chatScreen, and the command word ends at the
        // first space. Example: chatScreen ".tog x" with chatText ".tog x" at cursorEnd 0 colors 4
        // chars, while chatText " x" at cursorEnd 4 gives 4 - 4 = 0 and returns null.
        int commandLength = chatScreen.indexOf(' ');
        if (commandLength < 0) commandLength = chatScreen.length();
        int commandChars = Math.max(0, Math.min(commandLength - cursorEnd, chatText.length()));
        if (commandChars <= 0) return null;

        // Drops the prefix char, so a bare prefix gives an empty name, which hasMatchingCommand
        // accepts.
        String command = chatScreen.substring(1, commandLength);
        int commandColor = hasMatchingCommand(commandManager, command) ? getThemeRgb() : errorColor;
        class_5481 commandText = class_5481.method_30747(chatText.substring(0, commandChars),
                class_2583.field_24360.method_36139(commandColor));

        if (commandChars >= chatText.length()) {
            return commandText;
        }

        return class_5481.method_30742(commandText,
                class_5481.method_30747(chatText.substring(commandChars), class_2583.field_24360));
    }

    public static CompletableFuture<Suggestions> suggestCommands(String chatScreen, int cursor) {
        hasSuggestions = false;
        CommandDispatcher commandManager = getCommandRegistry();
        if (commandManager == null || chatScreen == null || chatScreen.isEmpty() || !isChatScreenOpen()) {
            return null;
        }

        char prefix = commandManager.getPrefix();
        if (chatScreen.charAt(0) != prefix) {
            return null;
        }

        // Clamps the cursor into the text; a cursor at 0 has nothing typed before it, so no
        // suggestions are made.
        int safeCursor = Math.max(0, Math.min(cursor, chatScreen.length()));
        if (safeCursor == 0) return null;

        String prefixText = chatScreen.substring(0, safeCursor);
        // Suggestions stop once a space appears before the cursor, that is, after the command
        // word.
        if (prefixText.indexOf(' ') >= 0) {
            return null;
        }

        List<String> suggestions = new ArrayList<>(commandManager.getCommands().size());
        for (Command command : commandManager.getCommands()) {
            suggestions.add(prefix + command.getSettings().getName());
        }
        suggestions.sort(String::compareToIgnoreCase);

        hasSuggestions = true;
        // The builder spans the text up to the cursor from offset 0, so completions cover the
        // whole typed word including the prefix.
        return class_2172.method_9265(suggestions, new SuggestionsBuilder(prefixText, 0));
    }

    public static int applyThemeColor(int color) {
        // Only the exact highlightColor value is replaced; any other color, or any call while the
        // flag is false, passes through unchanged.
        if (!hasSuggestions || color != highlightColor) return color;

        Color themeColor = getThemeColor();
        // Keeps the theme's RGB but forces the alpha byte to 0xFF.
        return themeColor == null ? color : 0xFF000000 | (themeColor.getRGB() & 0x00ffffff);
    }

    private static Color getThemeColor() {
        if (Client.instance == null || Client.instance.getThemeManager() == null) {
            return null;
        }
        return Client.instance.getThemeManager().getActiveTheme() == null ? null
                : Client.instance.getThemeManager().getActiveTheme().getColor();
    }

    private static boolean isChatScreenOpen() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1755 instanceof class_408;
    }

    private static boolean hasMatchingCommand(CommandDispatcher commandManager, String command) {
        if (command.isEmpty()) return true;

        String loweredCommand = command.toLowerCase(Locale.ROOT);
        for (Command cmd : commandManager.getCommands()) {
            // Case-insensitive prefix match under Locale.ROOT, so a partly typed name such as "to"
            // counts when some command name starts with it.
            if (cmd.getSettings().getName().toLowerCase(Locale.ROOT).startsWith(loweredCommand)) {
                return true;
            }
        }
        return false;
    }

    private static int getThemeRgb() {
        Color themeColor = getThemeColor();
        // Alpha is masked off here; 0xffffff is used when no theme color is available.
        return themeColor == null ? 0xffffff : themeColor.getRGB() & 0x00ffffff;
    }

    private CommandSuggestions() {
    }
}
