package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import app.hud.WeatherModule;

import net.minecraft.class_1163;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1163.class)
public class WaterColorHook {
	@ModifyReturnValue(
			method = "method_4961",
			at = @At("RETURN"),
			require = 1
	)
	private static int belrivik$waterTint(int color) {
		// 0 is no tint; the module resets the chunk colours when the tint changes.
		int tint = WeatherModule.getAppliedWaterTint();
		return tint != 0 ? tint : color;
	}
}
