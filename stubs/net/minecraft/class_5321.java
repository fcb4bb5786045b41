// Stand-in for the game's class_5321 (RegistryKey); not served, so written here from the mod's calls.
package net.minecraft;

public record class_5321<T>(String id) {
    /** getValue: the key's identifier (a bare id is in the minecraft namespace). */
    public class_2960 method_29177() {
        return class_2960.method_60654(this.id);
    }
}
