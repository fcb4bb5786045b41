/*
 * Finds explosive sources near the player, draws rings showing where their blast would kill, hurt
 * or reach at all, and adds an on-screen damage label for each. onTick rebuilds the charges list
 * on every tick but re-scans nearby blocks only every UPDATE_INTERVAL_MS, replaying cachedCharges
 * in between. onRenderContext turns charges into world-space shapes and fills labels, which
 * onEvent then projects and draws on the HUD. computeDamage and computeEdgeRadius are inverse
 * formulas, and scaleRadiusByDifficulty undoes scaleDamageByDifficulty, so each ring sits where
 * the label's damage would reach the chosen threshold.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_12195;
import net.minecraft.class_12206;
import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_4587;
import net.minecraft.class_4969;
import net.minecraft.class_5611;

import org.joml.Matrix4f;

public final class BlastRadiusModule extends ToggleModule implements ChangeListener, HudRenderListener, TickListener, RenderContextListener, ClientAccess {
    /**
     * A charge's outer reach is twice its power: 12 blocks for crystals and 10 for block charges,
     * since beds also use ANCHOR_POWER.
     */
    public static final float CRYSTAL_POWER = 6.0f;
    public static final float ANCHOR_POWER = 5.0f;
    private static final int RING_SEGMENTS = 56;
    private static final int HORIZONTAL_SEGMENTS = 36;
    /**
     * Each table holds one more entry than segments, and the last entry repeats the angle of entry
     * 0 (2π). This lets loops read index i + 1 or run up to i == segments and close the circle
     * without wrapping.
     */
    private static final double[] COS_56 = new double[RING_SEGMENTS + 1];
    private static final double[] SIN_56 = new double[RING_SEGMENTS + 1];
    private static final double[] COS_36 = new double[HORIZONTAL_SEGMENTS + 1];
    private static final double[] SIN_36 = new double[HORIZONTAL_SEGMENTS + 1];
    /**
     * Block scans run at most this often, while crystal entities are collected on every tick.
     */
    private static final long UPDATE_INTERVAL_MS = 500L;
    private final BooleanSetting crystals = new BooleanSetting().withDisplayName("Кристаллы").withToggled(true);
    private final BooleanSetting beds = new BooleanSetting().withDisplayName("Кровати").withToggled(true);
    private final BooleanSetting anchors = new BooleanSetting().withDisplayName("Якоря").withToggled(true);
    private final BooleanGroupSetting targetGroup = new BooleanGroupSetting()
            .withDisplayName("За чем следить").setSettings(crystals, beds, anchors);
    /**
     * Reports itself enabled only while beds is toggled. When it is off, a bed counts only if
     * isBedOccupied returns true for it.
     */
    private final BooleanSetting bedsEverywhere = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.beds.isToggled();
        }
    }.withDisplayName("Кровати везде").withToggled(true);
    private final BooleanSetting lethalZone = new BooleanSetting().withDisplayName("Смертельная зона").withToggled(true);
    private final BooleanSetting dangerZone = new BooleanSetting().withDisplayName("Опасная зона").withToggled(true);
    private final BooleanSetting fullRadius = new BooleanSetting().withDisplayName("Полный радиус").withToggled(true);
    private final BooleanGroupSetting ringsGroup = new BooleanGroupSetting()
            .withDisplayName("Кольца").setSettings(lethalZone, dangerZone, fullRadius);
    /**
     * A percentage of effective health. The danger ring marks where the scaled damage equals this
     * fraction of it.
     */
    private final FloatSetting dangerZoneHealth = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.dangerZone.isToggled();
        }
    }.withDisplayName("Опасная зона, % здоровья").withValue(50f).withMin(5f).withMax(95f).withStep(5f);
    private final ColorSetting lethalColor = new ColorSetting().withDisplayName("Цвет смертельной").withColor(new Color(248, 81, 73));
    private final ColorSetting dangerColor = new ColorSetting().withDisplayName("Цвет опасной").withColor(new Color(255, 176, 64));
    private final ColorSetting fullRadiusColor = new ColorSetting().withDisplayName("Цвет полного радиуса").withColor(new Color(120, 190, 255));
    /**
     * Charges farther than this from the player are dropped, but the block scan itself is capped
     * at 12 blocks horizontally and 6 vertically.
     */
    private final FloatSetting searchRange = new FloatSetting().withDisplayName("Дальность поиска").withValue(24.0f).withMin(6.0f).withMax(64.0f).withStep(1.0f);
    private final FloatSetting lineThickness = new FloatSetting().withDisplayName("Толщина линии").withValue(1.4f).withMin(0.5f).withMax(4.0f).withStep(0.1f);
    private final BooleanSetting zoneFill = new BooleanSetting().withDisplayName("Заливка зоны").withToggled(true);
    private final FloatSetting fillOpacity = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.zoneFill.isToggled();
        }
    }.withDisplayName("Прозрачность заливки").withValue(22f).withMin(0f).withMax(100f).withStep(1f);
    private final BooleanSetting verticalRings = new BooleanSetting().withDisplayName("Вертикальные кольца").withToggled(false);
    private final BooleanSetting onlyInZone = new BooleanSetting().withDisplayName("Только когда вы в зоне").withToggled(false);
    private final BooleanSetting damageSign = new BooleanSetting().withDisplayName("Подпись с уроном").withToggled(true);
    private final FloatSetting signSize = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.damageSign.isToggled();
        }
    }.withDisplayName("Размер подписи").withValue(9.0f).withMin(5.0f).withMax(16.0f).withStep(0.5f);
    private final BooleanSetting signBackground = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.damageSign.isToggled();
        }
    }.withDisplayName("Подложка подписи").withToggled(true);
    private final BooleanSetting shrinkWithDistance = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return BlastRadiusModule.this.damageSign.isToggled();
        }
    }.withDisplayName("Уменьшать с расстоянием").withToggled(true);
    /**
     * Rebuilt from scratch by refreshCharges on every tick and read by onRenderContext.
     */
    private final List<Charge> charges = new ArrayList<>();
    /**
     * Result of the last block scan, appended to charges on ticks that skip scanning.
     */
    private final List<Charge> cachedCharges = new ArrayList<>();
    /**
     * Written by onRenderContext and read by onEvent. It is cleared at the start of each render
     * pass, so labels never outlive the frame that produced them.
     */
    private final List<Label> labels = new ArrayList<>();

    static {
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            double angle = i * 2.0 * Math.PI / RING_SEGMENTS;
            COS_56[i] = Math.cos(angle);
            SIN_56[i] = Math.sin(angle);
        }
        for (int i = 0; i <= HORIZONTAL_SEGMENTS; i++) {
            double angle = i * 2.0 * Math.PI / HORIZONTAL_SEGMENTS;
            COS_36[i] = Math.cos(angle);
            SIN_36[i] = Math.sin(angle);
        }
    }

    private long lastUpdate;

    public BlastRadiusModule() {
        super(new ModuleInfo("BlastRadius", ModuleCategory.RENDER,
                "Рисует зоны урона кристаллов, кроватей и якорей и показывает урон по вам."));
        addSettings(targetGroup, bedsEverywhere, ringsGroup, dangerZoneHealth,
                lethalColor, dangerColor, fullRadiusColor, searchRange, lineThickness,
                zoneFill, fillOpacity, verticalRings, onlyInZone,
                damageSign, signSize, signBackground, shrinkWithDistance);
    }

    @Override
    public void onDisable() {
        charges.clear();
        cachedCharges.clear();
        labels.clear();
        // Zeroing lastUpdate makes the first tick after re-enabling do a full block scan, because
        // now minus zero always exceeds the interval.
        lastUpdate = 0L;
    }

    @Override
    public void onTick(TickEvent event) {
        // Without a player or world both lists are emptied, so nothing from a previous world is
        // drawn; lastUpdate is left untouched.
        if (client.field_1724 == null || client.field_1687 == null) {
            charges.clear();
            cachedCharges.clear();
            return;
        }
        long now = System.currentTimeMillis();
        // lastUpdate moves only when a scan happens, so scans stay at least 500 ms apart however
        // fast ticks arrive.
        boolean refresh = now - lastUpdate >= UPDATE_INTERVAL_MS;
        if (refresh) lastUpdate = now;
        refreshCharges(refresh);
    }

    @Override
    public void onRenderContext(RenderContextEvent event) {
        labels.clear();
        if (charges.isEmpty() || client.field_1724 == null)
            return;

        class_4587 stack = event.getMatrixStack();
        class_243 cam = client.field_1773.method_19418().method_71156();
        class_243 player = client.field_1724.method_73189();
        stack.method_22903();
        // Translating by the negative camera position lets every shape below be given in absolute
        // world coordinates. The entry is copied after this step so it carries the translation,
        // and the pop after the loop must stay paired with this push.
        stack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4587.class_4665 entry = DebugShapeRenderer.getInstance().copyEntry(stack.method_23760());
        DebugShapeRenderer shapes = DebugShapeRenderer.getInstance();

        for (Charge charge : charges) {
            // Culls a charge when its whole blast box, grown by twice the power around the centre,
            // is not visible.
            class_238 box = new class_238(charge.centre, charge.centre).method_1014(charge.power * 2.0);
            if (!shapes.isBoxVisible(box)) continue;

            double distance = player.method_1022(charge.centre);
            // inZone uses the raw damage, which is positive exactly when the distance is under
            // twice the power. The label shows the difficulty-scaled value instead, which is 0 on
            // field_5801 even inside the zone.
            float damage = computeDamage(charge.power, distance);
            boolean inZone = damage > 0.0f;
            float scaled = scaleDamageByDifficulty(damage);
            if (onlyInZone.isToggled() && !inZone) continue;

            if (fullRadius.isToggled()) {
                drawCharge(entry, charge, charge.power * 2.0, fullRadiusColor.getColor().getRGB());
            }
            float health = getPlayerEffectiveHealth();
            if (dangerZone.isToggled()) {
                // Example: 20 effective health at 50% gives 10. On the default difficulty branch a
                // crystal's danger ring then sits about 9.82 blocks out, and its lethal ring for
                // 20 health about 7.94.
                float dangerHp = health * dangerZoneHealth.getValue() / 100.0f;
                // The scaled threshold is first turned back into raw damage, because
                // computeEdgeRadius works on raw damage.
                double radius = computeEdgeRadius(charge.power, scaleRadiusByDifficulty(dangerHp));
                // Radii of 0.05 or less are skipped. computeEdgeRadius returns 0 when the target
                // is at least the charge's peak damage, which includes the Float.MAX_VALUE target
                // produced on field_5801.
                if (radius > 0.05) {
                    drawCharge(entry, charge, radius, dangerColor.getColor().getRGB());
                }
            }
            if (lethalZone.isToggled()) {
                double radius = computeEdgeRadius(charge.power, scaleRadiusByDifficulty(health));
                if (radius > 0.05) {
                    drawCharge(entry, charge, radius, lethalColor.getColor().getRGB());
                }
            }
            if (damageSign.isToggled()) {
                // The label is anchored 0.9 above the charge centre so it floats over the block or
                // entity.
                class_243 labelPos = charge.centre.method_1031(0.0, 0.9, 0.0);
                labels.add(new Label(labelPos, inZone, scaled, (float) distance, health));
            }
        }
        stack.method_22909();
    }

    @Override
    public void onEvent(RenderEvent event) {
        // Uses the labels built in the most recent onRenderContext pass.
        if (labels.isEmpty() || !damageSign.isToggled()) return;

        Matrix4f matrix = MatrixUtil.poseMatrix(event.getGuiGraphics());
        BitmapFont font = FontHolder.font.get();
        float screenWidth = client.method_22683().method_4486();
        float screenHeight = client.method_22683().method_4502();
        float base = signSize.getValue();

        for (Label label : labels) {
            class_5611 screen = WorldProjection.project(
                    label.position.field_1352, label.position.field_1351, label.position.field_1350);
            // A point that cannot be projected comes back as null or with x set to
            // Float.MAX_VALUE; both are skipped.
            if (screen == null || screen.comp_5231() == Float.MAX_VALUE) continue;
            // Labels are kept up to 60 px outside the screen so that partly visible boxes still
            // draw at the edges.
            if (screen.comp_5231() < -60 || screen.comp_5232() < -60
                    || screen.comp_5231() > screenWidth + 60 || screen.comp_5232() > screenHeight + 60)
                continue;

            float size = base;
            if (shrinkWithDistance.isToggled()) {
                // The factor is 6 / distance clamped to 0.55..1. Example: at 12 blocks, 0.5 is
                // clamped to 0.55, so a size of 9 becomes 4.95; at 4 blocks or closer the size
                // stays 9.
                size *= (float) Math.max(0.55, Math.min(1.0, 6.0 / Math.max(1.0, label.distance)));
            }
            float line2Size = size * 0.72f;
            boolean outside = !label.inside;
            // Lethal compares the difficulty-scaled damage with the health captured at render
            // time, so 20 damage against 20 health counts as lethal.
            boolean lethal = !outside && label.damage >= label.health;

            Color color = outside ? fullRadiusColor.getColor()
                    : (lethal ? lethalColor.getColor() : dangerColor.getColor());
            // Math.round rounds half up, so 32.5 damage shows as "-33 HP".
            String topLine = outside ? Lang.translate("вне зоны")
                    : "-" + Long.toString(Math.round((double) label.damage)) + " HP";
            String bottomLine;
            if (outside) {
                bottomLine = formatDistance(label.distance) + " м";
            } else if (lethal) {
                bottomLine = Lang.translate("убьёт") + " · " + formatDistance(label.distance) + " м";
            } else {
                // Example: 20 health minus 12.4 damage shows 8 HP remaining.
                bottomLine = Lang.translate("останется") + " "
                        + Long.toString(Math.round((double) (label.health - label.damage)))
                        + " HP · " + formatDistance(label.distance) + " м";
            }

            float topWidth = font.getWidth(topLine, size);
            float bottomWidth = font.getWidth(bottomLine, line2Size);
            float padX = 4.0f;
            float padY = 4.0f;
            // Example: size 9 gives a second line of 6.48, so the box is 9 + 6.48 + 8 = 23.48 px
            // tall and 8 px wider than the wider line.
            float boxWidth = Math.max(topWidth, bottomWidth) + padX * 2.0f;
            float boxHeight = size + line2Size + padY * 2.0f;
            // The box is centred on the projected point, and each text line is centred separately
            // on the same x.
            float boxX = screen.comp_5231() - boxWidth / 2.0f;
            float boxY = screen.comp_5232() - boxHeight / 2.0f;

            // The accent strip is drawn inside the bottom 1 px of the box, in the label's zone
            // colour at alpha 190.
            if (signBackground.isToggled()) {
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(boxWidth, boxHeight))
                        .setShape(new CornerRadius(3.5f))
                        .setScale(1.0f)
                        .setColor(new Palette(new Color(10, 12, 18, 170)))
                        .build().draw(matrix, boxX, boxY);

                // Акцентная полоса внизу подложки.
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(boxWidth, 1.0f))
                        .setShape(new CornerRadius(0.5f))
                        .setScale(1.0f)
                        .setColor(new Palette(ColorUtils.withAlpha(color.getRGB(), 190)))
                        .build().draw(matrix, boxX, boxY + boxHeight - 1.0f);
            }

            WidgetFactory.createSlider()
                    .setIcon(font)
                    .setText(topLine)
                    .setColor(color)
                    .setWidth(size)
                    .setPadding(0.05f)
                    .setOutline(new Color(0, 0, 0, 200), 0.32f)
                    .build()
                    .draw(matrix, screen.comp_5231() - topWidth / 2.0f, boxY + padY);

            // The second line starts one top-line height below the first, both inside the top
            // padding.
            WidgetFactory.createSlider()
                    .setIcon(font)
                    .setText(bottomLine)
                    .setColor(new Color(214, 220, 232))
                    .setWidth(line2Size)
                    .setPadding(0.05f)
                    .setOutline(new Color(0, 0, 0, 200), 0.32f)
                    .build()
                    .draw(matrix, screen.comp_5231() - bottomWidth / 2.0f, boxY + padY + size);
        }
    }

    /**
     * Crystals are re-collected on every call. Beds and anchors come from a fresh block scan only
     * when refresh is true; otherwise the previous scan is replayed from cachedCharges.
     */
    private void refreshCharges(boolean refresh) {
        charges.clear();
        double range = searchRange.getValue();
        class_243 player = client.field_1724.method_73189();
        if (crystals.isToggled()) {
            for (class_1297 entity : EntityTracker.getEntities()) {
                if (entity instanceof class_1511) {
                    if (entity.method_73189().method_1022(player) <= range) {
                        charges.add(new Charge(entity.method_73189(), CRYSTAL_POWER));
                    }
                }
            }
        }
        if (beds.isToggled() || anchors.isToggled()) {
            if (!refresh) {
                charges.addAll(cachedCharges);
            } else {
                cachedCharges.clear();
                // With the default range of 24 the scan covers 25 × 13 × 25 = 8125 positions
                // centred on the player's block.
                int radius = (int) Math.min(12.0, range);
                int yRadius = Math.min(6, radius);
                class_2338 base = class_2338.method_49637(player.field_1352, player.field_1351, player.field_1350);
                Set<Long> seenBeds = new HashSet<>();
                for (class_2338 pos : class_2338.method_10097(
                        base.method_10069(-radius, -yRadius, -radius),
                        base.method_10069(radius, yRadius, radius))) {
                    class_2680 state = client.field_1687.method_8320(pos);
                    class_2248 block = state.method_26204();
                    boolean bedHit = beds.isToggled() && block instanceof class_2244
                            && (bedsEverywhere.isToggled() || isBedOccupied(pos));
                    boolean anchorHit = anchors.isToggled() && block instanceof class_4969
                            && isAnchorSafe(pos);
                    if (!bedHit && !anchorHit) continue;

                    class_243 center = pos.method_46558();
                    if (bedHit) {
                        // Both halves of a bed map to one position so each bed is counted once.
                        class_2338 facing = state.method_11654(class_2244.field_9967) == class_2742.field_12560
                                ? pos : pos.method_10093(state.method_11654(class_2244.field_11177));
                        if (!(client.field_1687.method_8320(facing).method_26204() instanceof class_2244)) continue;

                        // Positions are packed into a long. Set.add returns false on a repeat, so
                        // the second half of a bed is skipped.
                        if (!seenBeds.add(facing.method_10063())) continue;

                        center = facing.method_46558();
                    }
                    // The range check uses the centre of the shared bed position, so both halves
                    // are judged by the same point.
                    if (center.method_1022(player) > range) continue;

                    cachedCharges.add(new Charge(center, ANCHOR_POWER));
                }
                charges.addAll(cachedCharges);
            }
        } else {
            // With both block sources off the cache is emptied, so re-enabling shows no block
            // charges until the next scan.
            cachedCharges.clear();
        }
    }

    /**
     * Draws the optional fill first, then a horizontal outline fading from alpha 220 to 90. When
     * vertical rings are on, it also draws two upright rings at alpha 90 and 0.8 times the line
     * width.
     */
    private void drawCharge(class_4587.class_4665 entry, Charge charge, double radius, int baseColor) {
        int hi = ColorUtils.withAlpha(baseColor, 220);
        int low = ColorUtils.withAlpha(baseColor, 90);
        float width = lineThickness.getValue();
        if (zoneFill.isToggled()) {
            drawHorizontalRing(entry, charge.centre, radius, baseColor);
        }
        drawRing(entry, charge.centre, radius, hi, low, width, Plane.HORIZONTAL);
        if (verticalRings.isToggled()) {
            drawRing(entry, charge.centre, radius, low, low, width * 0.8f, Plane.XY);
            drawRing(entry, charge.centre, radius, low, low, width * 0.8f, Plane.ZY);
        }
    }

    private void drawHorizontalRing(class_4587.class_4665 entry, class_243 centre, double radius, int baseColor) {
        // Example: the default opacity of 22% gives round(56.1) = 56 alpha, while 0% returns
        // before drawing anything.
        int alpha = Math.round(255f * fillOpacity.getValue() / 100f);
        if (alpha <= 0) return;
        int fill = ColorUtils.withAlpha(baseColor, alpha);

        class_243 previous = centre.method_1031(COS_36[0] * radius, 0.0, SIN_36[0] * radius);
        for (int i = 0; i < HORIZONTAL_SEGMENTS; i++) {
            class_243 next = centre.method_1031(
                    COS_36[i + 1] * radius, 0.0, SIN_36[i + 1] * radius);
            // Each quad repeats the centre as its fourth vertex, so the 36 quads form a triangle
            // fan covering the disc.
            DebugShapeRenderer.getInstance().addQuad(entry,
                    centre, previous, next, centre, fill, true);
            previous = next;
        }
    }

    private void drawRing(class_4587.class_4665 entry, class_243 centre, double radius,
                          int from, int to, float width, Plane plane) {
        class_243 previous = null;
        // Runs over 57 points, giving 56 segments; the last point coincides with the first and
        // closes the ring.
        for (int i = 0; i <= RING_SEGMENTS; i++) {
            double cos = COS_56[i] * radius;
            double sin = SIN_56[i] * radius;

            class_243 point = switch (plane) {
                case XY -> centre.method_1031(cos, sin, 0.0);
                case ZY -> centre.method_1031(0.0, sin, cos);
                default -> centre.method_1031(cos, 0.0, sin);
            };

            if (previous != null) {
                // Each segment fades from the from colour to the to colour, so a gradient repeats
                // along every segment rather than around the whole ring.
                DebugShapeRenderer.getInstance().addLine(entry, previous, point, from, to, width, true);
            }
            previous = point;
        }
    }

    public static boolean isBedOccupied(class_2338 pos) {
        try {
            // A null result or any Throwable counts as occupied, so the bed is included. Otherwise
            // the result is decided by comp_5138.
            class_12195 value = client.field_1687.method_75728()
                    .method_75697(class_12206.field_63756, pos);
            return value == null || value.comp_5138();
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static boolean isAnchorSafe(class_2338 pos) {
        try {
            // A null result or any Throwable counts as safe, so the anchor is included. A non-null
            // true value excludes it.
            Boolean value = client.field_1687.method_75728()
                    .method_75697(class_12206.field_63757, pos);
            return value == null || !value;
        } catch (Throwable ignored) {
            return true;
        }
    }

    public static float computeDamage(float power, double distance) {
        double maxDistance = power * 2.0;
        if (distance >= maxDistance) return 0.0f;
        // Exposure falls linearly from 1 at the centre to 0 at twice the power. Example with power
        // 6: distance 6 gives exposure 0.5, direct 0.375, damage 0.375 × 7 × 12 + 1 = 32.5. The
        // centre gives 85, and 12 or more gives 0.
        double exposure = 1.0 - distance / maxDistance;
        double direct = (exposure * exposure + exposure) / 2.0;
        return (float) (direct * 7.0 * maxDistance + 1.0);
    }

    /**
     * Радиус, на котором урон от заряда равен {@code targetDamage}. Возвращает
     * {@code 0}, если зона не достигает такого урона.
     */
    public static double computeEdgeRadius(float power, float targetDamage) {
        double maxDistance = power * 2.0;
        // Solves damage = (e² + e) / 2 × 7 × maxDistance + 1 for e with the quadratic formula.
        // Example with power 6 and a target of 32.5: inner = 1 + 8 × 31.5 / 84 = 4, so e = 0.5 and
        // the radius is 6.
        double inner = 1.0 + 8.0 * (targetDamage - 1.0) / (7.0 * maxDistance);
        // A target of 1 or less, which includes negative targets, makes exposure at most 0. Damage
        // stays above 1 everywhere in range, so the full reach is returned.
        if (inner <= 0.0) return maxDistance;

        double exposure = (-1.0 + Math.sqrt(inner)) / 2.0;
        if (exposure <= 0.0) return maxDistance;
        // A target at or above the peak damage (85 for power 6) is never reached, so 0 is
        // returned.
        if (exposure >= 1.0) return 0.0;
        return maxDistance * (1.0 - exposure);
    }

    private static float getPlayerEffectiveHealth() {
        if (client.field_1724 == null) return 20.0f;
        // Returns the sum of the two player values, with a floor of 1 so that ratios and
        // thresholds never work from zero. Without a player it returns 20.
        return Math.max(1.0f, client.field_1724.method_6032() + client.field_1724.method_6067());
    }

    private static float scaleDamageByDifficulty(float damage) {
        // With no world the field_5802 branch applies, which falls through to the unscaled
        // default.
        class_1267 diff = client.field_1687 == null
                ? class_1267.field_5802 : client.field_1687.method_8407();
        return switch (diff) {
            case field_5801 -> 0.0f;
            // Example: 10 damage becomes min(6, 10) = 6, while 1.5 stays 1.5 because half plus one
            // would exceed it.
            case field_5805 -> Math.min(damage / 2.0f + 1.0f, damage);
            // Example: 10 damage becomes 15.
            case field_5807 -> damage * 3.0f / 2.0f;
            default -> damage;
        };
    }

    private static float scaleRadiusByDifficulty(float damage) {
        class_1267 diff = client.field_1687 == null
                ? class_1267.field_5802 : client.field_1687.method_8407();
        return switch (diff) {
            case field_5801 -> Float.MAX_VALUE;
            // Inverts the branch above: a target of 6 needs raw (6 − 1) × 2 = 10, and targets up
            // to 2 map to themselves.
            case field_5805 -> damage <= 2.0f ? damage : (damage - 1.0f) * 2.0f;
            // Example: 15 scaled damage needs raw 10.
            case field_5807 -> damage * 2.0f / 3.0f;
            default -> damage;
        };
    }

    private static String formatDistance(float distance) {
        // Rounds to tenths with integer arithmetic. Example: 3.46 becomes 35 tenths and prints as
        // "3.5"; 12.0 prints as "12.0".
        long tenths = Math.round(distance * 10.0);
        return (tenths / 10) + "." + (tenths % 10);
    }

    private enum Plane { HORIZONTAL, XY, ZY }

    private record Charge(class_243 centre, float power) {}

    /**
     * damage holds the difficulty-scaled value and health the effective health at the time the
     * label was built; both feed onEvent's lethal test.
     */
    private record Label(class_243 position, boolean inside, float damage, float distance, float health) {}
}
