/*
 * Keeps two values across ticks: whether it is eating, and the hotbar slot selected before eating
 * began. Eating starts only with no screen open, by selecting the first hotbar item that has a
 * food component and holding the use key. stop() is the single way out: it releases the key and
 * restores the slot. It runs when the player or interaction manager is missing, on disable, and
 * when hunger has recovered or the held item is no longer food.
 */
package app.hud;

import net.minecraft.class_2868;
import net.minecraft.class_746;
import net.minecraft.class_9334;

/**
 * When hunger falls to the set level, selects food from the hotbar and holds the use key until
 * hunger is above that level again; then the previous slot comes back.
 */
public final class AutoEatModule extends Module implements ClientAccess, Disableable {
    /**
     * Compared after rounding with the food level (0 to 20), so 14 starts eating at food level 14
     * or lower.
     */
    private final FloatSetting hungerSetting = new FloatSetting()
            .withDisplayName("Есть при голоде")
            .withValue(14.0F).withMin(1.0F).withMax(19.0F).withStep(1.0F);
    /**
     * -1 while not eating; holds the slot that was selected when eating began.
     */
    private int previousSlot = -1;
    private boolean eating;

    public AutoEatModule() {
        super(new ModuleInfo("AutoEat", ModuleCategory.PLAYER, "Ест еду из хотбара, когда голод опускается до заданного уровня."));
        addSettings(hungerSetting);
    }

    @Override
    public void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1761 == null) {
            stop();
            return;
        }
        boolean hungry = player.method_7344().method_7586() <= Math.round(hungerSetting.getValue());
        if (eating) {
            // Also stops once the held item has no food component, for example after the last
            // piece is eaten or the slot changed.
            if (!hungry || player.method_6047().method_58694(class_9334.field_50075) == null) stop();
            return;
        }
        // No new start while a screen is open.
        if (!hungry || client.field_1755 != null) return;
        for (int slot = 0; slot < 9; slot++) {
            if (player.method_31548().method_67533().get(slot).method_58694(class_9334.field_50075) != null) {
                previousSlot = player.method_31548().method_67532();
                select(player, slot);
                // Holds the use key down as if pressed; it stays pressed until stop releases it.
                client.field_1690.field_1904.method_23481(true);
                eating = true;
                return;
            }
        }
    }

    private void stop() {
        // Does nothing when not eating, so every path can call stop without checking first.
        if (!eating) return;
        eating = false;
        client.field_1690.field_1904.method_23481(false);
        if (client.field_1724 != null && previousSlot >= 0) select(client.field_1724, previousSlot);
        previousSlot = -1;
    }

    private static void select(class_746 player, int slot) {
        // Skips when the slot is already selected or there is no network handler; otherwise the
        // slot changes locally and is sent to the server so both agree.
        if (player.method_31548().method_67532() == slot || player.field_3944 == null) return;
        player.method_31548().method_61496(slot);
        player.field_3944.method_52787(new class_2868(slot));
    }

    @Override
    public void onDisable() {
        stop();
    }
}
