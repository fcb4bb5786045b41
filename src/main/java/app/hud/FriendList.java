/*
 * Keeps Friend entries identified by name, compared without regard to case, so adding a name that
 * differs only in case is ignored and removal drops every case variant.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

public final class FriendList {
    private final List<Friend> entries = new ArrayList<>();

    public final void removeByName(String name) {
        this.entries.removeIf(c -> c.getName().equalsIgnoreCase(name));
    }

    /**
     * Returns the live list, so changes made by a caller skip the duplicate check in addByName.
     */
    public final List<Friend> getFriends() {
        return this.entries;
    }

    public final boolean containsName(String name) {
        // A null name is reported as not present.
        if (name == null) return false;

        for (int i = 0, n = this.entries.size(); i < n; i++)
            if (this.entries.get(i).getName().equalsIgnoreCase(name)) return true;

        return false;
    }

    /**
     * isFriend and add simply forward to containsName and addByName.
     */
    public final boolean isFriend(String name) {
        return this.containsName(name);
    }

    public final void addByName(String name) {
        if (!this.containsName(name)) this.entries.add(new Friend(name));
    }

    public final void add(String name) {
        this.addByName(name);
    }
}
