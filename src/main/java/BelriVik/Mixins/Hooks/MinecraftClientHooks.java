/*
 * Mixin into class_310 that backs IMinecraftClientMixin with shadowed members and reroutes a few
 * client entry points. mouseClick and useClick invoke method_1536 and method_1583, setSession
 * replaces field_1726, and the use cooldown goes through field_1752. Any class_442 passed to
 * method_1507 is swapped for hud.MainMenuScreen. method_24287 always returns ClientRenameModule's
 * title. The method_7290 call in method_1508 is first published as an EmptyHudElement event.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IMinecraftClientMixin;

import app.hud.ClientRenameModule;
import app.hud.Client;
import app.hud.EmptyHudElement;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class MinecraftClientHooks implements IMinecraftClientMixin {
	@Shadow
	private int field_1752;

	@Shadow
	@Nullable
	public class_746 field_1724;
	@Mutable
	@Final
	@Shadow
	private class_320 field_1726;

	@Shadow
	protected abstract boolean method_1536();

	@Shadow
	protected abstract void method_1583();

	@Override
	public void mouseClick() {
		this.method_1536();
	}

	@Override
	public void useClick() {
		this.method_1583();
	}

	/** The client's own title screen (hud/MainMenuScreen) shows wherever the game opens its class_442. */
	@ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
	private class_437 belrivik$mainMenu(class_437 screen) {
		return screen instanceof class_442 ? new hud.MainMenuScreen() : screen;
	}

	@Inject(method = "method_24287", at = @At("HEAD"), cancellable = true)
	private void belrivik$windowTitle(CallbackInfoReturnable<String> callback) {
		// Setting a return value at HEAD cancels the method, so the vanilla title is never
		// computed.
		callback.setReturnValue(ClientRenameModule.getCurrentTitle());
	}

	@Unique
	@Override
	public void setSession(class_320 session) {
		this.field_1726 = session;
	}

	@Override
	public int getUseCooldown() {
		return this.field_1752;
	}

	@Override
	public void setUseCooldown(int cooldown) {
		this.field_1752 = cooldown;
	}

	@Redirect(
			method = "method_1508",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_746;method_7290(Z)Z"
			)
	)
	private boolean belrivik$hookDropSelectedItem(class_746 player, boolean deleteStack) {
		EmptyHudElement event = new EmptyHudElement();
		Client.instance.getEventManager().hookEvent(event);
		// A listener that leaves the event active suppresses the call: the event is deactivated
		// and false is returned instead of the player's result.
		if (event.isActive()) {
			event.deactivate();
			return false;
		}
		return player.method_7290(deleteStack);
	}

}
