/*
 * Labels each class_1541 entity within the chosen range with its time left, as long as a recent
 * line-of-sight test found it visible. Each render pass collects in-range entities, raycasts those
 * whose cached result is older than staleMillis (at most maxRaycastsPerFrame, oldest first),
 * stores results in trackedEntries and drops entries not marked in this frame. It then projects
 * each visible entity to screen, skips points far off screen, and draws the formatted time with
 * the selected size, colour, background and outline.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_5611;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class TntTimerModule extends ToggleModule implements HudRenderListener, ClientAccess {


    /**
     * Time left at which the colour is fully green; 40 ticks gives yellow and 0 gives red.
     */
    private static final float colorFullRange   = 80.0f;
    /**
     * A visibility result is reused for 100 ms before the entity is queued for a new raycast.
     */
    private static final long  staleMillis      = 100L;
    private static final int   maxRaycastsPerFrame = 24;

    private static final Color colorGreen = new Color(90, 220, 120);
    private static final Color colorYellow = new Color(240, 190, 70);
    private static final Color colorRed = new Color(245, 80, 70);

    private static final String unitModeSeconds = "Секунды";
    private static final String unitModeTicks   = "Тики";
    private static final String unitModeBoth    = "Секунды и тики";


    private final SelectorWidget formatSetting = new SelectorWidget()
            .withDisplayName("Формат")
            .setValueChained(unitModeSeconds)
            .setOptions(unitModeSeconds, unitModeTicks, unitModeBoth);


    private final FloatSetting sizeSetting = new FloatSetting()
            .withDisplayName("Размер")
            .withValue(7.0f).withMin(4.0f)
            .withMax(14.0f).withStep(0.5f);

    private final FloatSetting distanceSetting = new FloatSetting()
            .withDisplayName("Дальность, блоки")
            .withValue(64.0f).withMin(8.0f)
            .withMax(128.0f).withStep(4.0f);

    private final FloatSetting heightOffsetSetting = new FloatSetting()
            .withDisplayName("Сдвиг по высоте")
            .withValue(-0.45f).withMin(-1.5f)
            .withMax(1.5f).withStep(0.05f);

    private final Toggle shrinkWithDistance = new Toggle()
            .withDisplayName("Уменьшать вдали")
            .withToggled(true);

    private final Toggle colorByTimeSetting = new Toggle()
            .withDisplayName("Цвет по времени")
            .withToggled(true);

    private final ColorSetting colorSetting = new ColorSetting() {
        @Override
        public final boolean isEnabled() {
            return !colorByTimeSetting.isToggled();
        }
    }.withDisplayName("Цвет").withColor(Color.WHITE);

    private final Toggle backgroundSetting = new Toggle()
            .withDisplayName("Фон")
            .withToggled(true);

    private final Toggle outlineSetting = new Toggle()
            .withDisplayName("Обводка")
            .withToggled(true);


    /**
     * Visibility cache keyed by method_5628; an entry survives only while its entity is in range
     * in every frame.
     */
    private final Map<Integer, Seen> trackedEntries = new HashMap<>();
    /**
     * Incremented once per render pass and stamped on entries, so pruning can tell which ones were
     * seen this frame.
     */
    private long frameCounter;


    private final List<class_1541> inRangeEntities = new ArrayList<>();
    private final List<class_1541> pendingEntities = new ArrayList<>();


    public TntTimerModule() {
        super(new ModuleInfo("TntTimer", ModuleCategory.RENDER, "Пишет под подожжённой шашкой динамита время, которое осталось до взрыва."));
        addSettings(formatSetting, sizeSetting, distanceSetting, heightOffsetSetting,
                shrinkWithDistance, colorByTimeSetting, colorSetting, backgroundSetting, outlineSetting);
    }


    @Override
    public void onEvent(RenderEvent event) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_332 graphics = event.getGuiGraphics();
        Matrix4f pose = MatrixUtil.poseMatrix(graphics);
        BitmapFont metrics = FontHolder.font.get();

        float tickDelta = client.method_61966().method_60637(false);
        class_243 eye = client.method_1561().field_4686.method_71156();
        double range = distanceSetting.getValue();
        // Squared range, compared against method_1025 results; the scale step takes the square
        // root of the same kind of value as a distance.
        double rangeSq = range * range;
        long now    = System.currentTimeMillis();
        long frame  = ++frameCounter;


        inRangeEntities.clear();
        pendingEntities.clear();
        for (class_1297 e : client.field_1687.method_18112()) {
            if (!(e instanceof class_1541 tnt) || tnt.method_31481()) continue;
            // Range is measured from the eye to the entity's centre, half its method_17682 height
            // above the interpolated position.
            if (eye.method_1025(tnt.method_30950(tickDelta).method_1031(0.0, tnt.method_17682() / 2.0, 0.0)) > rangeSq) continue;
            inRangeEntities.add(tnt);
            Seen seen = trackedEntries.get(tnt.method_5628());
            // Queued when never raycast or when the last raycast is at least 100 ms old.
            if (seen == null || now - seen.lastRaycastMillis >= staleMillis) pendingEntities.add(tnt);
            // Marking here keeps entries waiting behind the cap from being pruned this frame.
            if (seen != null) seen.lastFrame = frame;
        }

        // Raycast только для устаревших шашек, не больше maxRaycastsPerFrame за кадр.
        if (pendingEntities.size() > maxRaycastsPerFrame) {
            // Never-raycast entities sort first via Long.MIN_VALUE, then the oldest results; with
            // 30 pending, the 6 most recently tested wait for a later frame.
            pendingEntities.sort(Comparator.comparingLong(tnt -> {
                Seen s = trackedEntries.get(tnt.method_5628());
                return s == null ? Long.MIN_VALUE : s.lastRaycastMillis;
            }));
        }
        for (int i = 0; i < pendingEntities.size() && i < maxRaycastsPerFrame; i++) {
            class_1541 tnt = pendingEntities.get(i);
            // Entries are created only here, so a new entity left out by the cap has no entry and
            // gets no label until it is raycast.
            Seen seen = trackedEntries.computeIfAbsent(tnt.method_5628(), k -> new Seen());
            seen.visible = isEntityVisible(eye, tnt.method_30950(tickDelta), tnt);
            seen.lastRaycastMillis = now;
            seen.lastFrame = frame;
        }

        // Entities that left range or the world were not stamped with this frame and are dropped.
        trackedEntries.values().removeIf(seen -> seen.lastFrame != frame);

        // Подписи только для шашек, видимых по последнему raycast.
        for (class_1541 tnt : inRangeEntities) {
            Seen seen = trackedEntries.get(tnt.method_5628());
            if (seen == null || !seen.visible) continue;

            class_243 pos = tnt.method_30950(tickDelta);
            class_243 center = pos.method_1031(0.0, tnt.method_17682() / 2.0, 0.0);
            // Clamped at zero; subtracting tickDelta makes the count fall between whole ticks.
            float ticksLeft = Math.max(0.0f, tnt.method_6969() - tickDelta);
            String text = formatTime(ticksLeft);
            if (text.isEmpty()) continue;

            // Projects the base position raised by the height offset; the default -0.45 places the
            // label below the base.
            class_5611 proj = WorldProjection.project(pos.field_1352,
                    pos.field_1351 + heightOffsetSetting.getValue(), pos.field_1350);
            // Skips a null projection or one whose comp_5231 is Float.MAX_VALUE, and points more
            // than 40 beyond the method_22683 bounds on any side.
            if (proj == null || proj.comp_5231() == Float.MAX_VALUE) continue;
            if (proj.comp_5231() < -40.0f || proj.comp_5232() < -40.0f
                    || proj.comp_5231() > client.method_22683().method_4486() + 40.0f
                    || proj.comp_5232() > client.method_22683().method_4502() + 40.0f) continue;


            float scale = sizeSetting.getValue();
            if (shrinkWithDistance.isToggled()) {
                double dist = Math.sqrt(eye.method_1025(center));
                // Factor is 8/distance clamped to 0.5..1: up to 8 blocks it stays 1, at 12 the
                // default size 7 becomes about 4.67, and from 16 on it is halved.
                scale *= (float) Math.max(0.5, Math.min(1.0, 8.0 / Math.max(1.0, dist)));
            }

            int color = timerColor(ticksLeft);

            float textWidth = metrics.getWidth(text, scale);
            // Centres the text horizontally on the projected point and vertically on the label
            // height given by scale.
            float x = proj.comp_5231() - textWidth / 2.0f;
            float y = proj.comp_5232() - scale / 2.0f;

            if (backgroundSetting.isToggled()) { 
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(textWidth + 5.0f, scale + 4.0f))
                        .setShape(new CornerRadius(2.5f))
                        .setScale(1.0f).setColor(new Palette(new Color(10, 12, 18, 150)))
                        .build().draw(pose, x - 2.5f, y - 2.0f);
            }

            // The label is drawn by the builder from createSlider, with the font, text, colour and
            // scale passed through it.
            NotificationBuilder builder = WidgetFactory.createSlider()
                    .setIcon(metrics).setText(text).setColor(color)
                    .setWidth(scale).setHeight(0.05f);
            if (outlineSetting.isToggled()) builder.setOutline(new Color(0, 0, 0, 190), 0.32f);
            builder.build().draw(pose, x, y);
        }
    }

    private String formatTime(float ticksLeft) {
        String mode = formatSetting.getValue();
        if (unitModeTicks.equals(mode)) return Integer.toString(Math.round(ticksLeft));
        // Half the ticks gives tenths of a second: 57 ticks gives round(28.5) = 29, shown as 2.9,
        // or 2.9 (57) in the combined mode.
        int tenths = Math.round(ticksLeft / 2.0f);
        String seconds = tenths / 10 + "." + tenths % 10;
        return unitModeBoth.equals(mode) ? seconds + " (" + Math.round(ticksLeft) + ")" : seconds;
    }

    private int timerColor(float ticksLeft) {
        if (!colorByTimeSetting.isToggled()) {
            Color custom = colorSetting.getColor();
            return custom == null ? Color.WHITE.getRGB() : custom.getRGB();
        }
        // t = ticks/80 clamped to 0..1; 60 ticks gives t = 0.75, halfway from yellow to green, and
        // 20 ticks gives 0.25, halfway from red to yellow.
        float t = Math.max(0.0f, Math.min(1.0f, ticksLeft / colorFullRange));
        return t > 0.5f
                ? ColorUtils.lerpArgbClamped(colorYellow.getRGB(), colorGreen.getRGB(), (t - 0.5f) * 2.0f)
                : ColorUtils.lerpArgbClamped(colorRed.getRGB(), colorYellow.getRGB(), t * 2.0f);
    }

    /**
     * Raycast в центр и почти в верх шашки; видна, если свободен хотя бы один луч.
     */
    private boolean isEntityVisible(class_243 eye, class_243 pos, class_1541 tnt) {
        double height = tnt.method_17682();
        if (hasLineOfSight(eye, pos.method_1031(0.0, height / 2.0, 0.0))) return true;
        // The second ray, at 95% of the height, is cast only when the centre ray is blocked.
        return hasLineOfSight(eye, pos.method_1031(0.0, height * 0.95, 0.0));
    }

    private boolean hasLineOfSight(class_243 start, class_243 end) {
        // The path counts as clear when the hit's method_17783 equals
        // class_239.class_240.field_1333.
        class_3959 context = new class_3959(start, end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                client.field_1724);
        class_239 hit = client.field_1687.method_17742(context);
        return hit.method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Per-entity cache: time of the last raycast, frame it was last seen in range, and the last
     * visibility result.
     */
    private static final class Seen {
        private long lastRaycastMillis;
        private long lastFrame;
        private boolean visible;
    }

}
