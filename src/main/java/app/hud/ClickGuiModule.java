/*
 * Registers a menu module with size, scale and effect-toggle settings, bound by default to GLFW
 * right shift. Enabling opens Client.instance.getGui() through method_1507 only when field_1755 is
 * null, and disabling clears it only when that GUI is the one set. While the GUI stays open and
 * ThemeModule's mouseDragSetting is on, onTick reads the physical GLFW state of the seven bindings
 * from getMovementKeys and writes it into each binding, so they follow the real keys behind the
 * menu. The keysDown flag links onTick to releaseMovementKeys, so the bindings are forced to false
 * once after polling stops rather than on every later tick.
 */
package app.hud;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class ClickGuiModule extends Module implements Toggleable, ClientAccess, Disableable {
	/**
	 * The literal bounds passed to withMin and withMax below repeat these MIN and MAX values, so
	 * changing a constant does not change the setting until the literal is changed too.
	 */
	public static final float DEFAULT_WIDTH = 420.0F;
	public static final float DEFAULT_HEIGHT = 280.0F;
	public static final float MIN_WIDTH = 360.0F;
	public static final float MIN_HEIGHT = 240.0F;
	public static final float MAX_WIDTH = 900.0F;
	public static final float MAX_HEIGHT = 620.0F;
	/**
	 * Set to true after each tick that polled the keys. releaseMovementKeys clears it, so once the
	 * menu closes it writes false a single time and leaves normal input alone on later ticks.
	 */
	private boolean keysDown;
	
	public final FloatSetting widthSetting = new FloatSetting()
		.withDisplayName("Ширина меню").withValue(DEFAULT_WIDTH)
		.withMin(360).withMax(900).withStep(2);
	public final FloatSetting heightSetting = new FloatSetting()
		.withDisplayName("Высота меню").withValue(DEFAULT_HEIGHT)
		.withMin(240).withMax(620).withStep(2);
	public final FloatSetting scaleSetting = new FloatSetting()
		.withDisplayName("Масштаб меню").withValue(1)
		.withMin(0.6F).withMax(1.6F).withStep(0.05F);
	public final BooleanGroupSetting effectsGroup = new BooleanGroupSetting()
		.withDisplayName("Эффекты меню")
		.setSettings(
			new BooleanSetting().withDisplayName("Серый фон").withToggled(false),
			new BooleanSetting().withDisplayName("Размывать фон").withToggled(true),
			new BooleanSetting().withDisplayName("Затемнять фон").withToggled(true),
			new BooleanSetting().withDisplayName("Шейдер").withToggled(true),
			new BooleanSetting().withDisplayName("Точки").withToggled(true),
			new BooleanSetting().withDisplayName("Скан линии").withToggled(false),
			new BooleanSetting().withDisplayName("Свечение").withToggled(true),
			new BooleanSetting().withDisplayName("Частицы").withToggled(true),
			new BooleanSetting().withDisplayName("Звуки").withToggled(true)
		);
	
	public ClickGuiModule() {
		super(new ModuleInfo("Gui", ModuleCategory.RENDER,
			"Меню клиента: тема, размытие, интерфейс, звук и язык — всё здесь."));
		addSettings(scaleSetting, effectsGroup, widthSetting, heightSetting);
		setKey(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	@Override
	public final void onEnable() {
		// A screen that is already set in field_1755 is not replaced when the module is enabled.
		if (class_310.method_1551().field_1755 == null) {
			class_310.method_1551().method_1507(Client.instance.getGui());
		}
	}
	
	@Override
	public final void onTick(TickEvent event) {
		var mc = class_310.method_1551();
		// Polling needs all four conditions: menu mode on, field_1724 present, the client GUI as
		// field_1755, and no active text input. If any one fails, the bindings are released
		// instead, which does nothing unless keysDown is set.
		if (!(isMenuModeEnabled() && mc.field_1724 != null
			&& mc.field_1755 == Client.instance.getGui() && !InputGuard.isTextInputActive()))
		{
			releaseMovementKeys();
			return;
		}
		// Poll the physical key state so movement keeps working while the menu is open
		long window = mc.method_22683().method_4490();
		for (var key : getMovementKeys()) {
			if (key == null) continue;
			// These two bindings are left untouched while their paired option's method_41753()
			// returns true, so the physical key does not overwrite their state.
			if (key == mc.field_1690.field_1832 && mc.field_1690.method_42449().method_41753()) continue;
			if (key == mc.field_1690.field_1867 && mc.field_1690.method_42450().method_41753()) continue;
			var binding = KeyBindingHelper.getBoundKeyOf(key);
			boolean pressed = false;
			// Mouse-type bindings are read with glfwGetMouseButton and keyboard-type ones with
			// glfwGetKey. A keyboard code below 0, or any other type, leaves pressed at false.
			if (binding.method_1442() == class_3675.class_307.field_1672) {
				pressed = GLFW.glfwGetMouseButton(window, binding.method_1444()) == GLFW.GLFW_PRESS;
			} else if (binding.method_1442() == class_3675.class_307.field_1668 && binding.method_1444() >= 0) {
				pressed = GLFW.glfwGetKey(window, binding.method_1444()) == GLFW.GLFW_PRESS;
			}
			// The state is written on every tick, including false for released keys, so a key let
			// go while the menu is open stops at once.
			key.method_23481(pressed);
		}
		keysDown = true;
	}
	
	@Override
	public final void onDisable() {
		releaseMovementKeys();
		
		if (class_310.method_1551().field_1755 == Client.instance.getGui()) {
			class_310.method_1551().method_1507(null);
		}
	}
	
	private boolean isMenuModeEnabled() {
		if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
		var module = Client.instance.getModuleManager().getModule(ThemeModule.class);
		return module != null && module.mouseDragSetting.isToggled();
	}
	
	private class_304[] getMovementKeys() {
		var mc = class_310.method_1551();
		// With field_1690 null, the empty array makes both loops over the keys do nothing.
		if (mc.field_1690 == null) return new class_304[0];
		return new class_304[] {
			mc.field_1690.field_1894,
			mc.field_1690.field_1881,
			mc.field_1690.field_1913,
			mc.field_1690.field_1849,
			mc.field_1690.field_1903,
			mc.field_1690.field_1867,
			mc.field_1690.field_1832
		};
	}
	
	private void releaseMovementKeys() {
		// Clearing the flag before the loop means a second call does nothing until onTick polls
		// again.
		if (!keysDown) return;
		keysDown = false;
		
		for (var key : getMovementKeys()) {
			if (key != null) key.method_23481(false);
		}
	}
	
}
