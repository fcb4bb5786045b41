/*
 * Hooks the game renderer's frame method and world-render method to bracket world drawing with the
 * mod's own steps. At the head of the frame method it ticks PostProcessor, and right after the
 * method_3254 call inside that method it runs PostProcessor.render. The world-render method pushes
 * RenderSuppressor at its head and pops it at its return. Between the push and the pop, the return
 * hooks post the world events, flush the queued debug shapes and draw the targeted block's
 * outline.
 */
package BelriVik.Mixins.Hooks;

import app.hud.BlockOutline;
import app.hud.Client;
import app.hud.DebugShapeRenderer;
import app.hud.PostProcessor;
import app.hud.RenderContext;
import app.hud.RenderContextEvent;
import app.hud.RenderSuppressor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererHook {

    @Inject(method = "method_3192", at = @At("HEAD"))
    private void belrivik$beginFrame(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        // Sits at the head of method_3192, so post-processing state advances before anything else
        // that method draws.
        PostProcessor.tick();
    }

    @Inject(method = "method_3188", at = @At("HEAD"))
    private void belrivik$enterWorld(class_9779 deltaTracker, CallbackInfo ci) {
        // Paired with the pop in belrivik$leaveWorld at the return of the same method, so the push
        // and the pop must stay balanced.
        RenderSuppressor.push();
    }

    /**
     * Each world frame posts both world render events with the frame's tick counter and a fresh
     * matrix stack, then draws the shapes the handlers queued, relative to the camera.
     */
    @Inject(method = "method_3188", at = @At("RETURN"))
    private void belrivik$postWorldEvents(class_9779 deltaTracker, CallbackInfo ci) {
        class_4587 matrices = new class_4587();
        RenderContextEvent event = new RenderContextEvent();
        RenderContext context = new RenderContext();
        event.update(deltaTracker, matrices);
        context.update(deltaTracker, matrices);
        // Set before the events are posted, so shapes that handlers queue during them use this
        // frame's camera position; flush() then draws everything queued by both events.
        DebugShapeRenderer.getInstance().cameraPos = class_310.method_1551().field_1773.method_19418().method_71156();
        Client.instance.getEventManager().hookEvent(event);
        Client.instance.getEventManager().hookEvent(context);
        DebugShapeRenderer.getInstance().flush();
    }

    /** The targeted block's outline, in the module's material, when BlockOutline is on. */
    @Inject(method = "method_3188", at = @At("RETURN"))
    private void belrivik$blockOutline(class_9779 deltaTracker, CallbackInfo ci) {
        // The pattern match also binds hit. A null target fails instanceof, and so does any hit
        // that is not a class_3965, so neither draws an outline.
        if (class_310.method_1551().field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
            // Gets its own fresh matrix stack, separate from the one the world events used.
            BlockOutline.renderOutline(new class_4587(), hit.method_17777());
        }
    }

    @Inject(method = "method_3188", at = @At("RETURN"))
    private void belrivik$leaveWorld(class_9779 deltaTracker, CallbackInfo ci) {
        RenderSuppressor.pop();
    }

    @Inject(method = "method_3192",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_761;method_3254()V", shift = At.Shift.AFTER),
            require = 1)
    private void belrivik$afterWorld(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        // Runs immediately after the method_3254 call inside the frame method. require = 1 makes
        // mixin application fail outright if that call site is not found.
        PostProcessor.render();
    }
}
