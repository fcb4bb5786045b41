// Stand-in for the game's class_2248 (Block); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2248 {
    private final String id;
    /** Stand-in: the block tags this block is in. */
    public final java.util.Set<class_6862<class_2248>> tags = new java.util.HashSet<>();
    /** Stand-in: how hard the block is to break (negative: unbreakable). */
    public float hardness = 1.0F;
    /** Stand-in: light emitted, how it renders, and its outline/collision shape (null: a full cube, or empty for air). */
    public int luminance;
    public class_2464 renderType = class_2464.field_11458;
    public class_265 shape;

    public class_2248(String id) {
        this.id = id;
    }

    public class_2680 method_9564() {
        return new class_2680(this);
    }

    @Override
    public String toString() {
        return this.id;
    }

    /** getBlockFromItem: air for items that place no block */
    public static class_2248 method_9503(class_1792 item) {
        return item != null && item.block != null ? item.block : class_2246.field_10124;
    }
}
