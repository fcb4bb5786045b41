// Stand-in for the game's class_1661 (PlayerInventory); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1661 implements class_1263 {
    private static final class_1304[] ARMOR = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};
    public final class_1657 field_7546;
    private int selectedSlot;
    /** Slots 0-8 are the hotbar, 9-35 the rest; 36-39 are the worn armour (feet..head) and 40 the off hand. */
    private final java.util.List<class_1799> main = new java.util.ArrayList<>(java.util.Collections.nCopies(36, class_1799.field_8037));

    public java.util.List<class_1799> method_67533() {
        return this.main;
    }

    public int method_5439() {
        return 41;
    }

    public class_1799 method_5438(int slot) {
        if (slot < 36) return this.main.get(slot);
        return this.field_7546.method_6118(slot == 40 ? class_1304.field_6171 : ARMOR[slot - 36]);
    }

    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) this.main.set(slot, stack);
        else this.field_7546.method_5673(slot == 40 ? class_1304.field_6171 : ARMOR[slot - 36], stack);
    }

    /** getHotbarSize */
    public static int method_7368() {
        return 9;
    }

    /** getSelectedStack */
    public class_1799 method_7391() {
        return this.main.get(this.selectedSlot);
    }

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public int method_67532() {
        return this.selectedSlot;
    }

    public void method_61496(int slot) {
        this.selectedSlot = slot;
    }
}
