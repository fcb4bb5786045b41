// Stand-in for the game's class_1723 (PlayerScreenHandler); not served, so written here from the mod's calls. Slot ids as
// the game's: 0 result, 1-4 crafting, 5-8 armour (head..feet), 9-35 inventory, 36-44 hotbar, 45 off hand.
package net.minecraft;

public class class_1723 extends class_1703 {
    private static final class_1304[] ARMOR = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    private final class_1657 owner;

    public class_1723(class_1657 owner) {
        super(0);
        this.owner = owner;
        class_1661 inventory = owner.method_31548();
        class_1263 crafting = new class_1263() {
            private final class_1799[] stacks = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};

            public int method_5439() {
                return 5;
            }

            public class_1799 method_5438(int slot) {
                return this.stacks[slot];
            }

            public void method_5447(int slot, class_1799 stack) {
                this.stacks[slot] = stack;
            }
        };
        // Slot 0 gets no recipe result here, unlike the game's crafting result slot.
        for (int i = 0; i < 5; i++) this.method_7621(new class_1735(crafting, i, 0, 0));
        for (int i = 0; i < 4; i++) this.method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) this.method_7621(new class_1735(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) this.method_7621(new class_1735(inventory, i, 8 + i * 18, 142));
        this.method_7621(new class_1735(inventory, 40, 77, 62));
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1799 stack = this.method_7611(index).method_7677();
        class_1304 wanted = stack.method_7960() ? null : this.owner.method_32326(stack);
        for (int i = 0; i < 4; i++) {
            // The whole stack moves here, while the game's armour slots take one item; the game
            // also sends off-hand items to slot 45, which this stub skips.
            if (index >= 9 && wanted == ARMOR[i] && !this.method_7611(5 + i).method_7681()) {
                this.method_7611(5 + i).method_7673(stack);
                this.method_7611(index).method_7673(class_1799.field_8037);
                return class_1799.field_8037;
            }
        }
        if (index >= 9 && index < 36) return this.moveStack(index, 36, 45);
        if (index >= 36 && index < 45) return this.moveStack(index, 9, 36);
        return this.moveStack(index, 9, 45);
    }
}
