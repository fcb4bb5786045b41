package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import app.hud.NoFluidModule;

import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_758.class)
public class FogColorHooks {
	@ModifyReturnValue(
			method = "method_71652",
			at = @At("RETURN"),
			require = 1
	)
	private class_5636 belrivik$fluidFog(class_5636 submersion) {
		// Swapping in field_60563 makes the rest of the fog code treat this submersion as that
		// type, which hides the fluid fog.
		return NoFluidModule.shouldHideFog(submersion) ? class_5636.field_60563 : submersion;
	}
}
