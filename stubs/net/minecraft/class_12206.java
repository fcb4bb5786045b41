// Stand-in for the game's class_12206 (EnvironmentAttributes, typed keys looked up per position); not served, so written here from the mod's calls.
package net.minecraft;

public final class class_12206<T> {
    public static final class_12206<class_12195> field_63756 = new class_12206<>();
    public static final class_12206<Boolean> field_63757 = new class_12206<>();

    /** Stand-in for the world's attribute lookup: plain values set per key, the same at every position. */
    public static final class Source {
        public final java.util.Map<class_12206<?>, Object> values = new java.util.HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> T method_75697(class_12206<T> key, class_2338 pos) {
            return (T) this.values.get(key);
        }
    }
}
