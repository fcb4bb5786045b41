// Stand-in for the game's class_2378 (Registry); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_2378<T> {
    class_2960 method_10221(T value);

    /** get by id (null where the stand-in keeps no entries). */
    default T method_63535(class_2960 id) {
        return null;
    }

    /** getEntry by key (empty where the stand-in keeps no entries). */
    default java.util.Optional<class_6880<T>> method_46746(class_5321<T> key) {
        return java.util.Optional.empty();
    }
}
