/*
 * At the head of method_5773, passes the class_746 to DeathPointModule.onPlayerUpdate, so the
 * module sees the player each time that method runs, before the original body.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.DeathPointModule;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class ClientPlayerEntityHook
{
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void belrivik$saveDeathPosition(CallbackInfo callbackInfo)
    {
        // Returns early while the client or its module manager is not set up, and calls the module
        // only while it is enabled.
        if (Client.instance == null || Client.instance.getModuleManager() == null)
        {
            return;
        }

        DeathPointModule deathPointModule = Client.instance.getModuleManager().getModule(DeathPointModule.class);
        if (deathPointModule != null && deathPointModule.isEnabled())
        {
            deathPointModule.onPlayerUpdate((class_746) (Object) this);
        }
    }
}
