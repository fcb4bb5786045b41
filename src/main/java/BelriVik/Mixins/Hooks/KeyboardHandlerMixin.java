/*
 * Hooks class_309.method_1466 twice. The head hook handles a press while ClickGuiScreen is open:
 * Escape or the ClickGuiModule key starts the screen's close and cancels vanilla handling. It does
 * not close when InputGuard reports a blocking module, or when Escape arrives during text input.
 * The return hook posts a KeyEvent for each key action and, on presses with no screen open,
 * toggles the bound modules.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.ClickGuiScreen;
import app.hud.ClickGuiModule;
import app.hud.InputGuard;
import app.hud.KeyEvent;
import app.hud.Module;

import net.minecraft.class_11908;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public final class KeyboardHandlerMixin {

    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void belrivik$closeDashboardFirst(
            final long window,
            final int action,
            final class_11908 keyInput,
            final CallbackInfo ci
    ) {
        final int keyCode = keyInput.comp_4795();
        // Only action 1 is handled; every other action passes through.
        if (action != 1 || Client.instance == null) {
            return;
        }
        final class_310 minecraft = class_310.method_1551();
        if (!(minecraft.field_1755 instanceof ClickGuiScreen)) {
            return;
        }
        if (Client.instance.getModuleManager() == null) {
            return;
        }
        final ClickGuiModule gui = Client.instance.getModuleManager().getModule(ClickGuiModule.class);
        if (gui == null) {
            return;
        }
        // 256 is the Escape key
        if (keyCode != 256 && keyCode != gui.getKey()) {
            return;
        }
        // The blocking check comes first. The GUI key still closes the screen during text input,
        // and only Escape is left for the text field.
        if (InputGuard.isAnyModuleBlockingInput()) {
            return;
        }
        if (keyCode == 256 && InputGuard.isTextInputActive()) {
            return;
        }
        // Clears the text-input flag before closing so it does not stay set after the screen is
        // gone.
        InputGuard.setTextInputActive(false);
        ((ClickGuiScreen) minecraft.field_1755).startClose();
        // Cancelling also skips belrivik$dispatchKey, so no KeyEvent is posted for this press.
        ci.cancel();
    }

    @Inject(method = "method_1466", at = @At("RETURN"))
    private void belrivik$dispatchKey(
            final long window,
            final int action,
            final class_11908 keyInput,
            final CallbackInfo ci
    ) {
        final int keyCode = keyInput.comp_4795();
        if (Client.instance == null || Client.instance.getEventManager() == null) {
            return;
        }
        // Posted for every action, before the press and screen filters below.
        Client.instance.getEventManager().hookEvent(new KeyEvent(keyCode, action));
        if (action != 1) {
            return;
        }
        if (class_310.method_1551().field_1755 != null) {
            return;
        }
        if (Client.instance.getModuleManager() == null) {
            return;
        }
        for (final Module mod : Client.instance.getModuleManager().getModules()) {
            // The range check skips keys bound as 0 or below. Every module bound to the same key
            // toggles.
            if (mod.getKey() == keyCode && keyCode > 0 && keyCode < 1300) {
                mod.setEnabled(!mod.isEnabled());
            }
        }
    }
}
