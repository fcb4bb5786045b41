package app.hud;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stored player entry: name, online/offline kind, token, selection state and
 * usage counters. */
public final class OfflinePlayer {
    private boolean selected;
    private String name;
    private long lastSeen;
    private String token;
    private int clickCount;
    private Kind kind;

    public enum Kind { OFFLINE, ONLINE }

    public OfflinePlayer(String name, Kind kind, String token) {
        // The name is trimmed and never null. The token is kept as given, with null replaced by an
        // empty string.
        this.name = name == null ? "" : name.trim();
        // A null kind falls back to OFFLINE, here and in setKind.
        this.kind = kind == null ? Kind.OFFLINE : kind;
        this.token = token == null ? "" : token;
    }

    public final String getName() { return name; }
    public final void setName(String name) { this.name = name == null ? "" : name.trim(); }
    public final String getToken() { return token; }
    public final void setToken(String token) { this.token = token == null ? "" : token; }
    public final Kind getKind() { return kind; }
    public final void setKind(Kind kind) { this.kind = kind == null ? Kind.OFFLINE : kind; }
    public final boolean isSelected() { return selected; }
    public final void setSelected(boolean selected) { this.selected = selected; }
    /** Wall-clock time in milliseconds of the last {@link #touch()}. */
    public final long getLastSeen() { return lastSeen; }
    public final void setLastSeen(long lastSeen) { this.lastSeen = lastSeen; }
    public final int getClickCount() { return clickCount; }
    /**
     * Negative counts are clamped to 0.
     */
    public final void setClickCount(int clickCount) { this.clickCount = Math.max(0, clickCount); }
    public final boolean isOnline() { return kind == Kind.ONLINE; }
    /** Offline-mode UUID derived from the name. */
    public final UUID getUuid() {
        // This is a type-3 (MD5) UUID. The same trimmed name always gives the same id, but names
        // differing only in case give different ids.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Increments {@link #clickCount} and stamps {@link #lastSeen} to now. */
    public final void touch() {
        // The stamp uses the wall clock, so system clock changes shift it.
        this.lastSeen = System.currentTimeMillis();
        this.clickCount++;
    }
}
