/*
 * After EventBus.hookEvent finishes, draws the GPS compass for any RenderEvent while GpsCommand is
 * active with a non-null target. This runs independently of any registered listener.
 */
package BelriVik.Mixins.Hooks;

import app.hud.EventBus;
import app.hud.GpsCommand;
import app.hud.RenderEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EventBus.class, remap = false)
public abstract class GpsEventHook {
    @Inject(method = "hookEvent", at = @At("TAIL"))
    private void mv$drawGpsWithoutListeners(Object event, CallbackInfo ci) {
        if (!(event instanceof RenderEvent) || !GpsCommand.active || GpsCommand.target == null) {
            return;
        }

        RenderEvent renderEvent = (RenderEvent) event;
        // A RenderEvent without graphics is skipped, since renderCompass needs them.
        if (renderEvent.getGuiGraphics() != null) {
            GpsCommand.renderCompass(renderEvent.getGuiGraphics());
        }
    }
}
