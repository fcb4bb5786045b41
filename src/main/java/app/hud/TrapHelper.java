package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2765;
import net.minecraft.class_2767;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Показывает <b>зону действия</b> выбранных предметов в руке:
 * <ul>
 *   <li><b>Трапка</b> — куб 5&nbsp;×&nbsp;4&nbsp;×&nbsp;5 (7&nbsp;×&nbsp;6&nbsp;×&nbsp;7 в режиме «Зона
 *       драконьей трапки»);</li>
 *   <li><b>Пласт</b> — зона, положение которой зависит от направления взгляда;</li>
 *   <li><b>Дезориентация</b> и <b>Явная пыль</b> — круг радиусом 10 блоков;</li>
 *   <li><b>Снежок заморозки</b> — траектория полёта до первого удара</li>
 * </ul>
 * Если в зоне или на траектории есть цель — зона подсвечивается зелёным.
 */
@Environment(EnvType.CLIENT)
public final class TrapHelper extends Module
		implements TickHandler, Disableable, PacketListener, RenderListener, KeyListener {

	/** Образец трапки для проверки перезарядки. */
	private static final class_1799 TRAP_ITEM = new class_1799(class_1802.field_22021);

	/** Звук рыка дракона: по нему определяется драконья трапка. */
	private static final class_2960 GROWL_SOUND = class_3417.field_14671.comp_3319();
	/** Длительность действия обычной трапки, миллисекунды. */
	private static final long TRAP_DURATION_MS = 15_000L;
	/** Длительность действия драконьей трапки, миллисекунды. */
	private static final long DRAGON_DURATION_MS = 30_000L;
	/** Окно совпадения рыка и начала перезарядки трапки, миллисекунды. */
	private static final long GROWL_WINDOW_MS = 500L;
	/** Зелёный цвет подсветки при наличии цели в зоне/на пути. */
	private static final int GREEN = 0xFF00FF00;
	/** Максимум шагов симуляции полёта снежка. */
	private static final int MAX_STEPS = 200;
	/** Ускорение падения снежка за шаг. */
	private static final double STEP_DECAY = 0.03;

	/** Момент начала перезарядки трапки. */
	private long trapStartMillis;
	/** Идёт ли обратный отсчёт действия трапки. */
	private boolean timerActive;
	/** Режим драконьей трапки (определяется по рыку в окне 0,5&nbsp;с). */
	private boolean dragonMode;
	/** Момент последнего рыка дракона. */
	private volatile long growlAt;
	/** Была ли трапка на перезарядке на прошлом тике — для обнаружения начала перезарядки. */
	private boolean wasOnCooldown;

	/** Показывать зону трапки. */
	private final BooleanSetting trapSetting = new BooleanSetting()
			.withDisplayName("Трапка").withToggled(true);
	/** Показывать зону пласта. */
	private final BooleanSetting plastSetting = new BooleanSetting()
			.withDisplayName("Пласт").withToggled(true);
	/** Дезориентация: круг радиусом {@code ZONE_RADIUS} блоков. */
	private final BooleanSetting disorientSetting = new BooleanSetting()
			.withDisplayName("Дезориентация").withToggled(true);
	/** Явная пыль: та же зона, что у дезориентации. */
	private final BooleanSetting dustSetting = new BooleanSetting()
			.withDisplayName("Явная пыль").withToggled(true);
	/** Снежок заморозки: траектория полёта до первого удара. */
	private final BooleanSetting frostSetting = new BooleanSetting()
			.withDisplayName("Снежок заморозки").withToggled(true);
	private final BooleanGroupSetting itemsGroup = new BooleanGroupSetting()
			.withDisplayName("Предметы")
			.setSettings(trapSetting, plastSetting, disorientSetting, dustSetting, frostSetting);
	/** Показывать обратный отсчёт действия трапки над хотбаром. */
	private final BooleanSetting timerSetting = new BooleanSetting()
			.withDisplayName("Таймер действия").withToggled(true);

	/** Увеличенная зона драконьей трапки (7&nbsp;×&nbsp;6&nbsp;×&nbsp;7 вместо 5&nbsp;×&nbsp;4&nbsp;×&nbsp;5). */
	private final BooleanSetting dragonZoneSetting = new BooleanSetting() {
		@Override
		public boolean isEnabled() {
			// This option counts as enabled only while the trap or plast zone is on. Its own value
			// is read through isToggled.
			return trapSetting.isToggled() || plastSetting.isToggled();
		}
	}.withDisplayName("Зона драконьей трапки").withToggled(false);

	/** Толщина линий траектории снежка и круга заморозки. */
	private final FloatSetting lineThickness = new FloatSetting() {
		@Override
		public boolean isEnabled() {
			// Available only while the frost snowball is on.
			return frostSetting.isToggled();
		}
	}
			.withDisplayName("Жирность линии")
			.withValue(2.5f).withMin(0.5f)
			.withMax(10f).withStep(0.1f);
	/** Радиус зоны заморозки у точки удара, блоков. */
	private final FloatSetting frostRadius = new FloatSetting() {
		@Override
		public boolean isEnabled() {
			return frostSetting.isToggled();
		}
	}
			.withDisplayName("Радиус заморозки")
			.withValue(5f).withMin(1f)
			.withMax(15f).withStep(0.5f);

	private final BooleanSetting fillSetting = new BooleanSetting()
			.withDisplayName("Заливка").withToggled(true);
	/** Брать цвет из темы интерфейса, иначе — собственный цвет ниже. */
	private final BooleanSetting themeColorSetting = new BooleanSetting()
			.withDisplayName("Цвет темы").withToggled(true);
	private final ColorSetting customColor = new ColorSetting() {
		@Override
		public boolean isEnabled() {
			// The custom color applies only when the theme color is off.
			return !themeColorSetting.isToggled();
		}
	}
			.withDisplayName("Свой цвет").withColor(Color.WHITE);

	/** Точки траектории снежка. */
	private final List<class_243> path = new ArrayList<>();

	/** Диагональ, для которой построена фигура пласта. */
	private int lastYawSector;

	/** Позиция и режим, для которых посчитаны блоки пласта. */
	private class_2338 cachedPos;
	private boolean cachedDragon;
	/** Последний набор блоков пласта в виде объёмной геометрии. */
	private VoxelOutlineBuilder cachedShape;

	public TrapHelper() {
		super(new ModuleInfo("FtHelper", ModuleCategory.UTIL,
				"Показывает зону действия трапки, пласта, дезориентации, явной пыли и "
						+ "снежка заморозки в руке."));
		addSettings(itemsGroup, timerSetting, dragonZoneSetting, lineThickness, frostRadius,
				fillSetting, themeColorSetting, customColor);
	}

	@Override
	public void onDisable() {
		// Resets the timer, the path and the shape cache, so enabling again does not show an old
		// countdown or an old plast shape.
		timerActive = false;
		dragonMode = false;
		wasOnCooldown = false;
		path.clear();
		cachedShape = null;
	}

	@Override
	public void onPacket(PacketEvent event) {
		// запоминаем момент звука рыка дракона
		class_6880<class_3414> sound;
		if (event.getPacket() instanceof class_2767 soundPacket) {
			sound = soundPacket.method_11894();
		} else if (event.getPacket() instanceof class_2765 entitySoundPacket) {
			sound = entitySoundPacket.method_11882();
		} else {
			return;
		}
		// Sounds are matched by their id, so both packet kinds count as a growl. growlAt is
		// volatile and starts at 0, so without any growl the window checks below stay false.
		if (GROWL_SOUND.equals(sound.comp_349().comp_3319())) {
			growlAt = System.currentTimeMillis();
		}
	}

	@Override
	public void onTick(TickEvent event) {
		// Nothing is tracked while there is no player or world.
		if (client.field_1724 == null || client.field_1687 == null) return;
		boolean onCooldown = isTrapOnCooldown(client.field_1724);
		// True only on the tick the cooldown goes from absent to present. wasOnCooldown is updated
		// before the timer-setting check, so turning the timer on mid-cooldown does not start a
		// countdown for an old cooldown.
		boolean justAppeared = onCooldown && !wasOnCooldown;
		wasOnCooldown = onCooldown;
		if (!timerSetting.isToggled()) {
			timerActive = false;
			return;
		}
		long now = System.currentTimeMillis();
		if (justAppeared) {
			timerActive = true;
			trapStartMillis = now;
			// A growl less than 500 ms before the cooldown starts marks a dragon trap.
			dragonMode = now - growlAt < GROWL_WINDOW_MS;
		}
		if (!timerActive) return;
		// рык дракона мог прийти уже после начала перезарядки
		long lastGrowl = growlAt;
		// Dragon mode can only be switched on here, never off. A growl up to 500 ms after the
		// start still counts, matching the 500 ms window before the start above.
		if (!dragonMode && lastGrowl >= trapStartMillis
				&& lastGrowl - trapStartMillis < GROWL_WINDOW_MS) {
			dragonMode = true;
		}
		long durationMs = dragonMode ? DRAGON_DURATION_MS : TRAP_DURATION_MS;
		long elapsedMs = now - trapStartMillis;
		// Example: dragon mode, 12 340 ms elapsed, so 17 660 ms remain and the text shows "17.7".
		if (elapsedMs >= durationMs) {
			timerActive = false;
			dragonMode = false;
			return;
		}
		String label = Lang.translate(dragonMode ? "Драконья трапка" : "Трапка");
		// The color codes set a different color around the number and switch back to white after
		// it.
		String text = label + " " + Lang.translate("закончится через") + " \u00A7b"
				+ formatSeconds((durationMs - elapsedMs) / 1000f)
				+ "\u00A7f " + Lang.translate("сек.");
		// Sent every tick while the timer runs, so the shown seconds keep updating.
		client.field_1705.method_1758(class_2561.method_43470(text), false);
	}

	@Override
	public void onRender(RenderContextEvent event) {
		class_746 player = client.field_1724;
		if (player == null || client.field_1687 == null) return;
		class_1792 main = player.method_6047().method_7909();
		class_1792 off = player.method_6079().method_7909();
		boolean showTrap = trapSetting.isToggled()
				&& (main == class_1802.field_22021 || off == class_1802.field_22021);
		boolean showPlast = plastSetting.isToggled()
				&& (main == class_1802.field_8551 || off == class_1802.field_8551);
		boolean showOrb = (disorientSetting.isToggled()
				&& (main == class_1802.field_8449 || off == class_1802.field_8449))
				|| (dustSetting.isToggled()
						&& (main == class_1802.field_8479 || off == class_1802.field_8479));
		boolean showFrost = frostSetting.isToggled()
				&& (main == class_1802.field_8543 || off == class_1802.field_8543);
		// Returns before the matrix push, so push and pop below always come in pairs.
		if (!showTrap && !showPlast && !showOrb && !showFrost) return;

		class_4587 m = event.getMatrixStack();
		class_243 camera = client.field_1773.method_19418().method_71156();
		m.method_22903();
		// отрисовщик ждёт мировые координаты — переводим в пространство камеры
		m.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
		class_4587.class_4665 entry = DebugShapeRenderer.getInstance().copyEntry(m.method_23760());
		float tickDelta = event.getTickCounter().method_60637(false);
		int color = getColor();
		if (showTrap) drawBlockBox(entry, player.method_24515(), color);
		if (showPlast) drawPlast(entry, player, color);
		if (showOrb) drawDisorientZone(entry, player.method_30950(tickDelta), color);
		if (showFrost) drawFrostBeam(entry, player, tickDelta, color);
		// Must match the push above, or later rendering inherits the camera offset.
		m.method_22909();
	}

	/** Находится ли трапка на перезарядке: по образцу или любая такая в инвентаре. */
	private boolean isTrapOnCooldown(class_746 player) {
		class_1796 cooldowns = player.method_7357();
		// The template stack is checked first; the inventory scan covers trap stacks whose
		// cooldown the template check misses.
		if (cooldowns.method_7904(TRAP_ITEM)) return true;
		class_1661 inventory = player.method_31548();
		for (int i = 0; i < inventory.method_5439(); i++) {
			class_1799 slot = inventory.method_5438(i);
			if (slot.method_31574(class_1802.field_22021) && cooldowns.method_7904(slot)) return true;
		}
		return false;
	}

	/** Зона дезориентации/пыли: круг радиусом {@code ZONE_RADIUS} блоков. */
	private static final double ZONE_RADIUS = 10.0;

	/** Круг дезориентации/пыли вокруг игрока. */
	private void drawDisorientZone(class_4587.class_4665 entry, class_243 pos, int color) {
		int lineColor = isAnyoneWithin(pos, ZONE_RADIUS) ? GREEN : color;
		// круг рисуется на высоте FLOOR_OFFSET над ногами игрока
		drawCircle(entry, pos.method_1031(0, FLOOR_OFFSET, 0), ZONE_RADIUS,
				lineColor, LINE_WIDTH, fillSetting.isToggled());
	}

	private boolean isAnyoneWithin(class_243 pos, double radius) {
		double radiusSq = radius * radius;
		for (class_742 other : EntityTracker.getPlayers()) {
			// Squared distances avoid a square root; a radius of 10 gives 100.
			if (other.method_5707(pos) > radiusSq) continue;
			if (isValidTarget(other)) return true;
		}
		return false;
	}

	/** Цвет контуров/заливки по настройкам темы или пользователя. */
	private int getColor() {
		if (themeColorSetting.isToggled()) {
			return Client.instance.getThemeManager().getTheme().getColor().getRGB();
		}
		Color color = customColor.getColor();
		// Alpha is forced to opaque, so a custom color with zero alpha stays visible; with no
		// color, -1 is used.
		return color == null ? -1 : color.getRGB() | 0xFF000000;
	}

	/** Высота круга дезориентации над ногами игрока. */
	private static final double FLOOR_OFFSET = 1.1;
	/** Непрозрачность граней куба. */
	private static final int BOX_FACE_ALPHA = 14;
	/** Толщина линий контуров. */
	private static final float LINE_WIDTH = 1.5F;
	/** Непрозрачность заливки круга. */
	private static final int RING_ALPHA = 0x28;
	/** Непрозрачность заливки фигуры пласта. */
	private static final int SIDE_ALPHA = 0x33;
	/** Число отрезков окружности. */
	private static final int CIRCLE_SEGMENTS = 64;
	/** Таблицы синусов и косинусов единичной окружности. */
	private static final double[] sinTable;
	private static final double[] cosTable;

	private static final double HIGHLIGHT_WIDTH = 1.5;

	/** Трапка: куб 5×4×5 от блока игрока либо 7×6×7 в драконьем режиме. */
	private void drawBlockBox(class_4587.class_4665 entry, class_2338 pos, int color) {
		boolean dragon = dragonZoneSetting.isToggled();
		// half 2 gives x from pos-2 to pos+3, 5 blocks wide, and 4 high; half 3 gives 7 wide and 6
		// high.
		int half = dragon ? 3 : 2;
		int topOffset = dragon ? 6 : 4;
		drawBox(entry, new class_238(
				pos.method_10263() - half, pos.method_10264(), pos.method_10260() - half,
				pos.method_10263() + half + 1, pos.method_10264() + topOffset, pos.method_10260() + half + 1
		), color);
	}

	/** Пласт: зона над головой, под ногами, по диагонали или стенкой — по направлению взгляда. */
	private void drawPlast(class_4587.class_4665 entry, class_746 player, int color) {
		class_2338 blockPos = player.method_24515();
		boolean dragon = dragonZoneSetting.isToggled();
		int x = blockPos.method_10263();
		int y = blockPos.method_10264();
		int z = blockPos.method_10260();
		float pitch = player.method_36455();
		int half = dragon ? 3 : 2;
		// взгляд вверх — над головой
		class_238 box;
		// Negative pitch means looking up. The zone starts 3 blocks above the feet: 2 layers
		// normally, 4 in dragon mode.
		if (pitch < -45f) {
			int top = dragon ? 7 : 5;
			box = new class_238(x - half, y + 3, z - half, x + half + 1, y + top, z + half + 1);
			drawBox(entry, box, color);
			return;
		}
		if (pitch > 45f) {
			// под ногами
			drawBox(entry, new class_238(x - half, y - 3, z - half, x + half + 1, y-1, z + half + 1), color);
			return;
		}
		// The range checks below and snapToDiagonal expect yaw in 0–360.
		float yaw = class_3532.method_15341(player.method_36454(), 360f);
		int sector = snapToDiagonal(yaw);
		if (sector >= 0) {
			// The shape is rebuilt only when the sector, the dragon flag or the block position
			// changes.
			if (cachedShape == null || lastYawSector != sector || cachedDragon != dragon
					|| !blockPos.equals(cachedPos)) {
				cachedShape = VoxelOutlineBuilder.fromBlocks(buildShapeBlocks(blockPos, sector, dragon), 0.0);
				cachedPos = blockPos.method_10062();
				lastYawSector = sector;
				cachedDragon = dragon;
			}
			drawShape(entry, cachedShape, color);
			return;
		}
		// взгляд вдоль оси — стенка в трёх блоках по направлению взгляда
		int zone = dragon ? 7 : 5;
		// Yaw 45–135 and 225–315 put the wall across the X axis, 3 blocks away. It is 2 blocks
		// thick, starts one block below the feet and is zone blocks tall.
		if ((yaw >= 45 && yaw < 135) || (yaw >= 225 && yaw < 315)) {
			int zx = yaw < 135 ? x - 3 : x + 3;
			drawBox(entry, new class_238(zx - 1, y - 1, z - half, zx + 1, y - 1 + zone, z + half + 1), color);
		} else {
			int zz = (yaw >= 135 && yaw < 225) ? z - 3 : z + 3;
			drawBox(entry, new class_238(x - half, y - 1, zz - 1, x + half + 1, y - 1 + zone, zz + 1), color);
		}
	}

	/** Фигура пласта: заливка граней и контур. */
	private void drawShape(class_4587.class_4665 entry, VoxelOutlineBuilder shape, int color) {
		// Green when any valid target stands on a block of the shape, matched by packed block
		// position.
		int lineColor = hasTargetInSet(shape.occupied) ? GREEN : color;
		DebugShapeRenderer renderer = DebugShapeRenderer.getInstance();
		if (fillSetting.isToggled()) {
			int faceColor = ColorUtils.withAlpha(lineColor, SIDE_ALPHA);
			for (class_243[] face : shape.quads) {
				renderer.addQuad(entry, face[0], face[1], face[2], face[3], faceColor, true);
			}
		}
		for (class_243[] edge : shape.edges) {
			renderer.addLine(entry, edge[0], edge[1], lineColor, lineColor, LINE_WIDTH, true);
		}
	}

	/** Цель внутри набора блоков пласта. */
	private boolean hasTargetInSet(Set<Long> occupied) {
		for (class_742 other : EntityTracker.getPlayers()) {
			if (!occupied.contains(other.method_24515().method_10063())) continue;
			if (isValidTarget(other)) return true;
		}
		return false;
	}

	/**
	 * Ближайшая к текущему взгляду диагональ (45/135/225/315), если взгляд отклонён от неё
	 * меньше чем на 22°; иначе -1.
	 */
	private static int snapToDiagonal(float yaw) {
		int best = -1;
		// Only diagonals closer than 22° count. Yaw 60 is 15° from 45 and snaps to 45; yaw 70 is
		// 25° away and gets -1, which means the axis wall. On equal distance the first diagonal is
		// kept.
		float bestDist = 22f;
		for (int d = 45; d < 360; d += 90) {
			float diff = Math.abs(yaw - d);
			if (diff < bestDist) {
				bestDist = diff;
				best = d;
			}
		}
		return best;
	}

	/** Блоки диагонального пласта: лестница из пар блоков вдоль диагонали. */
	private static List<class_2338> buildShapeBlocks(class_2338 blockPos, int sector, boolean dragon) {
		// The base offset depends on the sector, so the staircase starts on the side the player
		// faces.
		int bx = sector == 45 || sector == 135 ? -3 : 2;
		int bz = sector == 45 || sector == 315 ? 2 : -2;
		class_2338 base = blockPos.method_10069(bx, -1, bz);
		int half = dragon ? 3 : 2;
		int zone = dragon ? 7 : 5;
		int farSign = sector == 45 || sector == 225 ? 1 : -1;
		List<class_2338> blocks = new ArrayList<>();
		for (int i = -half; i <= half; i++) {
			for (int j = 0; j < zone; j++) {
				// Each row has blocks i and i+1 at the same z, so neighbouring diagonal steps
				// touch without gaps. Normal mode gives 2·5·5 = 50 blocks.
				blocks.add(base.method_10069(i, j, i * farSign));
				blocks.add(base.method_10069(i + 1, j, i * farSign));
			}
		}
		return blocks;
	}

	/** Начальная скорость снежка по направлению взгляда с учётом движения игрока. */
	private static class_243 getAimVector(class_746 player) {
		// Degrees to radians (π/180).
		float yawRad = player.method_36454() * 0.017453292F;
		float pitchRad = player.method_36455() * 0.017453292F;
		class_243 direction = new class_243(
				-class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad),
				-class_3532.method_15374(pitchRad),
				class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad));
		// Speed is 1.5 along the view plus the player's own motion from the last tick. Vertical
		// motion is dropped while on the ground.
		return direction.method_1029().method_1021(1.5)
				.method_1031(player.method_23317() - player.field_6014,
						player.method_24828() ? 0.0 : player.method_23318() - player.field_6036,
						player.method_23321() - player.field_5969);
	}

	/**
	 * Снежок заморозки: симулирует полёт до удара о блок или сущность, рисует траекторию,
	 * а в точке удара — круг радиусом {@code frostRadius}. Цвет круга → {@code GREEN},
	 * если в нём есть цель.
	 */
	private void drawFrostBeam(class_4587.class_4665 entry, class_746 player, float tickDelta, int color) {
		class_243 start = player.method_30950(tickDelta);
		// The flight starts 0.1 below eye height.
		class_243 modPos = new class_243(start.field_1352, start.field_1351 + player.method_5751() - 0.1, start.field_1350);
		class_243 vel = getAimVector(player);
		path.clear();
		path.add(modPos);

		boolean hitSolid = false;
		class_3726 collisionContext = class_3726.method_16195(player);
		class_2338.class_2339 mutablePos = new class_2338.class_2339();
		for (int i = 0; i < MAX_STEPS; i++) {
			class_243 prevPos = modPos;
			boolean inWater = client.field_1687.method_8316(mutablePos.method_10102(modPos.field_1352, modPos.field_1351, modPos.field_1350)).method_15767(class_3486.field_15517);
			// Each step subtracts 0.03 from vertical speed, then scales by 0.99 in air or 0.8 in
			// water.
			double damping = inWater ? 0.8 : 0.99;
			vel = new class_243(vel.field_1352 * damping, (vel.field_1351 - STEP_DECAY) * damping, vel.field_1350 * damping);
			modPos = modPos.method_1019(vel);
			// The ray from the previous to the new point catches blocks that a whole step would
			// jump over. The hit point replaces the step end.
			class_3965 result = client.field_1687.method_17742(new class_3959(prevPos, modPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, collisionContext));
			if (result.method_17783() != class_239.class_240.field_1333) {
				path.add(result.method_17784());
				hitSolid = true;
				break;
			}
			path.add(modPos);
			// Falling below the world bottom ends the flight; otherwise MAX_STEPS limits it to 200
			// points.
			if (modPos.field_1351 < client.field_1687.method_31607()) {
				break;
			}
		}
		// попадание в сущность обрывает траекторию раньше
		int trimIndex = clipPath(path, player);
		int endIndex = trimIndex >= 0 ? trimIndex : path.size() - 1;
		// An entity hit also counts as an impact, so the frost circle is drawn there.
		if (trimIndex >= 0) hitSolid = true;

		// The pivot values of the float settings are used as the setting values.
		float thickness = lineThickness.getValue();
		int beamColor = ColorUtils.withAlpha(color, 0xDC);
		for (int i = 1; i < endIndex; i++) {
			DebugShapeRenderer.getInstance().addLine(entry, path.get(i), path.get(i + 1), beamColor, beamColor, thickness, true);
		}
		// круг заморозки рисуется только при попадании
		if (!hitSolid) return;
		class_243 impact = path.get(endIndex);
		double frostRadius = this.frostRadius.getValue();
		int zoneColor = isAnyoneWithin(impact, frostRadius) ? GREEN : color;
		// Lifted 0.05 so the circle is not drawn exactly on the surface it hit.
		drawCircle(entry, impact.method_1031(0, 0.05, 0), frostRadius, zoneColor, thickness, fillSetting.isToggled());
	}

	/**
	 * Обрезает траекторию в точке первого пересечения с живой сущностью.
	 *
	 * @param points точки траектории — изменяются на месте.
	 * @param player сущность, исключаемая из поиска.
	 * @return индекс точки пересечения или -1, если пересечения нет.
	 */
	public static int clipPath(List<class_243> points, class_746 player) {
		// рамки сущностей немного расширяются
		double inflation = 0.3;
		// With fewer than two points there is no segment to test.
		if (points.size() < 2) {
			return -1;
		}
		class_243 firstPoint = points.get(0);
		double minX = firstPoint.field_1352;
		double minY = firstPoint.field_1351;
		double minZ = firstPoint.field_1350;
		double maxX = firstPoint.field_1352;
		double maxY = firstPoint.field_1351;
		double maxZ = firstPoint.field_1350;
		for (int index = 1; index < points.size(); index++) {
			class_243 point = points.get(index);
			minX = Math.min(minX, point.field_1352);
			minY = Math.min(minY, point.field_1351);
			minZ = Math.min(minZ, point.field_1350);
			maxX = Math.max(maxX, point.field_1352);
			maxY = Math.max(maxY, point.field_1351);
			maxZ = Math.max(maxZ, point.field_1350);
		}

		// One entity query covers the whole path: the bounds of all points plus 1 block on each
		// side.
		class_238 searchBox = new class_238(minX, minY, minZ, maxX, maxY, maxZ).method_1014(1.0);
		List<class_1297> entities = client.field_1687.method_8333(player, searchBox, entity ->
				entity instanceof class_1309 && entity.method_5805());
		if (entities.isEmpty()) {
			return -1;
		}
		class_238[] entityBoxes = new class_238[entities.size()];
		for (int index = 0; index < entityBoxes.length; index++) {
			// Boxes are grown by 0.3 so near misses also stop the path.
			entityBoxes[index] = entities.get(index).method_5829().method_1014(inflation);
		}

		for (int segment = 0; segment + 1 < points.size(); segment++) {
			class_243 from = points.get(segment);
			class_243 to = points.get(segment + 1);
			class_243 split = null;
			// Within a segment the hit nearest its start wins. Segments are checked in order, so
			// the earliest hit along the path is returned.
			double bestSq = Double.MAX_VALUE;
			for (class_238 box : entityBoxes) {
				Optional<class_243> hit = box.method_992(from, to);
				if (hit.isEmpty()) {
					continue;
				}
				double distSq = from.method_1025(hit.get());
				if (distSq < bestSq) {
					bestSq = distSq;
					split = hit.get();
				}
			}
			if (split != null) {
				// Changes the caller's list: the segment end becomes the hit point.
				points.set(segment + 1, split);
				return segment + 1;
			}
		}
		return -1;
	}

	/** Секунды с одной цифрой после точки. */
	private static String formatSeconds(float seconds) {
		// Rounds to tenths: 17.66 gives 177 and "17.7"; 9.96 gives 100 and "10.0".
		long tenths = Math.round(seconds * 10.0);
		return (tenths / 10) + "." + (tenths % 10);
	}

	/**
	 * Игрок считается целью, если он не в списке друзей и либо не невидим,
	 * либо на нём надета хотя бы одна часть брони.
	 */
	public static boolean isValidTarget(class_1657 player) {
		FriendList friends = Client.instance == null ? null : Client.instance.getFriendManager();
		// Friends are matched by profile name; with no client instance or friend manager nobody is
		// excluded.
		if (friends != null && friends.containsName(player.method_7334().name())) return false;
		if (!player.method_5767()) return true;
		return !player.method_6118(class_1304.field_6169).method_7960()
				|| !player.method_6118(class_1304.field_6174).method_7960()
				|| !player.method_6118(class_1304.field_6172).method_7960()
				|| !player.method_6118(class_1304.field_6166).method_7960();
	}

	public static void drawOutlinedBox(class_4587.class_4665 entry, class_238 box, int color) {
		// Faces use the very low alpha BOX_FACE_ALPHA, so only the outline stands out.
		int faceColor = ColorUtils.withAlpha(color, BOX_FACE_ALPHA);
		class_243 minBottomMinZ = new class_243(box.field_1323, box.field_1322, box.field_1321);
		class_243 maxBottomMinZ = new class_243(box.field_1320, box.field_1322, box.field_1321);
		class_243 maxBottomMaxZ = new class_243(box.field_1320, box.field_1322, box.field_1324);
		class_243 minBottomMaxZ = new class_243(box.field_1323, box.field_1322, box.field_1324);
		class_243 minTopMinZ = new class_243(box.field_1323, box.field_1325, box.field_1321);
		class_243 maxTopMinZ = new class_243(box.field_1320, box.field_1325, box.field_1321);
		class_243 maxTopMaxZ = new class_243(box.field_1320, box.field_1325, box.field_1324);
		class_243 minTopMaxZ = new class_243(box.field_1323, box.field_1325, box.field_1324);
		DebugShapeRenderer renderer = DebugShapeRenderer.getInstance();
		// пол
		renderer.addQuad(entry, minBottomMinZ, maxBottomMinZ, maxBottomMaxZ, minBottomMaxZ, faceColor, true);
		// потолок
		renderer.addQuad(entry, minTopMinZ, minTopMaxZ, maxTopMaxZ, maxTopMinZ, faceColor, true);
		// передняя (-Z)
		renderer.addQuad(entry, minBottomMinZ, minTopMinZ, maxTopMinZ, maxBottomMinZ, faceColor, true);
		// задняя (+Z)
		renderer.addQuad(entry, minBottomMaxZ, maxBottomMaxZ, maxTopMaxZ, minTopMaxZ, faceColor, true);
		// левая (-X)
		renderer.addQuad(entry, minBottomMinZ, minBottomMaxZ, minTopMaxZ, minTopMinZ, faceColor, true);
		// правая (+X)
		renderer.addQuad(entry, maxBottomMinZ, maxTopMinZ, maxTopMaxZ, maxBottomMaxZ, faceColor, true);
	}

	/** Есть ли цель внутри рамки. */
	private boolean isAnyoneInBox(class_238 box) {
		for (class_742 other : EntityTracker.getPlayers()) {
			if (!box.method_1006(other.method_73189())) continue;
			if (isValidTarget(other)) return true;
		}
		return false;
	}

	private void drawBox(class_4587.class_4665 entry, class_238 box, int color) {
		int fillColor = isAnyoneInBox(box) ? GREEN : color;
		// лёгкое расширение — контур поверх поверхности блока без z-fighting
		DebugShapeRenderer.getInstance().renderBoxFull(entry, box.method_1011(0.01),
				fillColor, LINE_WIDTH, true, fillSetting.isToggled(), true);
	}

	public static void drawCircle(class_4587.class_4665 entry, class_243 center, double radius,
								  int color, float thickness, boolean fill) {
		int ringColor = ColorUtils.withAlpha(color, RING_ALPHA);
		DebugShapeRenderer renderer = DebugShapeRenderer.getInstance();
		// The tables have CIRCLE_SEGMENTS + 1 entries, so step can go up to CIRCLE_SEGMENTS.
		class_243 previous = center.method_1031(cosTable[0] * radius, 0, sinTable[0] * radius);
		for (int step = 1; step <= CIRCLE_SEGMENTS; step++) {
			class_243 current = center.method_1031(cosTable[step] * radius, 0, sinTable[step] * radius);
			// The center is given twice, so each fill quad is a pie slice.
			if (fill) renderer.addQuad(entry, center, previous, current, center, ringColor, true);
			renderer.addLine(entry, previous, current, color, color, thickness, true);
			previous = current;
		}
	}

	static {
		// Filled once when the class loads, before any drawCircle call can read them.
		cosTable = new double[CIRCLE_SEGMENTS + 1];
		sinTable = new double[CIRCLE_SEGMENTS + 1];
		for (int i = 0; i <= CIRCLE_SEGMENTS; i++) {
			// последняя точка совпадает с первой, замыкая окружность
			double angle = i * 2.0 * Math.PI / CIRCLE_SEGMENTS;
			cosTable[i] = Math.cos(angle);
			sinTable[i] = Math.sin(angle);
		}
	}
}
