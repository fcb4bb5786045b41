// Stand-in for the game's class_1320 (EntityAttribute); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1320 {
    private final String id;
    private final double defaultValue;

    public class_1320(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public double method_6116() {
        return this.defaultValue;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
