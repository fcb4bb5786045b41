/*
 * Predicts and draws the flight paths of projectiles in the world. Each onRender pass clears the
 * caption list and walks every loaded entity whose kind is enabled and within range, then
 * optionally adds a throw from the player's own hand. drawPrediction steps a per-kind
 * gravity-and-drag simulation into the shared pathPoints list and ray-tests each step against
 * blocks. It then tests the path against nearby living entities, draws the trail as tinted, fading
 * segments and marks the hit point. Hit captions are queued in landings, and onEvent draws
 * whatever the latest onRender left there.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1680;
import net.minecraft.class_1681;
import net.minecraft.class_1683;
import net.minecraft.class_1684;
import net.minecraft.class_1685;
import net.minecraft.class_1686;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1823;
import net.minecraft.class_1835;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4537;
import net.minecraft.class_4587;
import net.minecraft.class_5611;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

public final class ProjectilePrediction extends ToggleModule implements ChangeListener, HudRenderListener, ClientAccess {

    /**
     * Draws one caption per queued landing: the kind's label, the seconds to impact with one
     * decimal, and a unit suffix, centred on the projected point and raised 10 units above it.
     */
    @Override
    public final void onEvent(RenderEvent e) {
        if (this.landings.isEmpty()) {
            return;
        }
        Matrix4f mat = MatrixUtil.poseMatrix(e.getGuiGraphics());
        for (Landing lb : this.landings) {
            String txt = lb.kind.label + ": " + formatOneDecimal(lb.seconds) + "с";
            // The width is measured at the same size 5.4 that the slider is built with, so
            // subtracting half of it centres the text on the point.
            float w = FontHolder.instance.get().getWidth(txt, 5.4F);
            WidgetFactory.createSlider()
                    .setIcon(FontHolder.instance.get())
                    .setText(txt)
                    .setColor(Color.WHITE)
                    .setWidth(5.4F)
                    .setHeight(0.05F)
                    .shadow()
                    .build()
                    .draw(mat, lb.screen.comp_5231() - w / 2.0F, lb.screen.comp_5232() - 10.0F);
        }
    }

    /**
     * The screen point is projected when the landing is queued, so captions follow the camera
     * state of the render pass that produced them.
     */
    private record Landing(class_5611 screen, float seconds, ProjectileKind kind) {
    }

    /**
     * Rounds to tenths with Math.round and splits the result with long division, so the output
     * always uses a dot whatever the locale; 1.25 becomes 12.5, rounds to 13 and gives "1.3".
     */
    private static String formatOneDecimal(float value) {
        long tenths = Math.round(value * 10.0);
        boolean neg = tenths < 0L;
        // The sign is handled apart because % on a negative long gives a negative remainder: -13
        // would print as "-1.-3". Since -0.04 rounds to 0 tenths, it prints "0.0" with no sign.
        if (neg) {
            tenths = -tenths;
        }
        long i = tenths / 10L;
        long d = tenths % 10L;
        String s = i + "." + d;
        return neg ? "-" + s : s;
    }

    /**
     * Uses the theme's primary colour when the theme toggle is on; otherwise uses the custom
     * colour, falling back to (0, 190, 255) when the setting holds no colour.
     */
    private Color getThemeColor() {
        if (this.themeColorSetting.isToggled()) {
            return Client.instance.getThemeManager().getTheme().getPrimaryColor();
        }
        Color custom = this.customColorSetting.getColor();
        return custom == null ? new Color(0, 190, 255) : custom;
    }

    /**
     * t is progress along the drawn part of the trail, from 0 at its start to 1 at its end. The
     * base colour is returned unchanged when the gradient is off or has no colour.
     */
    private int tintColor(int baseArgb, float t) {
        if (!this.gradientSetting.isToggled()) {
            return baseArgb;
        }
        Color grad = this.gradientColorSetting.getColor();
        if (grad == null) {
            return baseArgb;
        }
        return ColorUtils.lerpArgbClamped(baseArgb, grad.getRGB(), t);
    }

    /**
     * Keeps full opacity up to the fade start, then falls linearly to 0 at t = 1; with start 0.65
     * and t 0.825 the factor is 1 - 0.175 / 0.35 = 0.5.
     */
    private float getFadeFactor(float t) {
        if (!this.fadeSetting.isToggled()) {
            return 1.0F;
        }
        float start = this.fadeStartSetting.getValue();
        if (t <= start) {
            return 1.0F;
        }
        // The setting's range of 0.1 to 0.95 keeps the divisor at 0.05 or more.
        float a = 1.0F - (t - start) / (1.0F - start);
        // Clamped so that any t above 1 cannot give a negative alpha.
        return Math.max(0.0F, a);
    }

    private static final int CIRCLE_SEGMENTS = 48;

    /**
     * One entry more than CIRCLE_SEGMENTS, so the last angle equals 2π and the ring drawn in
     * drawLanding closes on its first point.
     */
    private static final double[] COS_TABLE = new double[CIRCLE_SEGMENTS + 1];
    private static final double[] SIN_TABLE = new double[CIRCLE_SEGMENTS + 1];

    /**
     * Captions for the HUD pass. onRender clears this list every frame and drawLanding caps it at
     * MAX_LANDINGS.
     */
    private final List<Landing> landings = new ArrayList<>();
    /**
     * Scratch list reused by every drawPrediction call. getEntitiesAlongPath reads it, so it must
     * be filled before that call.
     */
    private final List<class_243> pathPoints = new ArrayList<>();

    /**
     * Draws the hit ring of 48 line segments at radius landingSize times pulse, then queues a
     * caption; the two parts have separate toggles.
     */
    private void drawLanding(class_4587.class_4665 entry, class_243 hitPos, ProjectileKind kind, int baseColor, boolean entityHit, float timeToHit) {
        if (this.landingSetting.isToggled()) {
            Color pick = this.landingColorSetting.getColor();
            // Entity hits use the hit colour when it is set. Block hits keep the colour the caller
            // passed, which is the trail's end tint.
            int color = entityHit && pick != null ? pick.getRGB() : baseColor;
            int fillColor = ColorUtils.withAlpha(color, 230);
            float pulse = 1.0F;
            if (this.pulseSetting.isToggled()) {
                // The pulse swings between 0.82 and 1.18. At speed 1 the sine advances 0.006 rad
                // per millisecond, giving a period of about 1047 ms.
                pulse = 1.0F + 0.18F * (float) Math.sin(System.currentTimeMillis() * 0.006 * this.pulseSpeedSetting.getValue());
            }
            // With size 0.35 at the peak of the pulse, the radius is 0.35 × 1.18 ≈ 0.413.
            double r = this.landingSizeSetting.getValue() * pulse;
            class_243 prev = null;
            // Circle outline slightly above the hit point
            for (int s = 0; s <= CIRCLE_SEGMENTS; s++) {
                class_243 cur = hitPos.method_1031(COS_TABLE[s] * r, 0.01, SIN_TABLE[s] * r);
                if (prev != null) {
                    DebugShapeRenderer.getInstance().addLine(entry, prev, cur, fillColor, fillColor, 2.0F, true);
                }
                prev = cur;
            }
        }

        // Caption: only when enabled and limit not exceeded
        if (this.landingLabelSetting.isToggled() && this.landings.size() < MAX_LANDINGS) {
            this.landings.add(new Landing(WorldProjection.project(hitPos.field_1352, hitPos.field_1351, hitPos.field_1350), timeToHit, kind));
        }
    }

    /**
     * A bow in active use gives its pull value, computed from player.method_6048(), times 3. A
     * crossbow always gives 3.15, and every other item gives the kind's own power.
     */
    private double getThrowPower(class_746 player, class_1792 item, ProjectileKind kind) {
        if (item instanceof class_1753) {
            if (player.method_6115() && player.method_6030().method_7909() == item) {
                // A pull of 0 gives power 0, and drawOwnThrow then draws nothing.
                float pull = class_1753.method_7722(player.method_6048());
                return pull * 3.0F;
            }
            return 3.0;
        } else if (item instanceof class_1764) {
            return 3.15;
        } else {
            return kind.power;
        }
    }

    /**
     * Several settings override isEnabled so that they apply only while a parent toggle is on; for
     * example, the custom colour applies only while the theme colour is off.
     */
    public ProjectilePrediction() {
        super(new ModuleInfo("Prediction", ModuleCategory.RENDER, "Показывает предполагаемую траекторию снарядов: жемчуг, стрелы, зелья."));
        this.themeColorSetting = new Toggle().withDisplayName("Цвет темы").withToggled(true);
        this.customColorSetting = new ColorSetting() {
            @Override
            public final boolean isEnabled() {
                return !ProjectilePrediction.this.themeColorSetting.isToggled();
            }
        }.withDisplayName("Свой цвет").withColor(new Color(0, 190, 255));
        this.arrowSetting = new Toggle().withDisplayName("Стрелы").withToggled(true);
        this.tridentSetting = new Toggle().withDisplayName("Трезубцы").withToggled(true);
        this.pearlSetting = new Toggle().withDisplayName("Жемчуг").withToggled(true);
        this.potionSetting = new Toggle().withDisplayName("Зелья").withToggled(true);
        this.xpBottleSetting = new Toggle().withDisplayName("Бутылки опыта").withToggled(true);
        this.snowballSetting = new Toggle().withDisplayName("Снежки").withToggled(false);
        this.eggSetting = new Toggle().withDisplayName("Яйца").withToggled(false);
        // Group of the seven per-kind toggles that isKindEnabled reads; snowballs and eggs start
        // disabled.
        this.targetSetting = new BooleanGroupSetting().withDisplayName("За чем следить").setSettings(this.arrowSetting, this.tridentSetting, this.pearlSetting, this.potionSetting, this.xpBottleSetting, this.snowballSetting, this.eggSetting);
        this.throwFromHandSetting = new Toggle().withDisplayName("Бросок из рук").withToggled(true);
        this.landingLabelSetting = new Toggle().withDisplayName("Подписи у метки").withToggled(true);
        this.lineWidthSetting = new FloatSetting().withDisplayName("Толщина линии").withValue(LINE_BASE_WIDTH).withMin(1.0F).withMax(6.0F).withStep(0.25F);
        this.gradientSetting = new Toggle().withDisplayName("Градиент").withToggled(true);
        this.gradientColorSetting = new ColorSetting() {
            @Override
            public final boolean isEnabled() {
                return ProjectilePrediction.this.gradientSetting.isToggled();
            }
        }.withDisplayName("Цвет градиента").withColor(new Color(80, 180, 255));
        this.fadeSetting = new Toggle().withDisplayName("Затухание").withToggled(true);
        this.fadeStartSetting = new FloatSetting() {
            @Override
            public final boolean isEnabled() {
                return ProjectilePrediction.this.fadeSetting.isToggled();
            }
        }.withDisplayName("Начало затухания").withValue(0.65F).withMin(0.1F).withMax(0.95F).withStep(0.05F);
        this.landingSetting = new Toggle().withDisplayName("Метка попадания").withToggled(true);
        this.landingSizeSetting = new FloatSetting() {
            @Override
            public final boolean isEnabled() {
                return ProjectilePrediction.this.landingSetting.isToggled();
            }
        }.withDisplayName("Размер метки").withValue(0.35F).withMin(0.1F).withMax(1.2F).withStep(0.05F);
        this.pulseSetting = new Toggle() {
            @Override
            public final boolean isEnabled() {
                return ProjectilePrediction.this.landingSetting.isToggled();
            }
        }.withDisplayName("Пульсация").withToggled(true);
        this.pulseSpeedSetting = new FloatSetting() {
            @Override
            public final boolean isEnabled() {
                // Pulse speed depends on both the landing marker and the pulse toggle.
                return ProjectilePrediction.this.landingSetting.isToggled() && ProjectilePrediction.this.pulseSetting.isToggled();
            }
        }.withDisplayName("Скорость пульсации").withValue(1.0F).withMin(0.2F).withMax(3.0F).withStep(0.1F);
        this.landingColorSetting = new ColorSetting() {
            @Override
            public final boolean isEnabled() {
                return ProjectilePrediction.this.landingSetting.isToggled();
            }
        }.withDisplayName("Цвет попадания").withColor(new Color(255, 85, 110));
        this.addSettings(this.targetSetting, this.throwFromHandSetting, this.landingLabelSetting, this.lineWidthSetting, this.themeColorSetting,
                this.customColorSetting, this.gradientSetting, this.gradientColorSetting,
                this.fadeSetting, this.fadeStartSetting, this.landingSetting, this.landingSizeSetting, this.pulseSetting, this.pulseSpeedSetting,
                this.landingColorSetting);
    }

    /**
     * Returns null for a null stack, a null item or any unmatched item. Bows and crossbows both
     * map to ARROW. The two exact-item checks run before the instanceof chain.
     */
    private ProjectileKind getKindFromStack(class_1799 stack) {
        if (stack == null) {
            return null;
        }
        class_1792 item = stack.method_7909();
        if (item == null) {
            return null;
        } else if (item == class_1802.field_8634) {
            return ProjectileKind.PEARL;
        } else if (item == class_1802.field_8287) {
            return ProjectileKind.XP_BOTTLE;
        } else if (item instanceof class_1823) {
            return ProjectileKind.SNOWBALL;
        } else if (item instanceof class_1771) {
            return ProjectileKind.EGG;
        } else if (item instanceof class_4537) {
            return ProjectileKind.POTION;
        } else if (item instanceof class_1835) {
            return ProjectileKind.TRIDENT;
        } else {
            return item instanceof class_1753 || item instanceof class_1764 ? ProjectileKind.ARROW : null;
        }
    }

    /**
     * Draws the player's own throw. The offhand is consulted only when the main-hand item has no
     * kind, so a disabled kind in the main hand also hides an offhand projectile.
     */
    private void drawOwnThrow(class_4587.class_4665 entry, class_746 player, int baseColor, int maxSegments, float tickDelta) {
        class_1799 stack = player.method_6047();
        ProjectileKind kind = this.getKindFromStack(stack);
        // main records whether the kind came from the main hand; it picks the required hand below
        // and the side of the hand offset.
        boolean main = kind != null;
        if (kind == null) {
            stack = player.method_6079();
            kind = this.getKindFromStack(stack);
        }
        if (kind != null && this.isKindEnabled(kind)) {
            class_1792 item = stack.method_7909();
            // A crossbow stack draws nothing unless class_1764.method_7781 accepts it.
            if (item instanceof class_1764 && !class_1764.method_7781(stack)) {
                return;
            }
            // Bows and tridents draw only while the player is using the hand that holds them.
            if (item instanceof class_1753 || item instanceof class_1835) {
                class_1268 need = main ? class_1268.field_5808 : class_1268.field_5810;
                if (!player.method_6115() || player.method_6058() != need) {
                    return;
                }
            }
            double power = this.getThrowPower(player, item, kind);
            if (power <= 0.0) {
                return;
            }
            // Start slightly below eye level
            class_243 eyeReal = player.method_30950(tickDelta);
            // Uses the position interpolated for tickDelta, so the start point matches this frame
            // rather than the last tick.
            class_243 start = new class_243(eyeReal.field_1352, eyeReal.field_1351 + (double) player.method_5751() - 0.1, eyeReal.field_1350);
            // throwOffset, -20 for potions and experience bottles, tilts only the vertical aim
            // term.
            class_243 velocity = getLaunchVelocity(player, kind.throwOffset, power);
            class_243 handOffset = this.getHandOffset(player, main);
            // iconStart is null here, so the trail begins at start shifted by the full hand
            // offset.
            this.drawPrediction(entry, player, start, velocity, kind, baseColor, maxSegments, handOffset, null);
        }
    }

    /**
     * Returns null unless the check on client.field_1690 passes, and null turns off the hand
     * offset in predictTargetPosition. Otherwise it gives 0.32 sideways toward the holding arm,
     * minus 0.22 of the camera vector cv.
     */
    private class_243 getHandOffset(class_746 player, boolean main) {
        if (client.field_1690 != null && client.field_1690.method_31044().method_31034()) {
            class_1306 hand = main ? player.method_6068() : player.method_6068().method_5928();
            float side = hand == class_1306.field_6183 ? 1.0F : -1.0F;
            class_4184 cam = client.field_1773.method_19418();
            double yaw = Math.toRadians(cam.method_19330());
            // The side vector comes from the camera yaw; at yaw 0 it is (-1, 0, 0) before side
            // flips it.
            double rightX = -Math.cos(yaw);
            double rightZ = -Math.sin(yaw);
            Vector3fc cv = cam.method_19336();
            return new class_243(rightX * 0.32 * (double) side - cv.x() * 0.22, -cv.y() * 0.22, rightZ * 0.32 * (double) side - cv.z() * 0.22);
        } else {
            return null;
        }
    }

    /**
     * Builds the bounding box of all path points, grows it by 1 on each side and queries
     * class_1309 entities for which method_5805 holds, excluding the shooter.
     */
    private List<class_1297> getEntitiesAlongPath(class_1297 shooter) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // pathPoints always holds the start point when this runs, so the box is never left at the
        // inverted initial extremes.
        for (int i = 0; i < this.pathPoints.size(); i++) {
            class_243 p = this.pathPoints.get(i);
            minX = Math.min(minX, p.field_1352);
            minY = Math.min(minY, p.field_1351);
            minZ = Math.min(minZ, p.field_1350);
            maxX = Math.max(maxX, p.field_1352);
            maxY = Math.max(maxY, p.field_1351);
            maxZ = Math.max(maxZ, p.field_1350);
        }
        class_238 box = new class_238(minX, minY, minZ, maxX, maxY, maxZ).method_1014(1.0);
        return client.field_1687.method_8333(shooter, box, e -> e instanceof class_1309 && e.method_5805());
    }

    /**
     * Tests run in order and the first match wins, so the class_1685 test takes precedence over
     * class_1665 for any entity that is both.
     */
    private ProjectileKind getKindFromEntity(class_1297 entity) {
        if (entity instanceof class_1685) {
            return ProjectileKind.TRIDENT;
        } else if (entity instanceof class_1686) {
            return ProjectileKind.POTION;
        } else if (entity instanceof class_1683) {
            return ProjectileKind.XP_BOTTLE;
        } else if (entity instanceof class_1665) {
            return ProjectileKind.ARROW;
        } else if (entity instanceof class_1684) {
            return ProjectileKind.PEARL;
        } else if (entity instanceof class_1680) {
            return ProjectileKind.SNOWBALL;
        } else {
            return entity instanceof class_1681 ? ProjectileKind.EGG : null;
        }
    }

    /**
     * The switch expression must cover every enum constant, so adding a kind fails to compile
     * until a case is added here.
     */
    private boolean isKindEnabled(ProjectileKind kind) {
        return switch (kind) {
            case PEARL ->
                this.pearlSetting.isToggled();
            case ARROW ->
                this.arrowSetting.isToggled();
            case TRIDENT ->
                this.tridentSetting.isToggled();
            case SNOWBALL ->
                this.snowballSetting.isToggled();
            case EGG ->
                this.eggSetting.isToggled();
            case POTION ->
                this.potionSetting.isToggled();
            case XP_BOTTLE ->
                this.xpBottleSetting.isToggled();
        };
    }

    /**
     * Simulates up to maxSegments steps from start; each step counts as 1/20 s when timing the
     * hit. The trail is drawn up to the first entity or block hit, and only a hit draws a marker.
     */
    private void drawPrediction(class_4587.class_4665 entry, class_1297 shooter, class_243 start, class_243 initialVelocity, ProjectileKind kind, int baseColor, int maxSegments, class_243 handOffset, class_243 iconStart) {
        // Resets the shared list, because the entity test and the drawing loop below both read it.
        this.pathPoints.clear();
        this.pathPoints.add(start);
        class_243 pos = start;
        class_243 vel = initialVelocity;
        class_243 blockHitPos = null;
        class_3726 ctx = class_3726.method_16195(shooter);
        class_2338.class_2339 bp = new class_2338.class_2339();
        // Only kinds without the gravity flag carry the submerged state across steps; kinds with
        // the flag look up the fluid again at the start of every step.
        boolean submerged = !kind.hasGravity && client.field_1687.method_8316(bp.method_10102(pos.field_1352, pos.field_1351, pos.field_1350)).method_15767(class_3486.field_15517);
        for (int i = 0; i < maxSegments; i++) {
            class_243 step;
            if (kind.hasGravity) {
                boolean nowInWater = client.field_1687.method_8316(bp.method_10102(pos.field_1352, pos.field_1351, pos.field_1350)).method_15767(class_3486.field_15517);
                double drag = nowInWater ? kind.waterDrag : kind.airDrag;
                // Gravity is subtracted before drag scales all three components, and the step then
                // uses the new velocity. A pearl at rest vertically moves (0 - 0.03) × 0.99 =
                // -0.0297.
                vel = new class_243(vel.field_1352 * drag, (vel.field_1351 - kind.gravity) * drag, vel.field_1350 * drag);
                step = vel;
            } else {
                // This step moves with the velocity before water drag is applied
                step = vel;
                if (submerged) {
                    // For these kinds, waterDrag acts on the velocity of the next step, not the
                    // current one.
                    vel = vel.method_1021(kind.waterDrag);
                }
            }
            class_243 next = pos.method_1019(step);
            // Ray-tests the step from pos to next. On a block hit, the exact hit point replaces
            // next as the final path point and the loop ends.
            class_3965 hit = client.field_1687.method_17742(new class_3959(pos, next, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, ctx));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                blockHitPos = hit.method_17784();
                this.pathPoints.add(blockHitPos);
                break;
            }
            this.pathPoints.add(next);
            pos = next;
            // Kinds without the gravity flag still lose kind.gravity each step. The flag only
            // chooses this order, where the move uses the velocity before drag and gravity. Air
            // drag is skipped while submerged.
            if (!kind.hasGravity) {
                submerged = client.field_1687.method_8316(bp.method_10102(pos.field_1352, pos.field_1351, pos.field_1350)).method_15767(class_3486.field_15517);
                vel = submerged ? vel : vel.method_1021(kind.airDrag);
                vel = vel.method_1031(0.0, -kind.gravity, 0.0);
            }
            // Ends the loop once the path is more than 8 below client.field_1687.method_31607(),
            // so a path that keeps falling stops before maxSegments.
            if (pos.field_1351 < client.field_1687.method_31607() - 8) {
                break;
            }
        }
        // The first entity intersection along the path takes precedence over the block hit
        int ground = this.pathPoints.size() - 1;
        class_243 groundHitPos = null;
        int entityHitIndex = -1;
        boolean hitEntity = false;
        List<class_1297> candidates = this.getEntitiesAlongPath(shooter);
        if (!candidates.isEmpty()) {
            class_238[] boxes = new class_238[candidates.size()];
            for (int b = 0; b < boxes.length; b++) {
                // Each candidate box is grown by 0.3, so a path passing just beside an entity
                // still counts as a hit.
                boxes[b] = candidates.get(b).method_5829().method_1014(0.3);
            }
            // The first segment from the start that meets any box wins; within it, findClosestHit
            // picks the intersection nearest the segment's start.
            for (int j = 0; j < ground; j++) {
                class_243 hit = this.findClosestHit(boxes, this.pathPoints.get(j), this.pathPoints.get(j + 1));
                if (hit != null) {
                    groundHitPos = hit;
                    entityHitIndex = j;
                    hitEntity = true;
                    break;
                }
            }
        }
        // The block hit applies only when no entity was hit. Index ground - 1 is the last segment,
        // whose end point is already blockHitPos.
        if (groundHitPos == null && blockHitPos != null) {
            groundHitPos = blockHitPos;
            entityHitIndex = ground - 1;
        }
        // With 10 points and an entity hit in segment 4, segments 0 to 4 are drawn and the last
        // ends at the hit. With no hit, all ground segments are drawn and no marker follows.
        int pathEndExclusive = entityHitIndex >= 0 ? entityHitIndex + 1 : ground;
        double totalDist = 0.0;
        class_243 prevPos = this.pathPoints.get(0);
        // The first vertex is the interpolated entity position when one is given, shifted by the
        // full hand offset at distance 0.
        class_243 prevWithHand = predictTargetPosition(iconStart != null ? iconStart : prevPos, handOffset, 0.0);
        for (int k = 0; k < pathEndExclusive; k++) {
            // The segment holding the hit ends at the hit point instead of the next simulated
            // point.
            class_243 curPos = k == entityHitIndex && groundHitPos != null ? groundHitPos : this.pathPoints.get(k + 1);
            // Distance is summed over the unshifted positions, so the hand offset shrinks with
            // real travel.
            totalDist += prevPos.method_1022(curPos);
            class_243 curWithHand = predictTargetPosition(curPos, handOffset, totalDist);
            // Progress runs from k / n to (k + 1) / n over the drawn segments, so the gradient and
            // the fade span the drawn part whatever its length.
            drawSegment(entry, prevWithHand, curWithHand, baseColor, (float) k / (float) pathEndExclusive, (float) (k + 1) / (float) pathEndExclusive);
            prevPos = curPos;
            prevWithHand = curWithHand;
        }
        if (groundHitPos != null) {
            // A hit in segment 4 gives (4 + 1) / 20 = 0.25 seconds.
            float timeToHit = (float) (entityHitIndex + 1) / 20.0F;
            drawLanding(entry, groundHitPos, kind, tintColor(baseColor, 1.0F), hitEntity, timeToHit);
        }
    }

    private static final float LINE_BASE_WIDTH = 2.0F;

    /**
     * Maximum number of captions queued per frame.
     */
    private static final int MAX_LANDINGS = 3;
    /**
     * Step limit for the player's own throw, and the base that onRender scales for entities.
     */
    private static final int TRAIL_BASE_COUNT = 55;
    private static final double MAX_DISTANCE = 96.0;
    /**
     * Travel distance over which the hand offset shrinks to zero.
     */
    private static final double FADE_DISTANCE = 9.0;
    private final Toggle themeColorSetting;
    private final ColorSetting customColorSetting;
    private final Toggle arrowSetting;
    private final Toggle tridentSetting;
    private final Toggle pearlSetting;
    private final Toggle potionSetting;
    private final Toggle xpBottleSetting;
    private final Toggle snowballSetting;
    private final Toggle eggSetting;
    private final BooleanGroupSetting targetSetting;
    private final Toggle throwFromHandSetting;
    private final Toggle landingLabelSetting;
    private final FloatSetting lineWidthSetting;
    private final Toggle gradientSetting;
    private final ColorSetting gradientColorSetting;
    private final Toggle fadeSetting;

    /**
     * Scales the hand offset by (1 - d / 9)², so the trail bends from the hand into the true path.
     * At d = 3 the factor is (2/3)² ≈ 0.444; at 9 or more the base point is returned.
     */
    private static class_243 predictTargetPosition(class_243 base, class_243 handOffset, double totalDist) {
        if (handOffset == null) {
            return base;
        } else {
            double fadeFactor = 1.0 - totalDist / FADE_DISTANCE;
            if (fadeFactor <= 0.0) {
                return base;
            }
            double squared = fadeFactor * fadeFactor;
            return base.method_1031(
                    handOffset.field_1352 * squared,
                    handOffset.field_1351 * squared,
                    handOffset.field_1350 * squared
            );
        }
    }
    private final FloatSetting fadeStartSetting;
    private final Toggle landingSetting;
    private final FloatSetting landingSizeSetting;
    private final Toggle pulseSetting;
    private final FloatSetting pulseSpeedSetting;
    private final ColorSetting landingColorSetting;
    /**
     * Builds the aim direction from pitch and yaw in degrees, where 0.017453292 is π/180. pitchAdd
     * changes only the vertical term. The vector is then normalized to length power and the
     * player's motion since the previous tick is added.
     */
    private static class_243 getLaunchVelocity(class_746 player, float pitchAdd, double power) {
        float pitch = player.method_36455();
        float yaw = player.method_36454();
        float pitCos = class_3532.method_15362(pitch * 0.017453292F);
        float yawSin = class_3532.method_15374(yaw * 0.017453292F);
        float yawCos = class_3532.method_15362(yaw * 0.017453292F);
        double vx = -yawSin * pitCos;
        double vy = -class_3532.method_15374((pitch + pitchAdd) * 0.017453292F);
        double vz = yawCos * pitCos;
        // With pitch 0, yaw 0 and pitchAdd -20, the raw vector (0, 0.342, 1) normalizes to about
        // (0, 0.324, 0.946); potion power 0.5 makes it (0, 0.162, 0.473).
        class_243 aim = new class_243(vx, vy, vz).method_1029().method_1021(power);
        class_243 playerMotion = new class_243(
                player.method_23317() - player.field_6014,
                player.method_23318() - player.field_6036,
                player.method_23321() - player.field_5969
        );
        return aim.method_1031(
                playerMotion.field_1352,
                player.method_24828() ? 0.0 : playerMotion.field_1351,
                playerMotion.field_1350
        );
    }

    private void drawSegment(class_4587.class_4665 entry, class_243 start, class_243 end, int color, float startProgress, float endProgress) {
        int c0 = this.tintColor(color, startProgress);
        int c1 = this.tintColor(color, endProgress);
        float f0 = this.getFadeFactor(startProgress);
        float f1 = this.getFadeFactor(endProgress);
        float base = this.lineWidthSetting.getValue();
        float glow = base * 2.2F;
        if (DebugShapeRenderer.shouldRenderFull()) {
            int glowA0 = Math.round(0x30 * f0);
            int glowA1 = Math.round(0x30 * f1);
            DebugShapeRenderer.getInstance().addLine(entry, start, end, ColorUtils.withAlpha(c0, glowA0), ColorUtils.withAlpha(c1, glowA1), glow, true);
        }
        // The core alpha peaks at 0xF0; a fade factor of 0.5 gives round(240 × 0.5) = 120.
        int coreA0 = Math.round(0xF0 * f0);
        int coreA1 = Math.round(0xF0 * f1);
        DebugShapeRenderer.getInstance().addLine(entry, start, end, ColorUtils.withAlpha(c0, coreA0), ColorUtils.withAlpha(c1, coreA1), base, true);
    }

    @Override
    public final void onRender(RenderContextEvent e) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        int baseColor = this.getThemeColor().getRGB();
        int maxSegments = TRAIL_BASE_COUNT;
        float tickDelta = e.getTickCounter().method_60637(false);
        class_4587 stack = e.getMatrixStack();
        class_4184 activeCam = mc.field_1773.method_19418();
        class_243 camPos = activeCam.method_71156();
        stack.method_22903();
        stack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        // Copy of the pose entry shared by all line draws
        class_4587.class_4665 entry = DebugShapeRenderer.getInstance().copyEntry(stack.method_23760());
        // Cleared here so onEvent shows only the hits of this frame.
        this.landings.clear();
        DebugShapeRenderer targetFilter = DebugShapeRenderer.getInstance();
        for (class_1297 entity : mc.field_1687.method_18112()) {
            ProjectileKind kind = this.getKindFromEntity(entity);
            if (kind != null && this.isKindEnabled(kind) && targetFilter.isWithinDistance(entity, MAX_DISTANCE)) {
                // Entities whose motion gives method_1027 below 1.0E-6 draw nothing.
                if (!(entity.method_18798().method_1027() < 1.0E-6)) {
                    // Start from the entity's current position
                    class_243 start = new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
                    float fade = targetFilter.getDistanceFade(entity);
                    // Distant entities get fewer steps but never fewer than 8: fade 0.4 gives 22
                    // steps, and fade 0.1 rounds to 6, which is raised to 8.
                    int limitSegs = Math.max(8, Math.round(maxSegments * fade));
                    // Passing the entity as shooter keeps it out of its own entity test and sets
                    // the ray-test context.
                    this.drawPrediction(entry, entity, start, entity.method_18798(), kind, baseColor, limitSegs, null, entity.method_30950(tickDelta));
                }
            }
        }
        // The player's own throw is drawn after the entities, so it competes last for the caption
        // slots.
        if (mc.field_1724 != null && this.throwFromHandSetting.isToggled()) {
            this.drawOwnThrow(entry, mc.field_1724, baseColor, maxSegments, tickDelta);
        }
        // Matches the push above, restoring the stack for later renderers.
        stack.method_22909();
    }

    static {
        // Fills 49 entries at 7.5° steps from 0 to 2π.
        for (int s = 0; s <= CIRCLE_SEGMENTS; s++) {
            double a = (double) s * 2.0 * Math.PI / CIRCLE_SEGMENTS;
            COS_TABLE[s] = Math.cos(a);
            SIN_TABLE[s] = Math.sin(a);
        }
    }

    /**
     * Tests the segment from a to b against every box and keeps the intersection with the smallest
     * a.method_1025 value. Returns null when no box is met.
     */
    private class_243 findClosestHit(class_238[] boxes, class_243 a, class_243 b) {
        class_243 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < boxes.length; i++) {
            Optional<class_243> hit = boxes[i].method_992(a, b);
            if (!hit.isEmpty()) {
                double d = a.method_1025(hit.get());
                if (d < bestDist) {
                    bestDist = d;
                    best = hit.get();
                }
            }
        }
        return best;
    }

    private enum ProjectileKind {
        /**
         * Constructor values are label, hasGravity, gravity, airDrag, waterDrag, power and
         * throwOffset. power is used only for items other than bows and crossbows.
         */
        PEARL("Телепорт", true, 0.03, 0.99, 0.8, 1.5, 0.0F), ARROW("Стрела", false, 0.05, 0.99, 0.6, 3.0, 0.0F), TRIDENT(
                "Трезубец", false, 0.05, 0.99, 0.99, 2.5, 0.0F
        ), SNOWBALL("Снежок", true, 0.03, 0.99, 0.8, 1.5, 0.0F), EGG("Яйцо", true, 0.03, 0.99, 0.8, 1.5, 0.0F), POTION(
                "Зелье", true, 0.05, 0.99, 0.8, 0.5, -20.0F
        ), XP_BOTTLE("Опыт", true, 0.07, 0.99, 0.8, 0.7, -20.0F);

        private ProjectileKind(String label, boolean hasGravity, double gravity, double airDrag, double waterDrag, double power, float throwOffset) {
            this.label = label;
            this.hasGravity = hasGravity;
            this.gravity = gravity;
            this.airDrag = airDrag;
            this.waterDrag = waterDrag;
            this.power = power;
            this.throwOffset = throwOffset;
        }

        private final String label;
        /**
         * hasGravity selects one of the two step orders in drawPrediction; both orders subtract
         * gravity.
         */
        private final boolean hasGravity;
        private final double gravity;
        private final double airDrag;
        private final double waterDrag;
        private final double power;
        private final float throwOffset;
    }
}
