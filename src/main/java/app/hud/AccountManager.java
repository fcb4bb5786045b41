/*
 * Keeps an in-memory list of saved game accounts and the last one used, backed by a JSON file at
 * BelriVik/accounts.json under the directory given by field_1697. Every public accessor except
 * applySession first calls load, which reads the file once. When the file is missing or yields no
 * accounts, load instead imports offline names from the nickname manager. Each mutator then calls
 * save to rewrite the whole file. applySession builds a class_320 from an account and installs it
 * through the mixin accessor, and restoreLastSession does this once for the remembered account.
 */
package app.hud;

import BelriVik.Mixins.Hooks.MinecraftSessionAccessor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_310;
import net.minecraft.class_320;

import org.jspecify.annotations.Nullable;

public final class AccountManager {

    /**
     * Backing list that getAccounts returns as-is, so edits made through that reference reach the
     * file only on the next save. Duplicates are allowed; load, importFromNicknames and addAccount
     * keep blank names out.
     */
    private static final List<OfflinePlayer> accounts = new ArrayList<>();
    /**
     * Set at the start of load, before any reading, so load runs at most once per process even
     * when the read throws; a failed read is not retried.
     */
    private static boolean loaded;
    /**
     * Makes restoreLastSession act only on its first call.
     */
    private static boolean sessionChecked;
    /**
     * When load sets it, it points at an instance inside accounts, found by name and kind.
     */
    private static @Nullable OfflinePlayer lastAccount;

    private AccountManager() {
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Path path = class_310.method_1551().field_1697.toPath()
                    .resolve("BelriVik").resolve("accounts.json");
            // A missing file sends accounts through the nickname import instead, which writes a
            // new file if it finds any names.
            if (!Files.isRegularFile(path)) {
                importFromNicknames();
                return;
            }
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.has("accounts")) {
                    for (JsonElement element : root.getAsJsonArray("accounts")) {
                        try {
                            JsonObject entry = element.getAsJsonObject();
                            // Kind is ONLINE only for the exact lowercase string "online";
                            // "ONLINE" or any other value gives OFFLINE. A missing name or token
                            // becomes an empty string.
                            OfflinePlayer account = new OfflinePlayer(
                                    entry.has("name") ? entry.get("name").getAsString() : "",
                                    entry.has("kind") && "online".equals(entry.get("kind").getAsString())
                                            ? OfflinePlayer.Kind.ONLINE : OfflinePlayer.Kind.OFFLINE,
                                    entry.has("token") ? entry.get("token").getAsString() : ""
                            );
                            try {
                                if (entry.has("lastUsed")) {
                                    account.setLastSeen(entry.get("lastUsed").getAsLong());
                                }
                                if (entry.has("uses")) {
                                    account.setClickCount(entry.get("uses").getAsInt());
                                }
                                if (entry.has("pinned")) {
                                    account.setSelected(entry.get("pinned").getAsBoolean());
                                }
                            } catch (RuntimeException ignored) {
                                // A malformed optional field keeps the account; that field and the ones read after it keep their defaults.
                            }
                            // Entries whose name is missing or blank are dropped, so
                            // {"kind":"online"} yields no account.
                            if (!account.getName().isBlank()) {
                                accounts.add(account);
                            }
                        } catch (RuntimeException ignored) {
                            // A malformed entry is skipped so the entries after it still load.
                        }
                    }
                }
                // The last account is stored by name and kind rather than by position, and
                // resolves to the first list entry matching both; with no match lastAccount stays
                // null.
                if (root.has("last")) {
                    JsonObject lastEntry = root.getAsJsonObject("last");
                    String  lastName = lastEntry.has("name") ? lastEntry.get("name").getAsString() : "";
                    boolean lastOnline = lastEntry.has("kind") && "online".equals(lastEntry.get("kind").getAsString());
                    for (OfflinePlayer account : accounts) {
                        if (account.getName().equals(lastName) && account.isOnline() == lastOnline) {
                            lastAccount = account;
                            break;
                        }
                    }
                }
            }
            // A file that exists but holds no usable accounts also triggers the nickname import.
            if (accounts.isEmpty()) {
                importFromNicknames();
            }
        } catch (Exception ignored) {
        }
    }

    private static void importFromNicknames() {
        try {
            // Neither the client instance nor its nickname manager may exist yet. In that case
            // nothing is imported, and because loaded is already true, no later import happens in
            // this process.
            if (Client.instance == null || Client.instance.getNickNameManager() == null) {
                return;
            }
            for (Nickname entry : Client.instance.getNickNameManager().getEntries()) {
                if (entry == null || entry.getName() == null || entry.getName().isBlank()) {
                    continue;
                }
                accounts.add(new OfflinePlayer(entry.getName(), OfflinePlayer.Kind.OFFLINE, ""));
            }
            // With nothing imported no file is written, so the next start tries the import again.
            if (!accounts.isEmpty()) {
                save();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called from inside load during import; the lock is reentrant. The token comes from getToken
     * and is written only when not blank. "pinned" is written only when true.
     */
    public static synchronized void save() {
        try {
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (OfflinePlayer account : accounts) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", account.getName());
                entry.addProperty("kind", account.isOnline() ? "online" : "offline");
                if (!account.getToken().isBlank()) {
                    entry.addProperty("token", account.getToken());
                }
                entry.addProperty("lastUsed", account.getLastSeen());
                entry.addProperty("uses", account.getClickCount());
                if (account.isSelected()) {
                    entry.addProperty("pinned", true);
                }
                arr.add(entry);
            }
            root.add("accounts", arr);
            if (lastAccount != null) {
                JsonObject last = new JsonObject();
                last.addProperty("name", lastAccount.getName());
                last.addProperty("kind", lastAccount.isOnline() ? "online" : "offline");
                root.add("last", last);
            }
            Path path = class_310.method_1551().field_1697.toPath()
                    .resolve("BelriVik").resolve("accounts.json");
            // The whole document is rebuilt from memory on every save, not patched.
            FileIO.writeAtomically(path, root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    public static List<OfflinePlayer> getAccounts() {
        load();
        return accounts;
    }

    public static @Nullable OfflinePlayer getLastAccount() {
        load();
        return lastAccount;
    }

    /**
     * A null account is ignored and leaves the remembered one unchanged. touch runs before save,
     * so whatever it changes is written in the same save.
     */
    public static void setLastAccount(OfflinePlayer account) {
        load();
        if (account == null) {
            return;
        }
        lastAccount = account;
        account.touch();
        save();
    }

    public static void addAccount(OfflinePlayer account) {
        load();
        if (account == null || account.getName().isBlank()) {
            return;
        }
        accounts.add(account);
        save();
    }

    public static void removeAccount(OfflinePlayer account) {
        load();
        // remove matches by equals, but lastAccount is cleared only when it is the very instance
        // removed. Nothing is saved when the account was not in the list.
        if (!accounts.remove(account)) {
            return;
        }
        if (lastAccount == account) {
            lastAccount = null;
        }
        save();
    }

    public static boolean applySession(@Nullable OfflinePlayer account) {
        if (account == null) {
            return false;
        }
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return false;
            }
            // A blank token is passed as "0"; the two trailing Optional arguments are always
            // empty.
            class_320 session = new class_320(
                    account.getName(),
                    account.getUuid(),
                    account.getToken().isBlank() ? "0" : account.getToken(),
                    Optional.empty(),
                    Optional.empty()
            );
            ((MinecraftSessionAccessor) client).belrivik$setSession(session);
            // Returns false for a null account, a null client, or any Throwable while building or
            // installing the session, so callers learn whether the switch happened.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static @Nullable String restoreLastSession() {
        // Only the first call does anything; later calls return null even if the first one failed
        // or found no remembered account.
        if (sessionChecked) {
            return null;
        }
        sessionChecked = true;
        load();
        OfflinePlayer last = lastAccount;
        // On success the remembered account is touched, saved and its name returned; otherwise the
        // result is null.
        if (last != null && applySession(last)) {
            last.touch();
            save();
            return last.getName();
        }
        return null;
    }
}
