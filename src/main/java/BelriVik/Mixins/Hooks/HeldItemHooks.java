/*
 * Two hooks on class_1007. The third argument of the method_73491 call in method_23205 becomes
 * ShaderHands' render type while its material is active. After method_62604 returns, the render
 * state's field_53448 is set to Client's body pitch, but only when the state is the same object as
 * class_310's field_1724.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Client;
import app.hud.ShaderHands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1921;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class HeldItemHooks {
	@Unique
	private static ShaderHands belrivik$swingModule;

	@ModifyArg(
			method = "method_23205",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_11659;method_73491(Lnet/minecraft/class_630;Lnet/minecraft/class_4587;Lnet/minecraft/class_1921;IILnet/minecraft/class_1058;)V"
			),
			index = 2,
			require = 1
	)
	private class_1921 belrivik$handMaterial(class_1921 original) {
		// Once found, the module is cached. While Client or its module manager is missing, or the
		// lookup yields null, the original type is used and the lookup runs again on the next
		// call.
		if (belrivik$swingModule == null) {
			if (Client.instance == null || Client.instance.getModuleManager() == null) {
				return original;
			}
			belrivik$swingModule = Client.instance.getModuleManager()
					.getModule(ShaderHands.class);
			if (belrivik$swingModule == null) {
				return original;
			}
		}
		ShaderHands swingModule = belrivik$swingModule;
		return swingModule.isMaterialActive() ? swingModule.getRenderType() : original;
	}

	@Inject(
			method = "method_62604",
			at = @At("RETURN")
	)
	private void onUpdateRenderState(
			class_11890 state,
			class_10055 renderState,
			float partialTicks,
			CallbackInfo callback
	) {
		if (state == class_310.method_1551().field_1724) {
			renderState.field_53448 = Client.instance.getBodyPitch();
		}
	}
}
