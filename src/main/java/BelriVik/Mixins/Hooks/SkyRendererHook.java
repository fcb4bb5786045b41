/*
 * Overrides sky rendering. At the head of method_62302, it records whether SkyRenderer has
 * rendered a custom sky, updates SkyRenderer, and cancels the vanilla draw if a custom sky was
 * rendered. The same flag later cancels method_62305. Separately, method_62302's first int
 * argument is tinted by Ambience while the module's sky override is active.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.SkyRenderer;
import app.hud.Ambience;

import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_9975.class)
public class SkyRendererHook {

    private static Ambience belrivik$module;
    /**
     * Rewritten on each method_62302 call and read by belrivik$skipDarkOverlay, so it reflects the
     * most recent sky call.
     */
    private static boolean belrivik$active;

    @Inject(method = "method_62302", at = @At("HEAD"), cancellable = true, require = 1)
    private void belrivik$renderCustomSky(int backgroundColor, CallbackInfo ci) {
        // The flag is read before update() runs.
        belrivik$active = SkyRenderer.consumeRendered();
        SkyRenderer.update();
        if (belrivik$active) ci.cancel();
    }

    @ModifyVariable(method = "method_62302", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private int belrivik$tintTopSky(int topColor) {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return topColor;
        // The module is cached after the first lookup; a null result is retried on the next call.
        if (belrivik$module == null) {
            belrivik$module = Client.instance.getModuleManager().getModule(Ambience.class);
        }
        return belrivik$module != null && belrivik$module.isSkyOverrideActive()
                ? belrivik$module.tintColor(topColor)
                : topColor;
    }

    @Inject(method = "method_62305", at = @At("HEAD"), cancellable = true, require = 1)
    private void belrivik$skipDarkOverlay(CallbackInfo ci) {
        if (belrivik$active) ci.cancel();
    }
}
