/*
 * A module, enabled on construction, that holds the interface theme settings: accent color,
 * intensity, menu background mode, background color and opacity. The accent is the chosen color
 * scaled by intensity. onTick recomputes it and pushes any change to the theme manager as a
 * ColorTheme. The latest and previous accents are kept in static volatile ints, so static getters
 * can serve them without an instance. The static helpers look up the module through
 * Client.instance and fall back to defaults when it is absent.
 */
package app.hud;

import java.awt.Color;

public final class ThemeModule extends Module implements Disableable {

	public final ColorSetting accentColorSetting = new ColorSetting()
	.withDisplayName("Цвет интерфейса").withColor(new Color(0, 174, 255));
	public static final String BG_NONE = "Нет";
	public static final String BG_RAYS = "Лучи";
	/**
	 * Accent value before the most recent change; 0 means no accent has been applied yet.
	 */
	private static volatile int previousAccent;
	public static final Color DEFAULT_BACKGROUND_COLOR = new Color(11, 13, 20);
	public static final String BG_PARTICLES = "Частицы";
	public final ColorSetting backgroundColorSetting;
	/**
	 * Packed RGB with alpha forced to 0xFF, so any applied accent is non-zero and 0 means none has
	 * been applied.
	 */
	private static volatile int accent;
	private Color appliedColor;
	public static final String BG_NEBULA = "Небула";
	public final SelectorWidget backgroundModeSetting;
	public final BooleanSetting mouseDragSetting;
	/**
	 * The value multiplies each accent channel in computeAccentColor; 1.0 leaves it unchanged.
	 */
	public final FloatSetting intensitySetting = new FloatSetting()
	.withDisplayName("Интенсивность").withValue(1.0f).withMin(0.35f).withMax(1.35f)
	.withStep(0.05f);
	public static final String BG_PANORAMA = "Панорама";
	/**
	 * The value is a percentage applied to the background alpha; 100 leaves the alpha unchanged.
	 */
	public final FloatSetting opacitySetting = new FloatSetting()
	.withDisplayName("Непрозрачность фона").withValue(100.0f).withMin(40.0f).withMax(100.0f)
	.withStep(2.0f);
	public static final String BG_PICTURE = "Картинка";

	/**
	 * Scales alpha by the opacity percentage and clamps it to 0..255; for example, alpha 200 at 60
	 * percent gives 120.
	 */
	public static Color getBackgroundColor(int alpha) {
		var theme = getInstance();
		Color base = theme != null && theme.backgroundColorSetting.getColor() != null
				? theme.backgroundColorSetting.getColor()
				: DEFAULT_BACKGROUND_COLOR;
		int opacity = Math.max(0,
				Math.min(255,
						Math.round(alpha
								* (theme == null ? 1.0f : theme.opacitySetting.getValue() / 100.0f))));
		return new Color(base.getRed(), base.getGreen(), base.getBlue(), opacity);
	}

	/**
	 * Until an accent has been applied, this reports the current accent instead.
	 */
	public static int getPreviousAccentRgb() {
		return previousAccent == 0 ? getAccentRgb() : previousAccent;
	}

	public static ThemeModule getInstance() {
		return Client.instance != null && Client.instance.getModuleManager() != null
				? Client.instance.getModuleManager().getModule(ThemeModule.class)
				: null;
	}

	/**
	 * Each channel is scaled and capped at 255, and the result is fully opaque. For example,
	 * (0,174,255) at 1.2 becomes (0,209,255).
	 */
	public final Color computeAccentColor() {
		Color base = accentColorSetting.getColor();
		if (base == null)
			base = new Color(0, 174, 255);

		float scale = intensitySetting.getValue();
		return new Color(Math.min(255, Math.round(base.getRed() * scale)),
				Math.min(255, Math.round(base.getGreen() * scale)),
				Math.min(255, Math.round(base.getBlue() * scale)));
	}

	/**
	 * The stored copy drops alpha, and intensity is reset to 1 so the new color is applied
	 * unscaled.
	 */
	public final void setAccentColor(Color color) {
		if (color == null)
			return;

		accentColorSetting.withColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
		intensitySetting.setValue(1.0f);
		applyAccentColor(computeAccentColor());
	}

	/**
	 * With alpha forced to 0xFF, colors that share RGB compare equal and are skipped. On the first
	 * apply, previousAccent equals the new value.
	 */
	private void applyAccentColor(Color color) {
		int rgb = (0xFF000000 | color.getRGB() & 0xFFFFFF);
		if (rgb == accent)
			return;

		previousAccent = accent == 0 ? rgb : accent;
		accent = rgb;
		appliedColor = color;
		Client.instance.getThemeManager().applyTheme(new ColorTheme(color));
	}

	/**
	 * Lazily applies the computed accent on first use; returns 0 when no ThemeModule instance is
	 * available.
	 */
	public static int getAccentRgb() {
		if (accent == 0) {
			var theme = getInstance();
			if (theme == null)
				return 0;

			theme.applyAccentColor(theme.computeAccentColor());
		}

		return accent;
	}

	public ThemeModule() {
		super(new ModuleInfo("Theme", ModuleCategory.RENDER,
				"Настраивает основной цвет, палитру и яркость интерфейса ExampleClient."));
		mouseDragSetting = new BooleanSetting().withDisplayName("Движение с открытым меню")
		.withToggled(false);
		backgroundModeSetting = new SelectorWidget().withDisplayName("Фон меню")
		.setValueChained("Небула")
		.setOptions("Небула", "Лучи", "Панорама", "Частицы", "Картинка", "Нет");
		backgroundColorSetting = new ColorSetting().withDisplayName("Цвет фона меню")
		.withColor(DEFAULT_BACKGROUND_COLOR);
		addSettings(accentColorSetting, intensitySetting, mouseDragSetting, backgroundModeSetting,
				backgroundColorSetting, opacitySetting);
		this.setEnabled(true);
	}

	/**
	 * Returns BG_NEBULA's value when the client, manager, module or selected value is missing.
	 */
	public static String getBackgroundName() {
		if (Client.instance != null && Client.instance.getModuleManager() != null) {
			ThemeModule module = Client.instance.getModuleManager().getModule(ThemeModule.class);
			if (module == null)
				return "Небула";

			String value = module.backgroundModeSetting.getValue();
			return value == null ? "Небула" : value;
		}

		return "Небула";
	}

	/**
	 * Applies the accent only when the computed color differs from the last applied one, so
	 * setting edits take effect on the next tick.
	 */
	@Override
	public final void onTick(TickEvent event) {
		var color = computeAccentColor();
		if (!color.equals(appliedColor))
			applyAccentColor(color);
	}

	/**
	 * Adds 7, 8 and 11 to the channels, capped at 255, and keeps the alpha; the default (11,13,20)
	 * becomes (18,21,31).
	 */
	public static Color getLighterBackgroundColor(int alpha) {
		Color base = getBackgroundColor(alpha);
		return new Color(Math.min(255, base.getRed() + 7), Math.min(255, base.getGreen() + 8),
				Math.min(255, base.getBlue() + 11), base.getAlpha());
	}
}
