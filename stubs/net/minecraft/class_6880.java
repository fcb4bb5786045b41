// Stand-in for the game's class_6880 (RegistryEntry, a registered value); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** matches: the same registered value. */
    default boolean method_55838(class_6880<T> other) {
        return this == other || this.comp_349() == other.comp_349();
    }

    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
