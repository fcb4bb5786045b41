/*
 * Intercepts the screenshot-saving method. When ScreenshotModule is enabled, the vanilla save is
 * cancelled at its head and the module's takeScreenshot runs instead; otherwise the vanilla path
 * runs unchanged.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.ScreenshotModule;

import java.io.File;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_318.class)
public class ScreenshotHook {

    @Inject(method = "method_1659(Ljava/io/File;Lnet/minecraft/class_276;Ljava/util/function/Consumer;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void belrivik$capture(File directory, class_276 framebuffer,
                                             Consumer<class_2561> feedback, CallbackInfo ci) {
        // Before the client or the module manager exists, vanilla screenshots proceed as usual.
        if (Client.instance == null || Client.instance.getModuleManager() == null) return;
        ScreenshotModule module = Client.instance.getModuleManager().getModule(ScreenshotModule.class);
        if (module != null && module.isEnabled()) {
            // Cancelling at the head means the vanilla code never uses the directory, framebuffer
            // or feedback consumer; the module takes its own shot.
            ci.cancel();
            module.takeScreenshot();
        }
    }
}
