/*
 * Two mixins that hand entity labels over to the name-tag module. Label wraps the method_3926 call
 * inside class_897.method_3936 and skips it whenever NameTagsModule.shouldShowEntity accepts the
 * render state. Hologram takes the boolean result of class_898.method_3950 and turns it false for
 * any entity that NameTagsModule.matchesOwnName accepts.
 */
package BelriVik.Mixins.Hooks;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import app.hud.NameTagsModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
public final class EntityLabelHooks {
	private EntityLabelHooks() {
	}

	@Mixin(class_897.class)
	public static class Label {

		@WrapWithCondition(
				method = "method_3936",
				at = @At(
						value = "INVOKE",
						target = "Lnet/minecraft/class_897;method_3926(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V"
				),
				require = 1
		)
		private boolean belrivik$keepVanillaLabel(
				class_897<?, ?> renderer,
				class_10017 state,
				class_4587 matrices,
				class_11659 queue,
				class_12075 camera
		) {
			// Returning false skips only the method_3926 call, and the rest of method_3936 still
			// runs. With require = 1, Mixin fails at load if the call site is not found.
			return !NameTagsModule.shouldShowEntity(state);
		}
	}

	@Mixin(class_898.class)
	public static class Hologram {

		@ModifyReturnValue(
				method = "method_3950",
				at = @At("RETURN"),
				require = 1
		)
		private boolean belrivik$hideHologram(boolean original, class_1297 entity, class_4604 frustum, double x, double y, double z) {
			// A false original stays false, so this hook can only hide an entity and never forces
			// one to show.
			return original && !NameTagsModule.matchesOwnName(entity);
		}
	}
}
