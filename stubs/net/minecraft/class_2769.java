// Stand-in for the game's class_2769 (Property, a block-state property); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
    private final String name;

    public class_2769(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
