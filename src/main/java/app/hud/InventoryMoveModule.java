/*
 * Each tick while a container screen is open, each of the six movement bindings is pressed or
 * released according to whether its bound keyboard key is physically down. keysDown records that
 * this happened, so onDisable releases the bindings only after they were driven.
 */
package app.hud;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_465;

/**
 * Walking with an inventory or container open: like ClickGuiModule does for the client menu, the
 * physical state of the movement keys is copied into the game's bindings each tick.
 */
public final class InventoryMoveModule extends Module implements ClientAccess, Disableable {
    private boolean keysDown;

    public InventoryMoveModule() {
        super(new ModuleInfo("InventoryMove", ModuleCategory.PLAYER, "Позволяет ходить с открытым инвентарём или сундуком."));
    }

    @Override
    public void onTick(TickEvent event) {
        // With no player or no container screen, the bindings are left as they are and keysDown is
        // cleared, so a later disable does not release them.
        if (client.field_1724 == null || !(client.field_1755 instanceof class_465)) {
            keysDown = false;
            return;
        }
        for (class_304 key : movementKeys()) {
            var binding = KeyBindingHelper.getBoundKeyOf(key);
            // A mouse binding or a negative key code counts as released; only keyboard keys are
            // polled through the window.
            key.method_23481(binding.method_1442() == class_3675.class_307.field_1668 && binding.method_1444() >= 0
                    && class_3675.method_15987(client.method_22683(), binding.method_1444()));
        }
        keysDown = true;
    }

    private class_304[] movementKeys() {
        return new class_304[]{client.field_1690.field_1894, client.field_1690.field_1881, client.field_1690.field_1913,
                client.field_1690.field_1849, client.field_1690.field_1903, client.field_1690.field_1867};
    }

    @Override
    public void onDisable() {
        if (!keysDown) return;
        keysDown = false;
        for (class_304 key : movementKeys()) key.method_23481(false);
    }
}
