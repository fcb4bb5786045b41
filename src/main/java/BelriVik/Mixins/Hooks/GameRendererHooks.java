/*
 * Mixin into class_757 that exposes a field-of-view calculation through IMixinGameRenderer and
 * hooks several view effects. getFov2 builds the FOV from the option value times the interpolated
 * field_3999/field_4019, applies the method_29504 and submersion adjustments, then divides by the
 * zoom factor. Other hooks zero lerp results under one toggle, record the FOV for SkyRenderer,
 * cancel two view transforms, and stretch the projection and the hand pass to AspectRatioModule's
 * ratio. All hooks share one cached ZoomModule.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IMixinGameRenderer;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import app.hud.ZoomModule;
import app.hud.Client;
import app.hud.AspectRatioModule;
import app.hud.NoRenderModule;
import app.hud.SkyRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_11279;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_5636;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererHooks implements IMixinGameRenderer {
	@Unique
	private static ZoomModule belrivik$zoom;
	@Shadow
	private float field_3999;
	@Shadow
	private float field_4019;

	@Shadow
	public abstract boolean method_35765();

	@Unique
	private static ZoomModule belrivik$zoom() {
		if (belrivik$zoom != null) {
			return belrivik$zoom;
		}
		if (Client.instance == null || Client.instance.getModuleManager() == null) {
			return null;
		}
		belrivik$zoom = Client.instance.getModuleManager().getModule(ZoomModule.class);
		return belrivik$zoom;
	}

	@Override
	public float getFov2(class_4184 camera, float tickDelta, boolean changingFov) {
		// When method_35765 reports true, the result is a fixed 90 and no other adjustment, zoom
		// included, is applied.
		boolean panoramaRendering = this.method_35765();
		if (panoramaRendering) {
			return 90.0f;
		}

		float fov = 70.0f;

		if (changingFov) {
			fov = ((Integer) class_310.method_1551().field_1690.method_41808().method_41753()).intValue() * class_3532.method_16439(tickDelta, this.field_3999, this.field_4019);
		}

		if (camera.method_19331() instanceof class_1309) {
			class_1309 livingEntity = (class_1309) camera.method_19331();
			if (livingEntity.method_29504()) {
				float r = Math.min((float) livingEntity.field_6213 + tickDelta, 20.0f);
				// r is field_6213 + tickDelta, capped at 20. At r = 20 the divisor is (1 -
				// 500/520) * 2 + 1 ≈ 1.077, so 70 becomes about 65; at r = 0 the divisor is 1.
				fov /= (1.0f - 500.0f / (r + 500.0f)) * 2.0f + 1.0f;
			}
		}

		class_5636 cameraSubmersionType = camera.method_19334();
		if (cameraSubmersionType == class_5636.field_27885 || cameraSubmersionType == class_5636.field_27886) {
			// The factor lerps from 1 to 0.85714287 by the option value, so an option of 1 narrows
			// 70 to 60 and an option of 0 leaves the FOV unchanged.
			fov *= class_3532.method_16439(((Double) class_310.method_1551().field_1690.method_42454().method_41753()).floatValue(), 1.0f, 0.85714287f);
		}

		ZoomModule zoom = belrivik$zoom();
		if (zoom != null && zoom.isZoomed()) {
			// Zoom is applied last. A factor of 4 turns 70 into 17.5.
			fov /= zoom.getZoomFactor();
		}

		return fov;
	}

	@ModifyExpressionValue(method = "method_3188", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3532;method_16439(FFF)F"), require = 1)
	private float renderWorldHook(float delta) {
		// With no ordinal given, every method_16439 result in method_3188 becomes 0 while the
		// "Тошнота" toggle is on.
		return NoRenderModule.shouldHide("Тошнота") ? 0f : delta;
	}

	@ModifyArg(method = "method_3188", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_22973(F)Lorg/joml/Matrix4f;"), require = 1)
	private float belrivik$rememberWorldFov(float fov) {
		// SkyRenderer records the same value that method_22973 receives, and the argument passes
		// through unchanged.
		SkyRenderer.setWorldFov(fov);
		return fov;
	}

	@ModifyReturnValue(method = "method_3196", at = @At("RETURN"), require = 1)
	private float belrivik$zoomFov(float fov) {
		ZoomModule zoom = belrivik$zoom();
		return zoom != null && zoom.isZoomed() ? fov / zoom.getZoomFactor() : fov;
	}

	@Inject(method = "method_3198", at = @At(value = "HEAD"), cancellable = true, require = 1)
	private void tiltViewWhenHurtHook(class_4587 matrices, float tickDelta, CallbackInfo ci) {
		if (NoRenderModule.shouldHide("Тряска при уроне")) {
			ci.cancel();
		}
	}

	@Inject(method = "method_3186", at = @At(value = "HEAD"), cancellable = true, require = 1)
	private void belrivik$bobView(class_4587 matrices, float tickDelta, CallbackInfo ci) {
		if (NoRenderModule.shouldHide("Качание при ходьбе")) {
			ci.cancel();
		}
	}

	@ModifyReturnValue(method = "method_22973", at = @At("RETURN"), require = 1)
	private Matrix4f belrivik$aspectRatio(Matrix4f original) {
		float ratio = AspectRatioModule.getActiveAspectRatio();
		float windowAspect = ratio > 0f ? belrivik$windowAspect() : 0f;
		// scaleLocal changes the matrix in place. With a 16:9 window (1.778) and a 4:3 ratio
		// (1.333), x is scaled by 1.333. A ratio of 0 or a zero-height window returns the matrix
		// untouched.
		return windowAspect > 0f ? original.scaleLocal(windowAspect / ratio, 1f, 1f) : original;
	}

	@WrapOperation(
			method = "method_3188",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_11279;method_71095(IIF)Lcom/mojang/blaze3d/buffers/GpuBufferSlice;"
			),
			require = 1
	)
	private GpuBufferSlice belrivik$handAspectRatio(class_11279 pass, int width, int height, float fovY, Operation<GpuBufferSlice> original) {
		float ratio = AspectRatioModule.getActiveAspectRatio();
		// A height of 1080 with a ratio of 1.333 gives a width of 1440, and the width is never
		// below 1. The original width is kept when no ratio is active or the height is 0.
		int adjustedWidth = ratio > 0f && height > 0 ? Math.max(1, Math.round(height * ratio)) : width;
		return original.call(pass, adjustedWidth, height, fovY);
	}

	@Unique
	private static float belrivik$windowAspect() {
		class_1041 window = class_310.method_1551().method_22683();
		int height = window.method_4506();
		return height > 0 ? (float) window.method_4489() / height : 0f;
	}
}
