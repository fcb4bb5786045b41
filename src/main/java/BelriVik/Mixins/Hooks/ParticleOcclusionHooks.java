/*
 * Narrows the frustum test in class_11940.method_74276, so a point counts only when it is inside
 * the frustum and VisibilityCache.isVisible also accepts it.
 */
package BelriVik.Mixins.Hooks;

import app.hud.VisibilityCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11940;
import net.minecraft.class_4604;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_11940.class)
public abstract class ParticleOcclusionHooks {
	@Redirect(
			method = "method_74276",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_4604;method_74404(DDD)Z"
			)
	)
	private boolean belrivik$occludeParticle(class_4604 frustum, double x, double y, double z) {
		// && short-circuits, so the cache is queried only for points already inside the frustum.
		return frustum.method_74404(x, y, z) && VisibilityCache.isVisible(x, y, z);
	}
}
