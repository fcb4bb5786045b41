// Stand-in for the game's class_1703 (ScreenHandler); not served, so written here from the mod's calls. Clicks move stacks
// between the slots and the cursor as the game does (pick up/place/merge/swap, shift-click, swap with a hotbar or off-hand slot).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = this.field_7761.size();
        this.field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return this.field_7761.get(index);
    }

    public class_1799 method_34255() {
        return this.cursor;
    }

    /** quickMove (shift-click); returns what is left in the slot. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** onSlotClick */
    public void method_7593(int slotIndex, int button, class_1713 action, class_1657 player) {
        if (slotIndex < 0 || slotIndex >= this.field_7761.size()) return;
        class_1735 slot = this.field_7761.get(slotIndex);
        class_1799 stack = slot.method_7677();
        switch (action) {
            case field_7794 -> this.method_7601(player, slotIndex);
            case field_7791 -> {
                class_1661 inventory = player.method_31548();
                class_1799 other = inventory.method_5438(button);
                inventory.method_5447(button, stack);
                slot.method_7673(other);
            }
            default -> {
                if (this.cursor.method_7960()) {
                    this.cursor = stack;
                    slot.method_7673(class_1799.field_8037);
                } else if (stack.method_7960()) {
                    slot.method_7673(this.cursor);
                    this.cursor = class_1799.field_8037;
                } else if (class_1799.method_31577(stack, this.cursor)) {
                    int moved = Math.min(stack.method_7914() - stack.method_7947(), this.cursor.method_7947());
                    stack.method_7939(stack.method_7947() + moved);
                    this.cursor.method_7939(this.cursor.method_7947() - moved);
                    if (this.cursor.method_7947() <= 0) this.cursor = class_1799.field_8037;
                } else {
                    slot.method_7673(this.cursor);
                    this.cursor = stack;
                }
            }
        }
    }

    /** insertItem: merges into matching stacks, then fills the first empty slot, in [start, end). */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int k = 0; k < end - start && !stack.method_7960(); k++) {
                class_1735 slot = this.field_7761.get(fromLast ? end - 1 - k : start + k);
                class_1799 target = slot.method_7677();
                if (pass == 0 && !target.method_7960() && class_1799.method_31577(target, stack)) {
                    int moved = Math.min(target.method_7914() - target.method_7947(), stack.method_7947());
                    target.method_7939(target.method_7947() + moved);
                    stack.method_7939(stack.method_7947() - moved);
                } else if (pass == 1 && target.method_7960()) {
                    slot.method_7673(stack.method_7972());
                    stack.method_7939(0);
                }
            }
        }
        return stack.method_7960();
    }

    /** Stand-in: moves a slot's whole stack into [start, end); the slot keeps what does not fit. */
    protected class_1799 moveStack(int index, int start, int end) {
        class_1735 slot = this.field_7761.get(index);
        class_1799 stack = slot.method_7677();
        if (stack.method_7960()) return class_1799.field_8037;
        this.method_7616(stack, start, end, false);
        if (stack.method_7960()) slot.method_7673(class_1799.field_8037);
        return slot.method_7677();
    }
}
