// Stand-in for the game's class_6862 (TagKey); not served, so written here from the mod's calls.
package net.minecraft;

public record class_6862<T>(String id) {
    /** of: the tag with that id in the registry (ids in the minecraft namespace are kept bare, as the constants are). */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>("minecraft".equals(id.method_12836()) ? id.method_12832() : id.toString());
    }
}
