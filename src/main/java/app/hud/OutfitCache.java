/*
 * Maps nicknames to parsed CosmeticSet looks; load rebuilds the whole map and getLook reads it.
 * Each load fills a new map and publishes it with one volatile write, so a reader sees the old map
 * or the finished new one.
 */
package app.hud;

import java.util.HashMap;
import java.util.Map;

public final class OutfitCache {
    private record Entry(String wire, CosmeticSet look) {}
    private static volatile Map<String, Entry> byNick = Map.of();
    
    private OutfitCache() {}
    
    public static boolean isEmpty() {
        return byNick.isEmpty();
    }
    
    public static int size() {
        return byNick.size();
    }
    
    public static void load(Map<String, String> wires) {
        if (wires == null || wires.isEmpty()) {
            // Null or empty input empties the cache.
            byNick = Map.of();
            return;
        }
        
        Map<String, Entry> old = byNick;
        Map<String, Entry> fresh = new HashMap<>(wires.size() * 2);
        for (Map.Entry<String, String> entry : wires.entrySet()) {
            String wire = entry.getValue();
            Entry cached = old.get(entry.getKey());
            // An unchanged wire string reuses the earlier parse, so only new or changed strings go
            // through OutfitCodec.parseOutfit.
            if (cached != null && cached.wire.equals(wire)) {
                fresh.put(entry.getKey(), cached);
                continue;
            }
            CosmeticSet look = OutfitCodec.parseOutfit(wire);
            // Empty parses are dropped, so getLook returns null for that nick.
            if (!look.isEmpty()) fresh.put(entry.getKey(), new Entry(wire, look));
        }
        byNick = fresh.isEmpty() ? Map.of() : fresh;
    }
    
    public static CosmeticSet getLook(String nick) {
        if (nick == null) return null;
        Entry entry = byNick.get(nick);
        return entry == null ? null : entry.look;
    }
    
    public static void clear() {
        byNick = Map.of();
    }
}
