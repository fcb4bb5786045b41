package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_5611;
import net.minecraft.class_742;

import org.joml.Matrix4f;

/**
 * Всплывающие числа урона над сущностями и над игроком. Урон определяется по падению
 * суммы здоровья и поглощения между тиками.
 */
public final class DamageNumbers extends ToggleModule implements TickListener, HudRenderListener, ClientEventHandler, AttackListener, ClientAccess {
    private static final long popupWindowMs = 900L;
    private static final float fadeRatio = 0.05F;
    private static final float textScale = 1.25F;
    private static final Color baseColor = new Color(236, 240, 245);
    private static final Color accentColor = new Color(255, 214, 92);
    private static final Color warmColor = new Color(255, 138, 48);
    private static final Color darkColor = new Color(255, 62, 62);

    private final Toggle playersSetting = new Toggle().withDisplayName("Игроки").withToggled(true);
    private final Toggle entitiesSetting = new Toggle().withDisplayName("Существа").withToggled(true);
    private final Toggle selfSetting = new Toggle().withDisplayName("Себя").withToggled(true);
    private final BooleanGroupSetting showForSetting = new BooleanGroupSetting().withDisplayName("Кому показывать")
            .setSettings(this.playersSetting, this.entitiesSetting, this.selfSetting);
    private final Toggle ownDamageSetting = new Toggle().withDisplayName("Только мой урон").withToggled(false);
    private final FloatSetting rangeSetting = new FloatSetting().withDisplayName("Дальность").withValue(32.0F).withMin(4.0F).withMax(96.0F).withStep(1.0F);

    private final SelectorWidget spawnModeSetting;
    private static final String optionLabelOverHead = "Над головой";
    private static final String optionLabelCenter = "По центру";
    private static final String optionLabelFeet = "У ног";
    private static final String optionLabelHitPoint = "Точка попадания";
    private static final String optionLabelInFov = "В поле зрения";
    private final FloatSetting fovSetting;
    private final FloatSetting arcSetting;
    private final FloatSetting offsetSetting;
    private final Toggle randomScatterSetting;
    private final FloatSetting scatterRadiusSetting;

    private final SelectorWidget animationSetting;
    private static final String optionLabelRise = "Подъём";
    private static final String optionLabelArc = "Дуга";
    private static final String optionLabelScatter = "Разлёт";
    private static final String optionLabelBurst = "Всплеск";
    private static final String optionLabelFall = "Падение";
    private static final String optionLabelOwnColor = "Свой цвет";
    private final FloatSetting durationSetting;
    private final FloatSetting riseSpeedSetting;
    private final Toggle knockbackSetting;
    private final SelectorWidget fontSetting;
    private final FloatSetting sizeSetting;
    private final Toggle reduceDuplicatesSetting;
    private static final String optionLabelThemeColor = "Цвет темы";
    private static final String optionLabelByDamage = "По величине урона";
    private final SelectorWidget colorModeSetting;
    private final ColorSetting ownColorSetting;
    private final ColorSetting selfColorSetting;
    private final Toggle outlineSetting;
    private final Toggle fractionalSetting;
    private final Toggle halfHeartsSetting;
    private final Toggle negativeSignSetting;
    private final Toggle stackSeriesSetting;
    private final FloatSetting stackWindowSetting;
    private final FloatSetting maxPopups;

    private final Map<Integer, Float> lastHealth = new HashMap<>();
    private final List<Popup> popups = new ArrayList<>();

    private int targetId = -1;
    private long lastHitTime;

    public DamageNumbers() {
        super(new ModuleInfo("DamageNumbers", ModuleCategory.RENDER, "Показывает всплывающие числа урона над целью и над вами."));

        this.spawnModeSetting = new SelectorWidget().withDisplayName("Где появляется").setValueChained("Над головой").setOptions("Над головой", "По центру", "У ног", "Точка попадания", "В поле зрения");
        // These overrides tie each setting's enabled state to the spawn mode. Spread and ring
        // offset apply only in FOV mode; height offset, scatter and distance shrinking apply only
        // outside it.
        this.fovSetting = new FloatSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Разброс по FOV, градусов").withValue(34.0F).withMin(0.0F).withMax(140.0F).withStep(2.0F);
        this.arcSetting = new FloatSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Отступ от прицела, %").withValue(25.0F).withMin(0.0F).withMax(90.0F).withStep(5.0F);
        this.offsetSetting = new FloatSetting() {
            @Override
            public boolean isEnabled() {
                return !DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Смещение по высоте").withValue(0.4F).withMin(-1.5F).withMax(2.5F).withStep(0.1F);
        this.randomScatterSetting = new Toggle() {
            @Override
            public boolean isEnabled() {
                return !DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Случайный разброс").withToggled(true);
        this.scatterRadiusSetting = new FloatSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.randomScatterSetting.isToggled() && !DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Радиус разброса").withValue(0.35F).withMin(0.05F).withMax(1.5F).withStep(0.05F);
        this.animationSetting = new SelectorWidget().withDisplayName("Анимация").setValueChained("Подъём").setOptions("Подъём", "Дуга", "Разлёт", "Всплеск", "Падение");
        this.durationSetting = new FloatSetting().withDisplayName("Длительность, мс").withValue(1100.0F).withMin(300.0F).withMax(4000.0F).withStep(50.0F);
        this.riseSpeedSetting = new FloatSetting().withDisplayName("Дистанция движения").withValue(26.0F).withMin(0.0F).withMax(90.0F).withStep(1.0F);
        this.knockbackSetting = new Toggle().withDisplayName("Появление рывком").withToggled(true);
        this.fontSetting = new SelectorWidget().withDisplayName("Шрифт").setValueChained("SuisseInt Medium").setOptions("SuisseInt Medium", "SuisseInt Regular", "Montserrat", "SF Pro", "Bold");
        this.sizeSetting = new FloatSetting().withDisplayName("Размер").withValue(13.0F).withMin(4.0F).withMax(40.0F).withStep(0.5F);
        this.reduceDuplicatesSetting = new Toggle() {
            @Override
            public boolean isEnabled() {
                return !DamageNumbers.this.spawnModeSetting.isSelected("В поле зрения");
            }
        }.withDisplayName("Уменьшать вдали").withToggled(true);
        this.colorModeSetting = new SelectorWidget().withDisplayName("Цвет").setValueChained("По величине урона").setOptions("По величине урона", "Цвет темы", "Свой цвет");
        this.ownColorSetting = new ColorSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.colorModeSetting.isSelected("Свой цвет");
            }
        }.withDisplayName("Свой цвет").withColor(new Color(255, 236, 120));
        this.selfColorSetting = new ColorSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.selfSetting.isToggled();
            }
        }.withDisplayName("Цвет урона по себе").withColor(new Color(255, 76, 76));
        this.outlineSetting = new Toggle().withDisplayName("Обводка").withToggled(true);
        this.fractionalSetting = new Toggle().withDisplayName("Дробные значения").withToggled(true);
        this.halfHeartsSetting = new Toggle().withDisplayName("Считать в сердцах").withToggled(false);
        this.negativeSignSetting = new Toggle().withDisplayName("Знак минуса").withToggled(true);
        this.stackSeriesSetting = new Toggle().withDisplayName("Складывать серию").withToggled(true);
        this.stackWindowSetting = new FloatSetting() {
            @Override
            public boolean isEnabled() {
                return DamageNumbers.this.stackSeriesSetting.isToggled();
            }
        }.withDisplayName("Окно сложения, мс").withValue(350.0F).withMin(50.0F).withMax(1500.0F).withStep(50.0F);
        this.maxPopups = new FloatSetting().withDisplayName("Максимум чисел").withValue(24.0F).withMin(4.0F).withMax(60.0F).withStep(1.0F);
        this.addSettings(this.showForSetting, this.ownDamageSetting, this.rangeSetting, this.spawnModeSetting, this.fovSetting, this.arcSetting, this.offsetSetting, this.randomScatterSetting, this.scatterRadiusSetting, this.animationSetting, this.durationSetting, this.riseSpeedSetting, this.knockbackSetting, this.fontSetting, this.sizeSetting, this.reduceDuplicatesSetting, this.colorModeSetting, this.ownColorSetting, this.selfColorSetting, this.outlineSetting, this.fractionalSetting, this.halfHeartsSetting, this.negativeSignSetting, this.stackSeriesSetting, this.stackWindowSetting, this.maxPopups);
    }

    /**
     * Clears baselines so re-enabling does not compare against totals from long ago and spawn a
     * burst of numbers.
     */
    @Override
    public final void onDisable() {
        this.popups.clear();
        this.lastHealth.clear();
        this.targetId = -1;
    }

    @Override
    public final void onAttack(HitEvent event) {
        class_1297 entity = event.getTarget();
        if (entity == null) {
            return;
        }

        // Remembers the last attacked entity and the time, for the own-damage filter.
        this.targetId = entity.method_5628();
        this.lastHitTime = System.currentTimeMillis();
    }

    @Override
    public final void onTick(TickEvent event) {
        // Without a world or player the baselines are dropped, so the first tick in a new world
        // stores fresh totals.
        if (client.field_1687 == null || client.field_1724 == null) {
            this.lastHealth.clear();
            return;
        }

        Set<Integer> seen = new HashSet<>();

        for (class_1297 entity : EntityTracker.getEntities()) {
            if (entity instanceof class_1309 living) {
                this.recordHealth(living, seen);
            }
        }

        // The player is recorded after the loop. If the tracker also lists the player, this second
        // call sees no change since the first and spawns nothing.
        this.recordHealth(client.field_1724, seen);
        // Drops baselines for entities not seen this tick. An entity that leaves and comes back
        // starts from a fresh baseline instead of being compared with a stale total.
        this.lastHealth.keySet().retainAll(seen);
    }

    // Сравнивает здоровье с поглощением с прошлым тиком; заметное падение порождает число
    private void recordHealth(class_1309 entity, Set<Integer> seen) {
        int id = entity.method_5628();
        seen.add(id);
        // Absorption is included, so losing absorption hearts also produces a number.
        float health = entity.method_6032() + entity.method_6067();
        // put returns the previous total, so an entity's first sighting only stores a baseline and
        // spawns nothing. The baseline is stored even when the number is not shown, so a later
        // change of visibility settings cannot release a backlog of damage.
        Float previous = this.lastHealth.put(id, health);
        if (previous == null) {
            return;
        }

        float damage = previous - health;
        // Healing gives a negative difference and is ignored, as is any drop below 0.05, which
        // filters out float noise.
        if (damage < 0.05F) {
            return;
        }

        if (this.shouldShow(entity)) {
            this.spawnPopup(entity, damage);
        }

    }

    private void spawnPopup(class_1309 entity, float damage) {
        long now = System.currentTimeMillis();
        boolean isSelf = entity == client.field_1724;
        if (this.stackSeriesSetting.isToggled()) {
            for (Popup popup : this.popups) {
                // Stacking: the first popup on the same entity still inside the window absorbs the
                // new damage. Its start time is reset, so it lives a full duration again and keeps
                // its first position. The window value is in milliseconds.
                if (popup.entityId == entity.method_5628() && now - popup.startTime <= (long)this.stackWindowSetting.getValue()) {
                    popup.amount += damage;
                    popup.startTime = now;
                    return;
                }
            }
        }

        // A random left or right direction, used by the arc and scatter animations.
        float driftX = Math.random() < 0.5 ? -1.0F : 1.0F;
        if (this.spawnModeSetting.isSelected("В поле зрения")) {
            double angle = Math.random() * Math.PI * 2.0;
            double minRadius = Math.clamp(this.arcSetting.getValue() / 100.0F, 0.0F, 0.95F);
            // The square root of a uniform value spreads points evenly by area across the ring
            // between minRadius and 1. A setting of 25 gives radii in [0.25, 1]. The clamp at 0.95
            // keeps the ring from collapsing to a single circle.
            double radius = minRadius + (1.0 - minRadius) * Math.sqrt(Math.random());
            class_243 position = entity.method_73189();
            this.popups.add(new Popup(entity.method_5628(), position, damage, now, isSelf, driftX, (float)(Math.cos(angle) * radius), (float)(Math.sin(angle) * radius)));
        } else {
            class_243 base = this.popupPosition(entity);
            double angle = Math.random() * Math.PI * 2.0;
            double scatter = this.randomScatterSetting.isToggled() ? this.scatterRadiusSetting.getValue() : 0.0;
            // Scatter is applied only in the horizontal plane; the height stays as computed.
            class_243 position = base.method_1031(Math.cos(angle) * scatter, 0.0, Math.sin(angle) * scatter);
            this.popups.add(new Popup(entity.method_5628(), position, damage, now, isSelf, driftX));
        }

        int limit = Math.round(this.maxPopups.getValue());

        // New popups are appended, so trimming from index 0 evicts the oldest first.
        while (this.popups.size() > limit) {
            this.popups.remove(0);
        }

    }

    private boolean shouldShow(class_1309 entity) {
        if (client.field_1724 == null) {
            return false;
        }

        boolean isSelf = entity == client.field_1724;
        if (isSelf) {
            if (!this.selfSetting.isToggled()) {
                return false;
            }
        } else if (entity instanceof class_742) {
            if (!this.playersSetting.isToggled()) {
                return false;
            }
        } else if (!this.entitiesSetting.isToggled()) {
            return false;
        }

        if (!isSelf && client.field_1724.method_5739(entity) > this.rangeSetting.getValue()) {
            return false;
        }

        if (!isSelf && this.ownDamageSetting.isToggled()) {
            // With own-damage filtering, only the last attacked entity counts, and only within 900
            // ms of the hit. Damage to the player is never filtered here.
            return entity.method_5628() == this.targetId && System.currentTimeMillis() - this.lastHitTime < 900L;
        }

        return true;
    }

    private class_243 popupPosition(class_1309 entity) {
        double heightOffset = this.offsetSetting.getValue();
        String mode = this.spawnModeSetting.getValue();
        // Hit-point mode uses the crosshair hit only when it is on this very entity; otherwise it
        // falls through to the head position.
        if ("Точка попадания".equals(mode) && client.field_1765 instanceof class_3966 hit) {
            if (hit.method_17782() == entity) {
                return hit.method_17784().method_1031(0.0, heightOffset, 0.0);
            }
        }

        class_243 base = entity.method_73189();
        double height;
        switch (mode) {
            case "У ног" -> height = 0.0;
            case "По центру" -> height = entity.method_17682() * 0.5;
            // Covers the over-head option. The FOV mode never reaches this method.
            default -> height = entity.method_17682();
        }

        return base.method_1031(0.0, height + heightOffset, 0.0);
    }

    @Override
    public final void onRender(RenderEvent event) {
        if (this.popups.isEmpty() || client.field_1687 == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The floor of 1 ms keeps the progress division away from zero.
        float duration = Math.max(1.0F, this.durationSetting.getValue());
        Matrix4f matrix = MatrixUtil.poseMatrix(event.getGuiGraphics());
        BitmapFont font = this.resolveFont();
        Iterator<Popup> iterator = this.popups.iterator();

        while (iterator.hasNext()) {
            Popup popup = iterator.next();
            // Lifetime is measured from startTime, which stacking can push forward.
            float progress = (now - popup.startTime) / duration;
            if (progress >= 1.0F) {
                iterator.remove();
                continue;
            }

            float x;
            float y;
            if (popup.fromScreen) {
                float centerX = event.getGuiGraphics().method_51421() / 2.0F;
                float centerY = event.getGuiGraphics().method_51443() / 2.0F;
                float scale = this.fovScale(centerY);
                x = centerX + popup.screenX * scale;
                y = centerY + popup.screenY * scale;
            } else {
                class_5611 projected = WorldProjection.project(popup.position.field_1352, popup.position.field_1351, popup.position.field_1350);
                // An unprojectable point is skipped for this frame only. The popup keeps ageing
                // and is removed by the progress check.
                if (projected == null || projected.comp_5231() == Float.MAX_VALUE) {
                    continue;
                }

                x = projected.comp_5231();
                y = projected.comp_5232();
            }

            float distance = this.riseSpeedSetting.getValue();
            switch (this.animationSetting.getValue()) {
                case "Дуга" -> {
                    x += popup.driftX * distance * progress;
                    // Offset = d·(-1.4p + 1.8p²). It rises to about -0.27d at p ≈ 0.39 and ends
                    // 0.4d below the start at p = 1, since screen y grows downward.
                    y += -distance * 1.4F * progress + distance * 1.8F * progress * progress;
                }
                case "Разлёт" -> {
                    // Quadratic ease-out: at p = 0.5 the number has covered 0.75 of its path.
                    float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
                    x += popup.driftX * distance * eased;
                    y -= distance * 0.55F * eased;
                }
                case "Падение" -> y += distance * progress * progress;
                case "Всплеск" -> {
                }
                default -> y -= distance * (1.0F - (1.0F - progress) * (1.0F - progress));
            }

            float size = this.sizeSetting.getValue() * 1.25F;
            if (!popup.fromScreen && this.reduceDuplicatesSetting.isToggled() && client.field_1724 != null) {
                // The factor is 8 / distance, clamped to [0.6, 1]. It shrinks only beyond 8
                // blocks, reaching the 0.6 floor at about 13.3 blocks. At 16 blocks the raw 0.5 is
                // lifted to 0.6. Screen-anchored popups skip this step.
                size *= (float)Math.max(0.6, Math.min(1.0, 8.0 / Math.max(1.0, client.field_1724.method_33571().method_1022(popup.position))));
            }

            // Короткое увеличение в начале жизни числа
            if (this.knockbackSetting.isToggled() || "Всплеск".equals(this.animationSetting.getValue())) {
                // Scales from 1.55 at p = 0 down to 1 at p = 0.18, then stays at 1. At p = 0.09
                // the factor is 1.1375.
                float pop = Math.min(1.0F, progress / 0.18F);
                size *= 1.0F + 0.55F * (1.0F - pop) * (1.0F - pop);
            }

            int alpha = Math.round(255.0F * this.fadeAlpha(progress));
            // Nearly invisible frames at either end are skipped without drawing. The popup stays
            // in the list until it expires.
            if (alpha <= 4) {
                continue;
            }

            Color color = this.popupColor(popup);
            Color fadedColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
            String text = this.popupText(popup);
            float drawX = x - font.getWidth(text, size) / 2.0F;
            float drawY = y - size / 2.0F;
            NotificationBuilder renderer = NotificationBuilder.create().setIcon(font).setText(text).setColor(fadedColor).setWidth(size).setHeight(0.05F);
            if (this.outlineSetting.isToggled()) {
                renderer.setOutline(new Color(0, 0, 0, Math.round(alpha * 0.75F)), 0.32F);
            }

            renderer.build().draw(matrix, drawX, drawY);
        }
    }

    private float fovScale(float halfHeight) {
        float fov = Math.clamp(this.fovSetting.getValue(), 0.0F, 170.0F);
        // A spread of zero puts every screen-anchored number at the crosshair.
        if (fov <= 0.01F) {
            return 0.0F;
        }

        // Falls back to 70 when options are unavailable and clamps to 30..170, which keeps the
        // tangent in the divisor finite and positive.
        double gameFov = Math.clamp(client.field_1690 == null ? 70.0 : ((Integer)client.field_1690.method_41808().method_41753()).intValue(), 30.0, 170.0);
        // Converts normalised ring coordinates to pixels. The result is halfHeight * tan(spread/2)
        // / tan(gameFov/2), with the spread capped at the game FOV so it never passes the screen's
        // half-height. Example: spread 34 and game FOV 70 give tan 17° / tan 35° ≈ 0.437 of the
        // half-height. The same factor is used for x, so the spread is circular in pixels.
        return (float)(halfHeight * Math.tan(Math.toRadians(Math.min(fov, gameFov)) / 2.0) / Math.max(1.0E-4, Math.tan(Math.toRadians(gameFov) / 2.0)));
    }

    /**
     * Fades in over the first 8% of the lifetime, holds full opacity until 55%, then falls
     * linearly to 0 at 100%. Example: p = 0.775 gives 0.5.
     */
    private float fadeAlpha(float progress) {
        if (progress < 0.08F) {
            return progress / 0.08F;
        } else if (progress > 0.55F) {
            return 1.0F - (progress - 0.55F) / 0.45F;
        } else {
            return 1.0F;
        }
    }

    private Color popupColor(Popup popup) {
        // Damage to the player always uses its own colour, whatever colour mode is selected.
        if (popup.isSelf) {
            return this.selfColorSetting.getColor();
        }

        Color color;
        switch (this.colorModeSetting.getValue()) {
            case "Цвет темы" -> color = Client.instance.getThemeManager().getActiveTheme().getAccent();
            case "Свой цвет" -> color = this.ownColorSetting.getColor();
            default -> color = colorForDamage(popup.amount);
        }

        return color;
    }

    /**
     * Piecewise gradient: up to 2 gives the base colour; 2–5 blends base to accent; 5–10 blends
     * accent to warm; 10–20 blends warm to dark; 20 and above is dark. Example: 7.5 is halfway
     * between accent and warm. A stacked series changes colour as its amount grows.
     */
    private static Color colorForDamage(float damage) {
        if (damage <= 2.0F) {
            return baseColor;
        } else if (damage <= 5.0F) {
            return lerpColor(baseColor, accentColor, (damage - 2.0F) / 3.0F);
        } else if (damage <= 10.0F) {
            return lerpColor(accentColor, warmColor, (damage - 5.0F) / 5.0F);
        } else {
            return lerpColor(warmColor, darkColor, Math.min(1.0F, (damage - 10.0F) / 10.0F));
        }
    }

    private static Color lerpColor(Color from, Color to, float t) {
        float amount = Math.max(0.0F, Math.min(1.0F, t));
        return new Color(Math.round(from.getRed() + (to.getRed() - from.getRed()) * amount), Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * amount), Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * amount));
    }

    private String popupText(Popup popup) {
        int flags = this.settingsFlags();
        // The text is rebuilt only when the amount or a text-affecting setting changes. A new
        // popup always rebuilds because its cached text is null.
        if (popup.cachedText == null || flags != popup.cachedFlags || Float.compare(popup.amount, popup.cachedAmount) != 0) {
            popup.cachedText = this.formatDamage(popup.amount);
            popup.cachedAmount = popup.amount;
            popup.cachedFlags = flags;
        }

        return popup.cachedText;
    }

    // Битовая маска настроек, влияющих на текст числа; по ней сбрасывается кэш
    private int settingsFlags() {
        return (this.halfHeartsSetting.isToggled() ? 1 : 0) | (this.fractionalSetting.isToggled() ? 2 : 0) | (this.negativeSignSetting.isToggled() ? 4 : 0);
    }

    private String formatDamage(float damage) {
        float value = this.halfHeartsSetting.isToggled() ? damage / 2.0F : damage;
        // In whole-number mode the minimum shown is 1, so 0.3 damage, or 0.05 counted in hearts,
        // still shows as "1".
        String text = this.fractionalSetting.isToggled() ? formatTenths(value) : String.valueOf(Math.max(1, Math.round(value)));
        return this.negativeSignSetting.isToggled() ? "-" + text : text;
    }

    private static String formatTenths(float value) {
        // Rounds to tenths before splitting. For example, 3.46 becomes 35 and shows as "3.5",
        // while 2.0 shows as "2". The sign is removed first so that % cannot yield a negative
        // tenths digit.
        long rounded = Math.round(value * 10.0);
        boolean negative = rounded < 0L;
        if (negative) {
            rounded = -rounded;
        }

        long whole = rounded / 10L;
        long tenths = rounded % 10L;
        String text = tenths == 0L ? String.valueOf(whole) : whole + "." + tenths;
        return negative ? "-" + text : text;
    }

    private BitmapFont resolveFont() {
        BitmapFont font;
        switch (this.fontSetting.getValue()) {
            case "SuisseInt Regular" -> font = FontHolder.suisseIntRegular.get();
            case "Bold" -> font = FontHolder.bold.get();
            case "Montserrat" -> font = FontHolder.montserrat.get();
            case "SF Pro" -> font = FontHolder.sfPro.get();
            default -> font = FontHolder.suisseIntMedium.get();
        }

        return font;
    }

    /**
     * A popup is either anchored in the world at its position or anchored on screen. For screen
     * anchoring, screenX/screenY are unit-ring coordinates scaled by fovScale.
     */
    private static final class Popup {
        private final int entityId;
        private final class_243 position;
        private float amount;
        private long startTime;
        private final boolean isSelf;
        private final float driftX;
        private final boolean fromScreen;
        private final float screenX;
        private final float screenY;
        private String cachedText;
        /**
         * NaN never compares equal to a real amount, so the first popupText call always formats.
         */
        private float cachedAmount = Float.NaN;
        private int cachedFlags = -1;

        private Popup(int entityId, class_243 position, float amount, long startTime, boolean isSelf, float driftX) {
            this(entityId, position, amount, startTime, isSelf, driftX, false, 0.0F, 0.0F);
        }

        private Popup(int entityId, class_243 position, float amount, long startTime, boolean isSelf, float driftX, float screenX, float screenY) {
            this(entityId, position, amount, startTime, isSelf, driftX, true, screenX, screenY);
        }

        private Popup(int entityId, class_243 position, float amount, long startTime, boolean isSelf, float driftX, boolean fromScreen, float screenX, float screenY) {
            this.entityId = entityId;
            this.position = position;
            this.amount = amount;
            this.startTime = startTime;
            this.isSelf = isSelf;
            this.driftX = driftX;
            this.fromScreen = fromScreen;
            this.screenX = screenX;
            this.screenY = screenY;
        }
    }
}
