/*
 * Keeps an immutable list of cosmetic entries ordered by slot, and works out once, in the
 * constructor, whether any entry hides the cape or is anchored at ROOT. Callers read those two
 * flags in constant time. Slot and name lookups scan the sorted list in order.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CosmeticSet {
    /**
     * Shared instance with no entries; both flags are false for it.
     */
    public static final CosmeticSet EMPTY = new CosmeticSet(List.of());
    private final List<CosmeticEntry> entries;
    private final boolean hidesCape;
    private final boolean hasRoot;

    public CosmeticSet(List<CosmeticEntry> list) {
        ArrayList<CosmeticEntry> sorted = new ArrayList<CosmeticEntry>(list);
        // List.sort is stable, so entries with equal slots keep their input order.
        sorted.sort((Comparator<CosmeticEntry>) (first, second) -> first.getCosmetic().slot.compareTo(second.getCosmetic().slot));
        this.entries = Collections.unmodifiableList(sorted);
        boolean anyHidesCape = false;
        boolean anyRoot = false;
        // Each flag is OR-ed across entries, so a single matching entry is enough to set it.
        for (CosmeticEntry entry : sorted) {
            anyHidesCape |= entry.getCosmetic().hidesCape();
            anyRoot |= entry.getCosmetic().getAnchor() == AnchorPoint.ROOT;
        }
        this.hidesCape = anyHidesCape;
        this.hasRoot = anyRoot;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public boolean hasRoot() {
        return this.hasRoot;
    }

    public boolean hidesCape2() {
        return this.hidesCape;
    }

    /**
     * Returns the first entry in slot order whose slot is this exact instance (compared with !=),
     * or null when none matches.
     */
    public CosmeticEntry findEntry(CosmeticSlot slot) {
        for (CosmeticEntry entry : this.entries) {
            if (entry.getCosmetic().slot != slot) continue;
            return entry;
        }
        return null;
    }

    public boolean containsName(String name) {
        for (CosmeticEntry entry : this.entries) {
            if (!entry.getCosmetic().id.equals(name)) continue;
            return true;
        }
        return false;
    }

    public List<CosmeticEntry> getEntries() {
        return this.entries;
    }
}
