// Stand-in for the game's class_1735 (Slot); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1735 {
    public final int field_7873;
    public final int field_7872;
    public final class_1263 field_7871;
    private final int index;
    public int field_7874;

    public class_1735(int x, int y) {
        this(null, 0, x, y);
    }

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() {
        return this.field_7871.method_5438(this.index);
    }

    /**
     * Unlike the game's, the inventory is not marked dirty after the set.
     */
    public void method_7673(class_1799 stack) {
        this.field_7871.method_5447(this.index, stack);
    }

    public boolean method_7681() {
        return !this.method_7677().method_7960();
    }

    public boolean method_7682() {
        return true;
    }

    public int method_34266() {
        return this.index;
    }
}
