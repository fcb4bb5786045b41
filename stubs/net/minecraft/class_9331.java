// Stand-in for the game's class_9331 (ComponentType, a kind of item stack component); not served, so written here from the
// mod's calls.
package net.minecraft;

public final class class_9331<T> {
    private final String id;

    public class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
