/*
 * Holds a list of nickname entries and one selected entry. Adding an entry with a non-empty name
 * appends and selects it. Removing an entry clears the selection when it was the selected one.
 * Both add and remove then save nicknames through the client's config manager, while the setters
 * change only the selection.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SelectionList {

    private Nickname selected;

    private final List<Nickname> entries;


    public final void addEntry(Nickname entry) {
        // An empty name is ignored; nothing is added, selected or saved.
        if (entry.getName().isEmpty()) {
            return;
        }
        this.entries.add(entry);
        this.selected = entry;

        Client.instance.getConfigManager().saveNicknames();
    }

    public final List<Nickname> getEntries() {
        return this.entries;
    }

    public final void setSelected(Nickname entry) {
        this.selected = entry;
    }

    public final void removeEntry(Nickname entry) {
        this.entries.remove(entry);
        // Compared by identity, so an equal but different selected object stays selected.
        if (this.selected == entry) {
            this.selected = null;
        }

        Client.instance.getConfigManager().saveNicknames();
    }

    public final Nickname getSelected() {
        return this.selected;
    }

    /** The nickname manager's names for the list and the selection. */
    public final List<Nickname> getNicknames() {
        return this.entries;
    }

    public final Nickname getCurrent() {
        return this.selected;
    }

    public final void setCurrent(Nickname entry) {
        this.selected = entry;
    }

    public SelectionList() {
        this.entries = new ArrayList<>();
    }
}
