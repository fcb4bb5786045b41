/*
 * After method_20121 runs on class_500, sets field_22763 false on field_3041 and field_3047. This
 * happens when the entry from method_25334 is a class_4270 and ServerAddressResolver.isKnownHost
 * accepts its method_20133 value.
 */
package BelriVik.Mixins.Hooks;

import app.hud.ServerAddressResolver;

import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_500;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public abstract class ScreenLockHooks {
	@Shadow
	private class_4185 field_3041;

	@Shadow
	private class_4185 field_3047;

	@Shadow
	protected class_4267 field_3043;

	@Inject(method = "method_20121", at = @At("TAIL"))
	private void belrivik$lockPinned(CallbackInfo ci) {
		if (this.field_3043 == null || this.field_3041 == null || this.field_3047 == null) {
			return;
		}
		if (!(this.field_3043.method_25334() instanceof class_4267.class_4270 entry)) {
			return;
		}
		if (!ServerAddressResolver.isKnownHost(entry.method_20133())) {
			return;
		}
		// The hook runs at TAIL, so these two assignments override whatever method_20121 set on
		// the two buttons. It only ever sets false and never restores true.
		this.field_3041.field_22763 = false;
		this.field_3047.field_22763 = false;
	}

}
