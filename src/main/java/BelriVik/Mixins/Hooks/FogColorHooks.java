/*
 * Lets two client modules override the world fog. The result of method_71652 is swapped for
 * class_5636.field_60563 whenever NoFluidModule.shouldHideFog accepts it. The method_71110 call
 * inside method_3211 is wrapped. While the Ambience module's fog is active, the wrapper replaces
 * the colour vector and the environmental start and end distances, then runs the original call
 * with the rest of the arguments unchanged.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import app.hud.Ambience;
import app.hud.Client;
import app.hud.NoFluidModule;

import java.awt.Color;
import java.nio.ByteBuffer;

import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.joml.Vector4f;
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
		return NoFluidModule.shouldHideFog(submersion) ? class_5636.field_60563 : submersion;
	}

	@WrapOperation(
			method = "method_3211",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V"),
			require = 1
	)
	private void belrivik$colouredFog(class_758 fog, ByteBuffer buffer, int offset, Vector4f color, float environmentalStart, float environmentalEnd,
			float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd, Operation<Void> original) {
		// Ambience is looked up on every call and stays null until Client and its module manager
		// exist, so before then the original call gets the game's own values.
		Ambience ambience = Client.instance == null || Client.instance.getModuleManager() == null ? null : Client.instance.getModuleManager().getModule(Ambience.class);
		if (ambience != null && ambience.isFogActive()) {
			// Set in place, so the colour the game clears the sky with follows too. The density is
			// the fog colour's alpha, how strongly the fog covers what lies in it.
			Color c = ambience.getFogColor();
			color.set(c.getRed() / 255.0F, c.getGreen() / 255.0F, c.getBlue() / 255.0F, ambience.getFogDensity());
			environmentalStart = ambience.fogStartSlider.getValue();
			// The end is kept at least one unit past the start. A start of 40 with a distance
			// slider of 30 gives an end of 41, and a slider of 100 gives 100.
			environmentalEnd = Math.max(environmentalStart + 1.0F, ambience.fogDistanceSlider.getValue());
		}
		original.call(fog, buffer, offset, color, environmentalStart, environmentalEnd, renderDistanceStart, renderDistanceEnd, skyEnd, cloudEnd);
	}
}
