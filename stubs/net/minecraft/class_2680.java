// Stand-in for the game's class_2680 (BlockState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    /** Stand-in: the property values this state holds. */
    private final java.util.Map<class_2769<?>, Comparable<?>> values = new java.util.HashMap<>();

    /** get */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        // A property this state lacks gives null in this stub, unlike the game, which throws
        // IllegalArgumentException.
        return (T) this.values.get(property);
    }

    /** with: a copy holding the value */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        // Each call builds a new state and accepts any property, whereas the game returns one
        // shared state per value set and throws for a property the block lacks.
        class_2680 copy = new class_2680(this.block);
        copy.values.putAll(this.values);
        copy.values.put(property, value);
        return copy;
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return this.values.containsKey(property);
    }

    /** isAir */
    public boolean method_26215() {
        return this.block == class_2246.field_10124;
    }

    /** getHardness (negative: unbreakable) */
    public float method_26214(class_1937 world, class_2338 pos) {
        return this.block.hardness;
    }

    public class_2248 method_26204() {
        return this.block;
    }

    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    public boolean method_26164(class_6862<class_2248> tag) {
        return this.block.tags.contains(tag);
    }

    /** getLuminance */
    public int method_26213() {
        return this.block.luminance;
    }

    /** getRenderType */
    public class_2464 method_26217() {
        return this.block.renderType;
    }

    /** getOutlineShape */
    public class_265 method_26218(class_1937 world, class_2338 pos) {
        return this.block.shape != null ? this.block.shape : this.block == class_2246.field_10124 ? new class_265(java.util.List.of()) : class_259.method_1077();
    }

    /** getCollisionShape */
    public class_265 method_26220(class_1937 world, class_2338 pos) {
        return this.method_26218(world, pos);
    }

    /** isOpaque: a full non-air block */
    public boolean method_26216() {
        return this.block != class_2246.field_10124 && this.block.shape == null;
    }
}
