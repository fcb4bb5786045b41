/*
 * Stores one password per server address in a JSON file and, when an incoming chat line looks like
 * a registration or login prompt, queues the matching register or login command to be sent after a
 * configurable delay. Incoming chat reaches processMessage, which schedules the command; onTick
 * sends it later, but only while the same network handler is still current. Outgoing text passes
 * through filterOutgoing, which shows the stored password and the arguments of auth commands as
 * block characters. The password map is static, loaded once on first use, guarded by the class
 * lock in its public accessors, and mirrored into the GUI password field on every tick.
 */
package app.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_642;

public final class AutoRegLogin extends Module implements Disableable, ChatListener, KeyListener {
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set before the file is read, so a failed or partial read is never retried.
     */
    private static boolean loaded;
    /**
     * Set when the file exists but does not hold a JSON object; the next save first copies the
     * file aside.
     */
    private static boolean fileBrokenFlag;
    private static final Map<String, String> passwords = new HashMap<>();

    /**
     * matchesAt lowercases only the message side, so every entry here must already be lowercase.
     */
    private static final String[] registerCommands = {
            "/register", "/reg", "/login", "/l", "/log", "/authme", "/passwd", "/password", ".autoreg"
    };
    /**
     * Matched as substrings of the lowercased prompt; registration is checked first, so a line
     * hitting both lists schedules registration.
     */
    private static final String[] registerKeywords = {
            "зарегистрируйтесь", "регистрац", "/register", "/reg ", "придумайте пароль", "register"
    };
    private static final String[] loginKeywords = {
            "авторизуйтесь", "войдите", "/login", "/l ", "введите пароль", "login", "авторизац"
    };
    /**
     * Minimum gap after scheduling a command; further prompts within six seconds are ignored.
     */
    private static final long delayMillis = 6000L;
    
    private final BooleanSetting registerSetting = new BooleanSetting().withDisplayName("Регистрировать").withToggled(true);
    private final BooleanSetting loginSetting = new BooleanSetting().withDisplayName("Входить").withToggled(true);
    private final BooleanSetting closePasswordSetting = new BooleanSetting().withDisplayName("Закрывать пароль").withToggled(true);
    private final BooleanSetting chatSetting = new BooleanSetting().withDisplayName("Сообщать в чат").withToggled(true);
    private final BooleanGroupSetting settingGroup = new BooleanGroupSetting()
            .withDisplayName("Что делать")
            .setSettings(registerSetting, loginSetting, closePasswordSetting, chatSetting);
    private final FloatSetting delaySetting = new FloatSetting().withDisplayName("Задержка, сек")
            .withValue(1.0f).withMin(0.0f).withMax(10.0f).withStep(0.5f);
    private final TextSetting passwordSetting = new TextSetting()
            .withDisplayName("Пароль").withText("").withHidden(true);
    private static AutoRegLogin instance;

    /**
     * Cache for getServerPassword, keyed by the identity of the current server info object; mask
     * holds one block per password character.
     */
    private static String cachedPassword;
    private static class_642 lastServerInfo;
    private static String mask;
    /**
     * Non-null while a command waits for sendTime; networkHandlerRef records the handler it was
     * scheduled on.
     */
    private String pendingCommand;
    private long sendTime;
    private WeakReference<Object> networkHandlerRef = new WeakReference<>(null);
    private long lastSendTime;
    /**
     * Server key and field text seen on the previous sync, used to tell a user edit from a server
     * switch.
     */
    private String lastAddress = "";
    private String lastPassword = "";
    private static final DateTimeFormatter backupTimeFormat = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private static boolean backupBrokenFile(Path file) {
        Path backup = file.resolveSibling(file.getFileName() + ".broken-" + LocalDateTime.now().format(backupTimeFormat));
        try {
            Files.copy(file, backup);
            return true;
        } catch (IOException exception) {
            // When the copy fails, saving may still go ahead only if the file no longer exists,
            // since nothing is left to lose.
            return Files.notExists(file);
        }
    }

    private static String repeatBlock(int length) {
        return String.valueOf('█').repeat(Math.max(0, length));
    }

    public AutoRegLogin() {
        super(new ModuleInfo("AutoRegLogin", ModuleCategory.PLAYER, "Сам вводит пароль на серверах с авторизацией и закрывает его полосой при наборе."));
        addSettings(settingGroup, delaySetting, passwordSetting);
    }

    // Keeps the password field in the GUI and the stored per-server password in sync
    private void syncPassword() {
        // Four cases: a server switch with the field unchanged loads the stored value; a field
        // already equal to the stored value does nothing; an unchanged field follows a stored
        // value changed elsewhere; otherwise the user edited it, so a blank field deletes the
        // entry and any other text is saved.
        String key = getServerKey();
        String guiPass = passwordSetting.getText() == null ? "" : passwordSetting.getText();
        loadPasswords();
        String built = passwords.get(key);
        if (built == null) built = "";
        // When this returns true, nothing is written and lastAddress is not updated either.
        if (passwordSetting.isEnabled3()) {
            return;
        }
        // Example: on server a the field shows "x" and lastPassword is "x"; joining b, whose
        // stored value is "y", changes the field to "y".
        if (!key.equals(lastAddress)) {
            lastAddress = key;
            if (guiPass.equals(lastPassword)) {
                passwordSetting.withText(built);
                lastPassword = built;
                return;
            }
        }
        if (guiPass.equals(built)) {
            lastPassword = built;
            return;
        }
        if (guiPass.equals(lastPassword)) {
            passwordSetting.withText(built);
            lastPassword = built;
            return;
        }
        if (guiPass.isBlank()) {
            removePassword(key);
        } else {
            setPassword(key, guiPass);
        }
        lastPassword = guiPass;
    }

    private static synchronized void loadPasswords() {
        if (loaded) return;
        loaded = true;
        // Same path as savePasswords.
        Path file = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("autoreg.json");
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // A JSON null leaves the map empty without marking the file broken.
            if (parsed.isJsonNull()) return;
            if (!parsed.isJsonObject()) {
                fileBrokenFlag = true;
                return;
            }
            for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
                // Nested objects and arrays are skipped; numbers and booleans are stored in their
                // string form.
                if (entry.getValue().isJsonPrimitive()) passwords.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception exception) {
            fileBrokenFlag = true;
        }
    }

    private static synchronized void savePasswords() {
        Path file = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("autoreg.json");
        if (fileBrokenFlag) {
            if (!backupBrokenFile(file)) return;
            fileBrokenFlag = false;
        }
        JsonObject root = new JsonObject();
        // The whole map is rewritten on every change.
        passwords.forEach(root::addProperty);
        try {
            // A failed write is ignored; the in-memory map keeps the change.
            FileIO.writeAtomically(file, gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public static void onChatReceived(String message) {
        AutoRegLogin module = getInstance();
        if (module != null && module.isEnabled()) module.processMessage(message);
    }

    public static synchronized void setPassword(String server, String password) {
        loadPasswords();
        passwords.put(server, password);
        savePasswords();
        // Clearing lastServerInfo makes getServerPassword reload the cache and mask on its next
        // call.
        lastServerInfo = null;
        cachedPassword = null;
        mask = null;
    }

    public static synchronized String getPassword(String server) {
        loadPasswords();
        return passwords.get(server);
    }
    @Override
    public final void onDisable() {
        pendingCommand = null;
        lastSendTime = 0;
    }

    private void processMessage(String message) {
        if (message == null || client.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // Also skips while a command is still queued, so one prompt never schedules two commands.
        if (pendingCommand != null || now - lastSendTime < delayMillis) return;
        String key = getServerKey();
        loadPasswords();
        String password = passwords.get(key);
        if (password == null || password.isBlank()) return;
        // Strip formatting codes before matching the server prompt
        String plain = message.replaceAll("\\u00a7.", "").toLowerCase(Locale.ROOT);
        if (registerSetting.isToggled() && containsAny(plain, registerKeywords)) {
            // With password "abc" this queues "register abc abc"; the text carries no leading
            // slash.
            scheduleCommand("register " + password + " " + password, "регистрация", now);
            return;
        }
        if (loginSetting.isToggled() && containsAny(plain, loginKeywords)) {
            scheduleCommand("login " + password, "вход", now);
        }
    }

    @Override
    public final void onTick(TickEvent event) {
        syncPassword();
        if (pendingCommand == null) return;
        // A disconnect drops the queued command.
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            pendingCommand = null;
            return;
        }
        // A different handler means a new connection, so the command scheduled for the old one is
        // dropped.
        if (client.method_1562() != networkHandlerRef.get()) {
            pendingCommand = null;
            return;
        }
        if (System.currentTimeMillis() < sendTime) return;
        String command = pendingCommand;
        // Cleared before sending so the command goes out once.
        pendingCommand = null;
        client.field_1724.field_3944.method_45730(command);
    }

    public static String getServerKey() {
        class_642 serverInfo = class_310.method_1551().method_1558();
        // "Play.Example.net" becomes "play.example.net"; without a usable address every session
        // shares the "singleplayer" entry.
        if (serverInfo != null && serverInfo.field_3761 != null && !serverInfo.field_3761.isBlank()) {
            return serverInfo.field_3761.toLowerCase(Locale.ROOT);
        }
        return "singleplayer";
    }

    private void scheduleCommand(String command, String action, long now) {
        this.pendingCommand = command;
        networkHandlerRef = new WeakReference<>(client.method_1562());
        // A delay of 1.5 gives 1500 ms; lastSendTime is the scheduling time, not the time the
        // command is actually sent.
        sendTime = now + (long) (delaySetting.getValue() * 1000.0F);
        this.lastSendTime = now;
        if (chatSetting.isToggled()) Chat.sendMessage("AutoRegLogin: " + action);
    }

    // Cached per server connection; invalidated when the stored passwords change
    private static String getServerPassword() {
        class_642 serverInfo = class_310.method_1551().method_1558();
        // Compared by reference, so a new server info object reloads the password even for the
        // same address.
        if (serverInfo != lastServerInfo) {
            lastServerInfo = serverInfo;
            cachedPassword = getPassword(getServerKey());
            mask = cachedPassword == null ? null : repeatBlock(cachedPassword.length());
        }
        return cachedPassword;
    }

    private static AutoRegLogin getInstance() {
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            // If the lookup returns null, it is retried on the next call.
            instance = Client.instance.getModuleManager().getModule(AutoRegLogin.class);
        }
        return instance;
    }

    private static boolean matchesAt(String message, int start, int end, String command) {
        // Checking the length first keeps every charAt below within bounds.
        if (end - start != command.length()) return false;
        for (int index = 0; index < command.length(); index++) {
            if (Character.toLowerCase(message.charAt(start + index)) != command.charAt(index)) return false;
        }
        return true;
    }

    public static String filterOutgoing(String message) {
        AutoRegLogin module = getInstance();
        if (module == null || !module.isEnabled() || !module.closePasswordSetting.isToggled()) return message;
        if (message == null || message.isEmpty()) return message;
        String marked = message;
        String password = getServerPassword();
        // Passwords of one or two characters are left as typed, so short matches inside ordinary
        // text are not blanked; mask is set whenever the password is non-null.
        if (password != null && password.length() > 2 && marked.contains(password)) {
            marked = marked.replace(password, mask);
        }
        // Auth-command masking still runs after the password replacement, covering passwords not
        // stored for this server.
        return maskCommand(marked);
    }

    // Replaces the arguments of auth commands with block characters, keeping spaces
    private static String maskCommand(String message) {
        int length = message.length();
        int start = 0;
        while (start < length && message.charAt(start) == ' ') start++;
        if (start >= length) return message;
        char sigil = message.charAt(start);
        if (sigil != '/' && sigil != '.') return message;
        int end = start;
        while (end < length && message.charAt(end) != ' ') end++;
        // A command word with no space after it has no arguments to hide.
        if (end >= length) return message;
        boolean registerCommand = false;
        for (String command : registerCommands) {
            if (matchesAt(message, start, end, command)) {
                registerCommand = true;
                break;
            }
        }
        if (!registerCommand) return message;
        StringBuilder masked = new StringBuilder(length);
        // Keeps the leading spaces and the command word, then replaces each non-space character
        // after it.
        masked.append(message, 0, end);
        for (int index = end; index < length; index++) {
            char ch = message.charAt(index);
            masked.append(ch == ' ' ? ' ' : '█');
        }
        return masked.toString();
    }

    public static synchronized boolean removePassword(String server) {
        loadPasswords();
        // Saves and clears the cache only when an entry was actually removed.
        boolean removed = passwords.remove(server) != null;
        if (removed) {
            savePasswords();
            lastServerInfo = null;
            cachedPassword = null;
            mask = null;
        }
        return removed;
    }

    public static synchronized int getPasswordCount() {
        loadPasswords();
        return passwords.size();
    }

    private static boolean containsAny(String text, String[] keywords) {
        for (String keyword : keywords) {
            if (text.contains(keyword)) return true;
        }
        return false;
    }

}
