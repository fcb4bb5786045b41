package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SelectionList {

    private NamedEntry selected;

    private final List<NamedEntry> entries;


    public final void addEntry(NamedEntry entry) {
        // An empty name is rejected silently. A null entry or name throws.
        if (entry.getName().isEmpty()) {
            return;
        }
        this.entries.add(entry);
        // A newly added entry becomes the selection. Duplicates are allowed.
        this.selected = entry;

        Client.instance.getConfigManager().save();
    }

    public final List<NamedEntry> getEntries() {
        return this.entries;
    }

    public final void setSelected(NamedEntry entry) {
        this.selected = entry;
    }

    public final void removeEntry(NamedEntry entry) {
        // Removes the first equal entry. The selection is cleared only if it is that same
        // instance.
        this.entries.remove(entry);
        if (this.selected == entry) {
            this.selected = null;
        }

        Client.instance.getConfigManager().save();
    }

    public final NamedEntry getSelected() {
        return this.selected;
    }

    public SelectionList() {
        this.entries = new ArrayList<>();
    }
}
