/*
 * Each tick, scans the inventory for an item whose equipment slot matches an empty armour slot and
 * shift-clicks it. Only one item moves per tick, and only while the player's own inventory handler
 * is the open one.
 */
package app.hud;

import net.minecraft.class_1304;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_746;

/**
 * Puts on armour from the inventory for each empty armour slot, one shift-click per tick. The
 * slot order follows ArmorUtils (feet, legs, chest, head).
 */
public final class AutoArmorModule extends Module implements ClientAccess {
    /**
     * Index i must agree with ArmorUtils.getArmorStack's slot index, since the loop below passes
     * the same i to both.
     */
    private static final class_1304[] ARMOR_SLOTS = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};

    public AutoArmorModule() {
        super(new ModuleInfo("AutoArmor", ModuleCategory.PLAYER, "Надевает броню из инвентаря в пустые слоты."));
    }

    @Override
    public void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1761 == null || player.field_7512 != player.field_7498) {
            return;
        }
        // Slots 9 to 44 of the player screen are the main inventory and hotbar, leaving out the
        // crafting grid and the armour slots themselves.
        for (int slot = 9; slot <= 44; slot++) {
            class_1799 stack = player.field_7498.method_7611(slot).method_7677();
            if (stack.method_7960()) continue;
            class_1304 wanted = player.method_32326(stack);
            for (int i = 0; i < ARMOR_SLOTS.length; i++) {
                if (wanted == ARMOR_SLOTS[i] && ArmorUtils.getArmorStack(player, i).method_7960()) {
                    client.field_1761.method_2906(player.field_7498.field_7763, slot, 0, class_1713.field_7794, player);
                    // Returns after one click, so each further piece waits for a later tick.
                    return;
                }
            }
        }
    }
}
