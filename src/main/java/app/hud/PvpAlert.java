/*
 * Runs three client-side warnings for the local player on each tick and draws their on-screen
 * parts on each frame. onTick resets all state when the player object changes. It then runs
 * checkHealth, checkEffects and checkArmor, which compare live values with their settings and keep
 * just enough memory (lowHealthWarned, activeEffects, durabilityWarned) to report each crossing
 * once. Chat messages are sent at once, while screen alerts for effects and armor become Notice
 * entries in a shared list. onEvent eases and draws the low-health vignette, then draws the
 * notices, which onTick prunes after NOTICE_LIFETIME_MS.
 */
package app.hud;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class PvpAlert extends ToggleModule implements HudRenderListener, TickListener, ScreenListener, ClientAccess {

    /**
     * Notices fade out during the last quarter of this span (875 ms), and onTick removes them once
     * they are older than it.
     */
    private static final long NOTICE_LIFETIME_MS = 3500L;
    /**
     * These three labels are both the selector options and the values that shouldSendChat and
     * shouldShowOnScreen compare against, so changing one changes which choice matches.
     */
    private static final String chatLabel = "В чат";
    private static final String screenLabel = "На экране";
    private static final String bothLabel = "И там, и там";
    /**
     * Indexed by slot 0..3 as passed to ArmorUtils.getArmorStack, and its length sets how many
     * slots checkArmor visits.
     */
    private static final String[] armorSlotNames = {"Ботинки", "Поножи", "Нагрудник", "Шлем"};

    private final Toggle healthEnabled = new Toggle()
            .withDisplayName("Низкое здоровье").withToggled(true);

    /**
     * Each dependent setting overrides isAvailable, so it is offered only while its alert's toggle
     * is on.
     */
    private final FloatSetting healthThreshold = new FloatSetting() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.healthEnabled.isToggled();
        }
    }.withDisplayName("Порог здоровья").withMin(1.0F).withMax(18.0F).withStep(0.5F).withValue(5.0F);

    private final SelectorWidget healthNotice = new SelectorWidget() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.healthEnabled.isToggled();
        }
    }.withDisplayName("Здоровье — где").setValueChained("На экране")
            .setOptions(screenLabel, chatLabel, bothLabel);

    private final Toggle effectsEnabled = new Toggle()
            .withDisplayName("Конец эффектов").withToggled(true);

    private final FloatSetting effectDurationSetting = new FloatSetting() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.effectsEnabled.isToggled();
        }
    }.withDisplayName("За сколько секунд").withMin(1.0F).withMax(60.0F).withStep(1.0F).withValue(10.0F);

    private final SelectorWidget effectNotice = new SelectorWidget() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.effectsEnabled.isToggled();
        }
    }.withDisplayName("Эффекты — где").setValueChained(bothLabel)
            .setOptions(screenLabel, chatLabel, bothLabel);

    private final Toggle armorBreakEnabled = new Toggle()
            .withDisplayName("Поломка брони").withToggled(true);

    private final FloatSetting armorThreshold = new FloatSetting() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.armorBreakEnabled.isToggled();
        }
    }.withDisplayName("Порог прочности (%)").withMin(1.0F).withMax(50.0F).withStep(1.0F).withValue(10.0F);

    private final SelectorWidget armorNotice = new SelectorWidget() {
        @Override
        public final boolean isAvailable() {
            return PvpAlert.this.armorBreakEnabled.isToggled();
        }
    }.withDisplayName("Броня — где").setValueChained(bothLabel)
            .setOptions(screenLabel, chatLabel, bothLabel);

    /**
     * Weak, so the module does not keep a replaced player object alive; onTick compares identity
     * against it to notice a new player.
     */
    private WeakReference<Object> lastPlayer = new WeakReference<>(null);
    /**
     * Effect types already warned about in their current expiry window; an entry blocks repeat
     * warnings until the effect leaves the window or disappears.
     */
    private final Set<class_6880<class_1291>> activeEffects = new HashSet<>();
    /**
     * Set after the low-health chat message so that it is sent once per dip below the threshold.
     */
    private boolean lowHealthWarned;
    /**
     * Vignette strength in [0,1], eased each frame toward 1 or 0; renderNotices also reads it to
     * place its rows.
     */
    private float healthAlpha;
    private float pulsePhase;
    /**
     * Maps slot index to the last seen durability percent, used to detect the step from above the
     * threshold to at or below it.
     */
    private final Map<Integer, Integer> durabilityWarned = new HashMap<>();
    /**
     * Oldest first; renderNotices walks it from the end so the newest notice takes the lowest row.
     */
    private final List<Notice> notices = new ArrayList<>();

    /**
     * System.nanoTime of the previous frame, 0 until the first frame is drawn.
     */
    private long lastFrameTime;

    public PvpAlert() {
        super(new ModuleInfo("PvPAlert", ModuleCategory.RENDER, "Предупреждает о низком здоровье, конце эффектов и поломке брони."));
        addSettings(healthEnabled, healthThreshold, healthNotice,
                effectsEnabled, effectDurationSetting, effectNotice,
                armorBreakEnabled, armorThreshold, armorNotice);
    }

    private boolean shouldSendChat(SelectorWidget widget) {
        return chatLabel.equals(widget.getValue()) || bothLabel.equals(widget.getValue());
    }

    private boolean shouldShowOnScreen(SelectorWidget widget) {
        return screenLabel.equals(widget.getValue()) || bothLabel.equals(widget.getValue());
    }

    private void checkHealth() {
        if (!healthEnabled.isToggled()) {
            lowHealthWarned = false;
            return;
        }
        // Low is inclusive. With the threshold set by withValue(5.0F), a value of exactly 5.0
        // counts as low.
        boolean low = client.field_1724.method_6032() <= healthThreshold.getValue();

        // Chat fires only on the first tick at or below the threshold; the screen side is driven
        // separately by renderVignette.
        if (low && !lowHealthWarned) {
            lowHealthWarned = true;
            if (shouldSendChat(healthNotice)) {
                Chat.sendMessage("§cНизкое здоровье: §f" + formatHealth(client.field_1724.method_6032()) + " §7HP");
            }
        } else if (!low) {
            lowHealthWarned = false;
        }
    }

    private void checkEffects() {
        if (!effectsEnabled.isToggled()) {
            activeEffects.clear();
            return;
        }
        // Converts seconds to ticks at 20 per tick-second: 10.0 becomes 200, so an effect with 200
        // or fewer ticks left is inside the window.
        int alertThresholdTicks = Math.round(effectDurationSetting.getValue()) * 20;
        // Every type present this tick, used below to prune activeEffects of types that are gone.
        Set<class_6880<class_1291>> currentEffects = new HashSet<>();

        for (class_1293 effect : client.field_1724.method_6026()) {
            class_6880<class_1291> effectType = effect.method_5579();
            currentEffects.add(effectType);

            // Effects flagged by method_48559 or method_5591, or still outside the window, are
            // removed from activeEffects so that a later entry into the window warns again.
            if (effect.method_48559() || effect.method_5591() || effect.method_5584() > alertThresholdTicks) {
                activeEffects.remove(effectType);
                continue;
            }

            // Warn only once per effect until it leaves the warning window
            if (activeEffects.add(effectType)) {
                // add returned true, so this is the first tick inside the window; 95 ticks left
                // shows as 4 seconds because the division truncates.
                String effectName = effectType.comp_349().method_5560().getString();
                int seconds = Math.max(0, effect.method_5584() / 20);
                if (shouldSendChat(effectNotice)) {
                    Chat.sendMessage("§eЗаканчивается: §f" + effectName + " §7(" + seconds + " сек)");
                }
                if (shouldShowOnScreen(effectNotice)) {
                    notices.add(new Notice(effectName.toUpperCase() + "  " + seconds + " СЕК", 0xFFFFC24A));
                }
            }
        }

        // Forgets warned types that vanished entirely, so the same effect applied later starts
        // fresh.
        Iterator<class_6880<class_1291>> it = activeEffects.iterator();
        while (it.hasNext()) {
            if (!currentEffects.contains(it.next())) it.remove();
        }
    }

    private void checkArmor() {
        if (!armorBreakEnabled.isToggled() || !client.field_1724.method_5805()) {
            durabilityWarned.clear();
            return;
        }
        // Rounded to a whole number so it compares cleanly with the integer percent below.
        int maxPercent = Math.round(armorThreshold.getValue());

        for (int i = 0; i < armorSlotNames.length; i++) {
            class_1799 stack = ArmorUtils.getArmorStack(client.field_1724, i);
            Integer before = durabilityWarned.get(i);

            // An empty slot or an item with no durability ends tracking. If the last seen percent
            // was already at or below the threshold, the piece is reported as broken; a slot that
            // was above the threshold goes quiet.
            if (stack.method_7960() || stack.method_7936() <= 0) {
                if (before != null && before <= maxPercent) notifyBroken(i);
                durabilityWarned.remove(i);
                continue;
            }

            // Remaining durability as a rounded percent: max 363 with 330 damage gives 33*100/363
            // = 9.09, so 9.
            int percent = Math.round((stack.method_7936() - stack.method_7919()) * 100.0F / stack.method_7936());
            durabilityWarned.put(i, percent);

            // Warns on the crossing into the threshold, including the first look at a piece that
            // is already low (before is null). It then stays quiet until the value rises above the
            // threshold again.
            if (percent <= maxPercent && (before == null || before > maxPercent)) {
                if (shouldSendChat(armorNotice)) {
                    Chat.sendMessage("§6Броня на исходе: §f" + armorSlotNames[i] + " §7(" + percent + "%)");
                }
                if (shouldShowOnScreen(armorNotice)) {
                    notices.add(new Notice(armorSlotNames[i].toUpperCase() + "  " + percent + "%", 0xFFFFA040));
                }
            }
        }
    }

    /**
     * Uses the same channels as the low-armor warning, chosen by armorNotice.
     */
    private void notifyBroken(int i) {
        if (shouldSendChat(armorNotice)) {
            Chat.sendMessage("§4Сломалась броня: §f" + armorSlotNames[i]);
        }
        if (shouldShowOnScreen(armorNotice)) {
            notices.add(new Notice("СЛОМАЛОСЬ: " + armorSlotNames[i].toUpperCase(), 0xFFFF4040));
        }
    }

    @Override
    public final void onEvent(RenderEvent event) {
        if (client.field_1724 == null) return;

        long now = System.nanoTime();
        // Frame time in seconds: 0.016 on the first frame, and capped at 0.1 so that a stall does
        // not jump the fade or the pulse.
        float dt = Math.min(lastFrameTime == 0L ? 0.016F : (now - lastFrameTime) / 1_000_000_000F, 0.1F);
        lastFrameTime = now;

        class_332 guiGraphics = event.getGuiGraphics();
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();
        renderVignette(guiGraphics, sw, sh, dt);
        renderNotices(guiGraphics, sw, sh);
    }

    private void renderVignette(class_332 g, int sw, int sh, float dt) {
        // Same test as checkHealth, but it counts only when the screen channel is chosen for
        // health.
        boolean lowHp = healthEnabled.isToggled() && shouldShowOnScreen(healthNotice)
                && client.field_1724.method_6032() <= healthThreshold.getValue();

        float target = lowHp ? 1F : 0F;
        // Exponential ease: at 60 fps dt*5 is about 0.08, so each frame closes about 8% of the gap
        // to the target.
        healthAlpha += (target - healthAlpha) * Math.min(1F, dt * 5F);

        // Below 0.01 nothing is drawn and pulsePhase stops advancing.
        if (healthAlpha < 0.01F) return;

        pulsePhase += dt * 2.2F;
        // |sin| raised to the power 2.5 stays in [0,1] with short peaks, so envelope swings
        // between 55% and 100% of healthAlpha.
        float pulse = (float) Math.pow(Math.abs(Math.sin(pulsePhase)), 2.5);
        float envelope = healthAlpha * (0.55F + 0.45F * pulse);

        // The left and right bands are each a third of the width; their alpha falls with the
        // square of the distance from the edge, from a peak of 0.85 of full.
        int hSteps = sw / 3;
        // Each pass extends j while the quantized alpha stays the same, then fills columns i..j in
        // a single call. With envelope 1 the edge column gets (int)(0.85*255) = 216, which is
        // already a multiple of 4.
        for (int i = 0; i < hSteps; ) {
            int aLeft = quantize(class_3532.method_15340((int) (envelope * (1F - (float) i / hSteps) * (1F - (float) i / hSteps) * 0.85F * 255), 0, 255));
            int j = i + 1;
            while (j < hSteps) {
                int aNext = quantize(class_3532.method_15340((int) (envelope * (1F - (float) j / hSteps) * (1F - (float) j / hSteps) * 0.85F * 255), 0, 255));
                if (aNext != aLeft) break;
                j++;
            }
            if (aLeft > 0) g.method_25294(i, 0, j, sh, (aLeft << 24) | 0xAA0000);
            i = j;
        }
        // Same falloff mirrored: i/hSteps grows toward the right edge, with the band starting at
        // sw - hSteps.
        for (int i = 0; i < hSteps; ) {
            int aLeft = quantize(class_3532.method_15340((int) (envelope * ((float) i / hSteps) * ((float) i / hSteps) * 0.85F * 255), 0, 255));
            int j = i + 1;
            while (j < hSteps) {
                int aNext = quantize(class_3532.method_15340((int) (envelope * ((float) j / hSteps) * ((float) j / hSteps) * 0.85F * 255), 0, 255));
                if (aNext != aLeft) break;
                j++;
            }
            if (aLeft > 0) g.method_25294(sw - hSteps + i, 0, sw - hSteps + j, sh, (aLeft << 24) | 0xAA0000);
            i = j;
        }

        // The top and bottom bands are a quarter of the height with a weaker 0.4 peak, and they
        // overlap the side bands in the corners.
        int vSteps = sh / 4;
        for (int i = 0; i < vSteps; ) {
            int aLeft = quantize(class_3532.method_15340((int) (envelope * (1F - (float) i / vSteps) * (1F - (float) i / vSteps) * 0.4F * 255), 0, 255));
            int j = i + 1;
            while (j < vSteps) {
                int aNext = quantize(class_3532.method_15340((int) (envelope * (1F - (float) j / vSteps) * (1F - (float) j / vSteps) * 0.4F * 255), 0, 255));
                if (aNext != aLeft) break;
                j++;
            }
            if (aLeft > 0) g.method_25294(0, i, sw, j, (aLeft << 24) | 0xAA0000);
            i = j;
        }
        // Bottom band, mirrored the same way, starting at sh - vSteps.
        for (int i = 0; i < vSteps; ) {
            int aLeft = quantize(class_3532.method_15340((int) (envelope * ((float) i / vSteps) * ((float) i / vSteps) * 0.4F * 255), 0, 255));
            int j = i + 1;
            while (j < vSteps) {
                int aNext = quantize(class_3532.method_15340((int) (envelope * ((float) j / vSteps) * ((float) j / vSteps) * 0.4F * 255), 0, 255));
                if (aNext != aLeft) break;
                j++;
            }
            if (aLeft > 0) g.method_25294(0, sh - vSteps + i, sw, sh - vSteps + j, (aLeft << 24) | 0xAA0000);
            i = j;
        }

        // The label pulses less than the vignette, between 70% and 100% of healthAlpha.
        float labelAlpha = healthAlpha * (0.7F + 0.3F * pulse);
        int labelA = class_3532.method_15340((int) (labelAlpha * 255), 0, 255);
        String label = Lang.translate("Низкое здоровье").toUpperCase(Locale.ROOT);
        float size = 9F;
        float textWidth = FontHolder.regular.get().getWidth(label, size);
        float textX = (sw - textWidth) / 2F;
        float textY = sh * 0.42F;

        Matrix4f matrix = MatrixUtil.poseMatrix(g);
        // Shadow first, offset by one unit and drawn at 45% of the label alpha, then the label on
        // top of it.
        buildText(label, size, (class_3532.method_15340((int) (labelAlpha * 0.45F * 255), 0, 255) << 24) | 0x330000)
                .draw(matrix, textX + 1F, textY + 1F);
        buildText(label, size, (labelA << 24) | 0xFF3322).draw(matrix, textX, textY);

        // Underline sits 14.5 units below the text top, centred on the screen and 60% of the text
        // width.
        int underlineY = (int) (textY + 14.5F);
        int underlineW = (int) (textWidth * 0.6F);
        int underlineA = class_3532.method_15340((int) (labelAlpha * 0.8F * 255), 0, 255);
        g.method_25294(sw / 2 - underlineW / 2, underlineY, sw / 2 + underlineW / 2, underlineY + 1, (underlineA << 24) | 0xFF3322);

        // Current value with one decimal over the rounded method_6063 value, for example "4.5 /
        // 20".
        String hp = formatHealth(client.field_1724.method_6032()) + " / " + Math.round(client.field_1724.method_6063());
        float hpSize = 5.5F;
        float hpWidth = FontHolder.regular.get().getWidth(hp, hpSize);
        buildText(hp, hpSize, (underlineA << 24) | 0xFF8248).draw(matrix, (sw - hpWidth) / 2F, underlineY + 5.0F);
    }

    // Drops the two low bits so neighbouring strips with equal alpha merge into one fill
    private static int quantize(int alpha) {
        // For example, 217 & ~3 = 216, so alphas 216 through 219 share one fill.
        return alpha & ~3;
    }

    private void renderNotices(class_332 g, int sw, int sh) {
        if (notices.isEmpty()) return;

        Matrix4f matrix = MatrixUtil.poseMatrix(g);
        long now = System.currentTimeMillis();
        float size = 6.5F;
        // Rows start just above the low-health label while the vignette shows, otherwise near
        // screen centre, and they stack upward 10 units per notice.
        float y = healthAlpha > 0.01F ? sh * 0.42F - 12F : sh * 0.5F - 22F;
        int rank = 0;

        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice notice = notices.get(i);
            // progress falls from 1 to 0 over the lifetime, and fade stays 1 until progress
            // reaches 0.25. For example, a notice 3000 ms old has progress 0.143 and fade 0.571,
            // giving alpha 145.
            float progress = 1F - (float) (now - notice.createdAt) / NOTICE_LIFETIME_MS;
            float fade = Math.min(1F, progress * 4F);
            // Notices that expire between ticks stay in the list until the next prune; they are
            // skipped here without taking a row.
            if (fade <= 0F) continue;

            int a = class_3532.method_15340((int) (fade * 255), 0, 255);
            float textWidth = FontHolder.regular.get().getWidth(notice.text, size);
            float x = (sw - textWidth) / 2F;
            float rowY = y - rank * 10F;

            // Black shadow at a third of the alpha; a/3 is at most 85, so the shift stays inside
            // the top byte.
            buildText(notice.text, size, (a / 3 << 24)).draw(matrix, x + 0.8F, rowY + 0.8F);
            buildText(notice.text, size, (a << 24) | (notice.color & 0xFFFFFF)).draw(matrix, x, rowY);
            rank++;
        }
    }

    /**
     * Builds a Notification through WidgetFactory with the regular font, the text, the colour and
     * size passed to setWidth; callers draw it at once with the pose matrix.
     */
    private static Notification buildText(String text, float size, int color) {
        return WidgetFactory.createSlider()
                .setIcon(FontHolder.regular.get()).setText(text).setColor(color)
                .setWidth(size).setHeight(0.05F).build();
    }

    private static String formatHealth(float hp) {
        // Rounds to tenths, then splits the result: 4.96 gives 50, so "5.0", and 12.34 gives
        // "12.3".
        long tenths = Math.round(hp * 10.0);
        return (tenths / 10) + "." + (tenths % 10);
    }

    /**
     * Clears all per-player memory so that warnings can fire again; pulsePhase and lastFrameTime
     * are kept.
     */
    private void reset() {
        lowHealthWarned = false;
        activeEffects.clear();
        durabilityWarned.clear();
        notices.clear();
        healthAlpha = 0F;
    }

    @Override
    public final void onTick(TickEvent event) {
        // Any new player object, or none at all, resets state before the checks run, so flags left
        // from the old player cannot suppress warnings for the new one.
        if (client.field_1724 == null || client.field_1724 != lastPlayer.get()) {
            reset();
            lastPlayer = new WeakReference<>(client.field_1724);
            if (client.field_1724 == null) return;
        }
        checkHealth();
        checkEffects();
        checkArmor();

        long now = System.currentTimeMillis();
        // Removes notices past their lifetime; renderNotices already skips those whose fade
        // reached zero in the meantime.
        notices.removeIf(notice -> now - notice.createdAt > NOTICE_LIFETIME_MS);
    }

    @Override
    public final void onDisable() {
        // Re-enabling therefore starts with no warned state and no leftover notices.
        reset();
    }

    private static final class Notice {
        private final String text;
        private final int color;
        /**
         * Stamped at construction; both render and tick measure age against
         * System.currentTimeMillis.
         */
        private final long createdAt = System.currentTimeMillis();

        private Notice(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
}
