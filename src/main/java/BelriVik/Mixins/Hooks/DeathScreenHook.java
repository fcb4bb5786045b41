/*
 * On each method_25394 call of class_418, forwards the screen to DeathPointModule while the module
 * is enabled, then posts a DeathScreenEvent to the event manager.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.DeathPointModule;
import app.hud.DeathScreenEvent;

import net.minecraft.class_332;
import net.minecraft.class_418;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_418.class)
public abstract class DeathScreenHook
{
    /**
     * Runs on every method_25394 frame, so onDeathScreen and DeathScreenEvent fire again each frame
     * while the screen is open.
     */
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void belrivik$onDeathScreen(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo callbackInfo)
    {
        // A client or module manager that is not ready skips both the module call and the event. A
        // disabled module skips only the module call, and the event is still posted.
        if (Client.instance == null || Client.instance.getModuleManager() == null)
        {
            return;
        }

        DeathPointModule deathPointModule = Client.instance.getModuleManager().getModule(DeathPointModule.class);
        if (deathPointModule != null && deathPointModule.isEnabled())
        {
            // The screen instance being drawn is passed as is, so the module receives the
            // class_418 itself.
            deathPointModule.onDeathScreen(this);
        }

        Client.instance.getEventManager().hookEvent(new DeathScreenEvent());
    }
}
