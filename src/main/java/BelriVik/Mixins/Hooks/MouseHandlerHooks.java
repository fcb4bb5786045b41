/*
 * Hooks class_312's button, scroll and cursor handlers to feed the client's event, widget and
 * module systems. Each hook ignores events from any handle other than the game window's. Buttons
 * are published as KeyEvents with codes offset by 1330; they start and stop widget drags and
 * toggle a module bound to that code. Scroll goes first to the item scroller and then to zoom.
 * Cursor moves update every widget's mouse position and move the widgets being dragged.
 */
package BelriVik.Mixins.Hooks;

import app.hud.Module;
import app.hud.Draggable;
import app.hud.ZoomModule;
import app.hud.ItemScrollerModule;
import app.hud.WidgetManager;
import app.hud.HudOverlay;
import app.hud.Client;
import app.hud.KeyEvent;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseHandlerHooks {
	/**
	 * Button 0 is published and bound as 1330, and button 1 as 1331.
	 */
	@Unique
	private static final int BELRIVIK_MOUSE_BIND_OFFSET = 1330;

	@Shadow
	private double field_1795;

	@Shadow
	private double field_1794;

	@Inject(at = @At("HEAD"), method = "method_1601")
	public void belrivik$onMouseButton(long handle, class_11910 clickEvent, int action, CallbackInfo ci) {
		int key = clickEvent.comp_4801();
		class_310 mc = class_310.method_1551();
		if (handle != mc.method_22683().method_4490())
			return;

		Client client = Client.instance;
		if (client == null)
			return;

		int buttonBind = key + BELRIVIK_MOUSE_BIND_OFFSET;
		if (client.getEventManager() != null)
			client.getEventManager().hookEvent(new KeyEvent(buttonBind, action));

		WidgetManager draggableManager = client.getDraggableManager();
		if (draggableManager != null) {
			// action 1 = press, 0 = release; button 0 = left
			if (action == 1 && key == 0) {
				class_312 mouse = (class_312) (Object) this;
				// Each axis is scaled by method_4486/method_4480. With 960 over 1920, a cursor at
				// 960 maps to 480.
				double x = mouse.method_1603() * mc.method_22683().method_4486() / mc.method_22683().method_4480();
				double y = mouse.method_1604() * mc.method_22683().method_4502() / mc.method_22683().method_4507();
				if (!HudOverlay.isOverWatermark(x, y))
					draggableManager.mouseClicked(key, x, y);
			} else if (action == 0) {
				// Releasing the left button also cycles the HUD target, and a release of any
				// button ends widget dragging.
				if (key == 0)
					HudOverlay.cycleTarget();
				draggableManager.stopDragging();
			}
		}

		// Binds fire only on press and only while field_1755 is null. Only the first module with a
		// matching bind is toggled, and any later ones are left alone.
		if (action == 1 && mc.field_1755 == null && client.getModuleManager() != null) {
			for (Module module : client.getModuleManager().getModules()) {
				if (module.getKey() == buttonBind) {
					module.setEnabled(!module.isEnabled());
					break;
				}
			}
		}
	}

	@Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
	private void belrivik$onScroll(long handle, double horizontal, double vertical, CallbackInfo ci) {
		if (handle != class_310.method_1551().method_22683().method_4490()) {
			return;
		}
		Client client = Client.instance;
		if (client == null || client.getModuleManager() == null) {
			return;
		}
		// A wheel turn over a container slot moves that stack instead of reaching the screen.
		if (ItemScrollerModule.onMouseWheel(this.field_1795, this.field_1794, vertical)) {
			ci.cancel();
			return;
		}
		ZoomModule zoom = client.getModuleManager().getModule(ZoomModule.class);
		// Scroll reaches the game only when neither the item scroller nor zoom consumes it.
		if (zoom != null && zoom.onScroll(vertical)) {
			ci.cancel();
		}
	}

	@Inject(at = @At("HEAD"), method = "method_1600")
	public void belrivik$onCursorPos(long handle, double x, double y, CallbackInfo ci) {
		class_310 mc = class_310.method_1551();
		if (handle != mc.method_22683().method_4490())
			return;

		Client client = Client.instance;
		if (client == null || client.getDraggableManager() == null)
			return;

		int screenWidth = mc.method_22683().method_4486();
		int screenHeight = mc.method_22683().method_4502();
		// Uses the same scaling as the button hook, truncated to whole units.
		int mouseX = (int) (this.field_1795 * screenWidth / mc.method_22683().method_4480());
		int mouseY = (int) (this.field_1794 * screenHeight / mc.method_22683().method_4507());
		boolean chatOpen = WidgetManager.isChatOpen();

		for (Draggable widget : client.getDraggableManager().getWidgets()) {
			if (widget == null)
				continue;

			widget.setMouseX(mouseX);
			widget.setMouseY(mouseY);

			// With chat closed, every widget's drag is ended, so widgets move only while chat is
			// open.
			if (!chatOpen) {
				widget.stopDragging();
				continue;
			}

			if (!widget.isDragging())
				continue;

			int newX = mouseX - widget.getOffsetX();
			int newY = mouseY - widget.getOffsetY();
			// A move that would put the widget on or past any screen edge is dropped. On a
			// 480-wide screen, a 100-wide widget accepts x only from 1 to 379.
			if (newX <= 0 || newY <= 0 || newX + widget.getWidth() >= screenWidth || newY + widget.getHeight() >= screenHeight)
				continue;

			widget.setX(newX);
			widget.setY(newY);
			widget.setBaseSize(screenWidth, screenHeight);
		}
	}

}
