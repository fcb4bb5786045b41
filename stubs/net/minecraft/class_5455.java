// Stand-in for the game's class_5455 (DynamicRegistryManager); not served, so written here from the mod's calls.
package net.minecraft;

public class class_5455 {
    /** Enchantments by key, each made on first lookup. */
    private final class_2378<class_1887> enchantments = new class_2378<>() {
        private final java.util.Map<class_5321<class_1887>, class_6880<class_1887>> entries = new java.util.HashMap<>();

        public class_2960 method_10221(class_1887 value) {
            return class_2960.method_60656(value.comp_2686().getString());
        }

        public java.util.Optional<class_6880<class_1887>> method_46746(class_5321<class_1887> key) {
            return java.util.Optional.of(this.entries.computeIfAbsent(key, k -> class_6880.method_40223(new class_1887(class_2561.method_43470(k.id())))));
        }
    };

    /** getOrThrow */
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<? extends class_2378<? extends T>> key) {
        if ((Object) key == class_7924.field_41265) return (class_2378<T>) this.enchantments;
        throw new IllegalStateException("Missing registry: " + key);
    }
}
