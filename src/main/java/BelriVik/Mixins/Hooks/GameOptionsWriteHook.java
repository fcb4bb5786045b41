/*
 * Brackets class_315.method_1640 with paired calls on three handlers. At HEAD it calls
 * FullBrightModule.applyStoredGamma, Ambience.backupRawSetting and the ShaderOverrides
 * reapplyOverrides. At RETURN it calls their counterparts, restorePreviousGamma, restoreRawSetting
 * and restoreDeferredValues, in the same order. Each handler is skipped when absent, and both ends
 * return before touching any handler if the client or module manager is missing.
 */
package BelriVik.Mixins.Hooks;

import app.hud.FullBrightModule;
import app.hud.Client;
import app.hud.ShaderOverrides;
import app.hud.ModuleOverrides;
import app.hud.Ambience;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public class GameOptionsWriteHook {

    @Inject(method = "method_1640", at = @At("HEAD"))
    private void belrivik$beforeWrite(CallbackInfo ci) {
        // The same guard at both ends keeps HEAD and RETURN calls paired, as long as the client
        // state does not change during method_1640.
        if (Client.instance == null || Client.instance.getModuleManager() == null) return;

        FullBrightModule fullBright = Client.instance.getModuleManager().getModule(FullBrightModule.class);
        if (fullBright != null) {
            fullBright.applyStoredGamma();
        }

        Ambience rawSettingStore = Client.instance.getModuleManager().getModule(Ambience.class);
        if (rawSettingStore != null) {
            rawSettingStore.backupRawSetting();
        }

        // The options object being written is passed in so overrides act on that instance.
        ShaderOverrides optionsHandler = ModuleOverrides.getInstance();
        if (optionsHandler != null) {
            optionsHandler.reapplyOverrides((class_315) (Object) this);
        }
    }

    /**
     * A RETURN injection runs only on a normal return, so an exception thrown inside method_1640
     * skips these restore calls.
     */
    @Inject(method = "method_1640", at = @At("RETURN"))
    private void belrivik$afterWrite(CallbackInfo ci) {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return;

        FullBrightModule fullBright = Client.instance.getModuleManager().getModule(FullBrightModule.class);
        if (fullBright != null) {
            fullBright.restorePreviousGamma();
        }

        Ambience rawSettingStore = Client.instance.getModuleManager().getModule(Ambience.class);
        if (rawSettingStore != null) {
            rawSettingStore.restoreRawSetting();
        }

        ShaderOverrides optionsHandler = ModuleOverrides.getInstance();
        if (optionsHandler != null) {
            optionsHandler.restoreDeferredValues((class_315) (Object) this);
        }
    }

}
