package app.hud;

import net.minecraft.class_1713;
import net.minecraft.class_1802;
import net.minecraft.class_746;

/**
 * Puts a totem from the inventory into the off hand whenever the off hand is empty, with the same
 * swap click ItemSwapModule uses (player screen slots 9–44, button 40 = off hand).
 */
public final class AutoTotemModule extends Module implements ClientAccess {

    public AutoTotemModule() {
        super(new ModuleInfo("AutoTotem", ModuleCategory.COMBAT, "Кладёт тотем во вторую руку, когда она пуста."));
    }

    @Override
    public void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        // Only while no other container is open, so the click goes to the player's own screen.
        if (player == null || client.field_1761 == null || player.field_7512 != player.field_7498
                || !player.method_6079().method_7960()) {
            return;
        }
        for (int slot = 9; slot <= 44; slot++) {
            if (player.field_7498.method_7611(slot).method_7677().method_31574(class_1802.field_8288)) {
                client.field_1761.method_2906(player.field_7498.field_7763, slot, 40, class_1713.field_7791, player);
                return;
            }
        }
    }
}
