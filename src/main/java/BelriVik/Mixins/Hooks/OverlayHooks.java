/*
 * Mixins that let NoRenderModule toggles suppress vanilla overlays and effects. Border, Weather
 * and Toasts cancel their target method at HEAD while the matching toggle is on. The two "Слепота"
 * hooks can only turn a true result false. BlindnessFog does this for class_7283 instances.
 * BlindnessSky keeps true only when the camera entity is a class_1309 with the
 * class_1294.field_38092 effect.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import app.hud.NoRenderModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12078;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_374;
import net.minecraft.class_4184;
import net.minecraft.class_7283;
import net.minecraft.class_7286;
import net.minecraft.class_761;
import net.minecraft.class_9976;
import net.minecraft.class_9978;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
public final class OverlayHooks {
	private OverlayHooks() {}

	@Mixin(class_9978.class)
	public static class Border {

		@Inject(
				method = "method_62322",
				at = @At("HEAD"),
				cancellable = true,
				require = 1
		)
		private void belrivik$hideBorder(
				class_12078 cameraState,
				class_243 cameraPos,
				double farPlaneDistance,
				double viewDistanceMultiplier,
				CallbackInfo ci
		) {
			if (NoRenderModule.shouldHide("Мировая граница")) {
				ci.cancel();
			}
		}
	}

	@Mixin(class_9976.class)
	public static class Weather {

		@Inject(
				method = "method_62320",
				at = @At("HEAD"),
				cancellable = true,
				require = 1
		)
		private void belrivik$hideWeather(CallbackInfo ci) {
			// Cancelling at HEAD skips the rain and snow draw while the toggle is on.
			if (NoRenderModule.shouldHide("Дождь и снег")) {
				ci.cancel();
			}
		}
	}

	@Mixin(class_374.class)
	public static class Toasts {

		@Inject(
				method = "method_1996",
				at = @At("HEAD"),
				cancellable = true,
				require = 1
		)
		private void belrivik$hideToasts(class_332 context, CallbackInfo ci) {
			if (NoRenderModule.shouldHide("Уведомления игры")) {
				ci.cancel();
			}
		}
	}

	@Mixin(class_7286.class)
	public static class BlindnessFog {

		@ModifyReturnValue(
				method = "method_42593",
				at = @At("RETURN"),
				require = 1
		)
		private boolean belrivik$noBlindnessFog(boolean original) {
			if (!original) {
				return false;
			}
			// The mixin targets class_7286 itself, so this check limits hiding to class_7283
			// instances, and every other instance keeps its true result.
			return !((Object) this instanceof class_7283) || !NoRenderModule.shouldHide("Слепота");
		}
	}

	@Mixin(class_761.class)
	public static class BlindnessSky {

		@ModifyReturnValue(
				method = "method_43788",
				at = @At("RETURN"),
				require = 1
		)
		private boolean belrivik$skyUnderBlindness(
				boolean original,
				@Local(argsOnly = true) class_4184 camera
		) {
			if (!original || !NoRenderModule.shouldHide("Слепота")) {
				return original;
			}
			// With the toggle on, a true result stays true only when the camera entity is a
			// class_1309 for which method_6059 accepts field_38092. Any other camera entity yields
			// false.
			return camera.method_19331() instanceof class_1309 livingEntity
					&& livingEntity.method_6059(class_1294.field_38092);
		}
	}
}
