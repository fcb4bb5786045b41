// Stand-in for the game's class_1707 (GenericContainerScreenHandler, a chest); not served, so written here from the mod's
// calls. The chest's rows come first, then the player's inventory and hotbar.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final int rows;

    public class_1707(int syncId, class_1661 playerInventory, int rows) {
        super(syncId);
        this.rows = rows;
        class_1799[] stacks = new class_1799[rows * 9];
        java.util.Arrays.fill(stacks, class_1799.field_8037);
        class_1263 chest = new class_1263() {
            public int method_5439() {
                return stacks.length;
            }

            public class_1799 method_5438(int slot) {
                return stacks[slot];
            }

            public void method_5447(int slot, class_1799 stack) {
                stacks[slot] = stack;
            }
        };
        for (int i = 0; i < rows * 9; i++) this.method_7621(new class_1735(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) this.method_7621(new class_1735(playerInventory, i, 8 + i % 9 * 18, 103 + rows * 18 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) this.method_7621(new class_1735(playerInventory, i, 8 + i * 18, 161 + rows * 18));
    }

    public int method_17388() {
        return this.rows;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        int chest = this.rows * 9;
        // Chest-to-player moves fill the player's slots from the first one here, while the game
        // fills them from the hotbar end first.
        return index < chest ? this.moveStack(index, chest, this.field_7761.size()) : this.moveStack(index, 0, chest);
    }
}
