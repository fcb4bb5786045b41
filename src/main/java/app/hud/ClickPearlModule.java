/*
 * Throws the first hotbar item matching class_1802.field_8634 when the bound key is pressed, then
 * restores the previous slot. onKey filters the event, throwPearl switches slots and uses the
 * item, and onTick switches back once at least 90 ms have passed. throwPending, previousSlot and
 * lastThrowMillis are shared across these steps, and throwPending blocks further key presses until
 * the restore.
 */
package app.hud;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2868;
import net.minecraft.class_746;

public final class ClickPearlModule extends Module implements InputListener, Disableable, Toggleable, KeyListener {
    private final IntSetting bindKey = new IntSetting()
            .withDisplayName("Бинд на перку")
            .withIntValue(0);
    private final BooleanSetting notifications = new BooleanSetting()
            .withDisplayName("Уведомления")
            .withToggled(true);
    private int previousSlot;
    private long lastThrowMillis;
    private boolean throwPending;

    @Override
    public void onEnable() {
        throwPending = false;
        // A bind value of 0 means unbound, and onKey ignores all keys until one is set.
        if (bindKey.getIntValue() == 0) {
            Chat.sendMessage("§eClickPearl: клавиша не назначена — задайте «Бинд на перку» в настройках модуля.");
        }
    }

    @Override
    public void onKey(InputEvent event) {
        // Events whose getAction() is not 1 are ignored, as is any event while field_1755 is
        // non-null.
        if (event.getAction() != 1 || client.field_1755 != null) {
            return;
        }
        class_746 player = client.field_1724;
        if (player == null || throwPending) {
            return;
        }
        if (bindKey.getIntValue() == 0) {
            return;
        }
        if (event.getKey() != bindKey.getIntValue()) {
            return;
        }
        throwPearl();
    }

    private void throwPearl() {
        class_746 player = client.field_1724;
        if (player == null || client.field_1761 == null || player.field_3944 == null) {
            return;
        }

        int pearlSlot = -1;
        // Only the nine hotbar slots are scanned, and the lowest-index match wins.
        for (int i = 0; i < 9; i++) {
            class_1799 stack = player.method_31548().method_67533().get(i);
            if (!stack.method_7960() && stack.method_7909() == class_1802.field_8634) {
                pearlSlot = i;
                break;
            }
        }

        if (pearlSlot < 0) {
            if (notifications.isToggled()) {
                Chat.sendMessage("§cЖемчуг края не найден в хотбаре.");
            }
            return;
        }

        // The slot held before the switch is saved for onTick to restore.
        previousSlot = player.method_31548().method_67532();
        selectSlot(player, pearlSlot);

        class_1269 result = client.field_1761.method_2919(player, class_1268.field_5808);
        if (result.method_23665()) {
            player.method_6104(class_1268.field_5808);
        }
        // The timer and pending flag are set even when the use was rejected, so the slot is still
        // switched back.
        lastThrowMillis = System.currentTimeMillis();
        throwPending = true;

        if (notifications.isToggled()) {
            if (result.method_23665()) {
                Chat.sendMessage("§bЖемчуг края: §fброшен из слота " + (pearlSlot + 1) + ".");
            } else {
                Chat.sendMessage("§cЖемчуг края: бросок отклонён игрой (кулдаун или занятые руки).");
            }
        }
    }

    @Override
    public void onTick(TickEvent event) {
        // If there is no player at this point, the flag stays set and the restore is retried on a
        // later tick.
        if (!throwPending || client.field_1724 == null) {
            return;
        }
        // Switch back to the previously held slot shortly after the throw
        if (System.currentTimeMillis() - lastThrowMillis < 90L) {
            return;
        }
        selectSlot(client.field_1724, previousSlot);
        throwPending = false;
    }

    private void selectSlot(class_746 player, int slotIndex) {
        // Indexes outside 0 to 8 are ignored, and no packet is sent when the slot is already
        // selected.
        if (slotIndex < 0 || slotIndex > 8 || player.field_3944 == null) {
            return;
        }
        if (player.method_31548().method_67532() == slotIndex) {
            return;
        }
        // The slot changes locally through method_61496 and is also sent as a class_2868 packet
        // through field_3944, so both sides agree on the held slot.
        player.method_31548().method_61496(slotIndex);
        player.field_3944.method_52787(new class_2868(slotIndex));
    }

    public ClickPearlModule() {
        super(new ModuleInfo("ClickPearl", ModuleCategory.MOVEMENT,
                "Кидает жемчуг края из хотбара по назначенной клавише."));
        addSettings(bindKey, notifications);
    }
}
