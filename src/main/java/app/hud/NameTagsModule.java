/*
 * Draws custom floating name tags above living entities in the world, each with a prefixed name,
 * optional health, distance and ping text, a smoothed health bar, equipment icons and side icons.
 * On each render event, onRender filters the world's entities by the module's settings and calls
 * renderNameTag for each one that passes. renderNameTag lays out the tag in camera-facing tag
 * space, and the helpers below it emit quads and text into a single buffer source that is flushed
 * once per frame. Per-entity health smoothing and per-slot item render states live in two maps
 * that persist across frames. The static methods give other code a way to query the module through
 * a lazily resolved instance.
 */
package app.hud;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_3902;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5348;
import net.minecraft.class_640;
import net.minecraft.class_811;
import net.minecraft.class_8113;
import net.minecraft.class_9998;

import org.joml.Matrix4f;

public final class NameTagsModule extends Module implements TickHandler, KeyListener {

    private static final class_2960 LOGO_TEXTURE = class_2960.method_60655("belrivik", "textures/gui/belrivik_logo.png");
    /**
     * Visitor used to test whether a text has visible content: blank segments return empty so the
     * visit continues, and the first non-blank segment returns field_25309; callers treat a
     * non-empty visit result as "has something to show".
     */
    private static final class_5348.class_5245<class_3902> textFilter = s -> s.isBlank() ? Optional.empty() : class_5348.field_25309;
    private static final int SLOT_COUNT = 4;

    private static final float lineGap = 2f;
    private static final float textOffset = 15f;
    private static final float defaultRadius = 9f;
    private static final float nameOffset = 8f;
    private static final float gearSpacing = 10f;
    private static final float barHeight = 9f;

    private static final class_1304[] armorSlots = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };
    private static final float healthBarPadding = 2f;

    /**
     * showPlayers gates class_1657 entities and showNamedEntities gates every other living entity;
     * both are registered only through targetGroup.
     */
    private final BooleanSetting showPlayers = new BooleanSetting().withDisplayName("Игроков").withToggled(true);
    private final BooleanSetting showNamedEntities = new BooleanSetting().withDisplayName("Существ с именем").withToggled(false);
    private final BooleanGroupSetting targetGroup = new BooleanGroupSetting()
            .withDisplayName("Кого показывать")
            .setSettings(showPlayers, showNamedEntities);

    private final BooleanSetting showSelfInThirdPerson = new BooleanSetting().withDisplayName("Свой ник в третьем лице").withToggled(false);
    private final FloatSetting range = new FloatSetting().withDisplayName("Дальность").withValue(64).withMin(8).withMax(128).withStep(4);
    private final FloatSetting scale = new FloatSetting().withDisplayName("Размер").withValue(1).withMin(0.5f).withMax(2f).withStep(0.1f);
    private final BooleanSetting hideServerTags = new BooleanSetting().withDisplayName("Скрывать серверные таблички").withToggled(true);

    private final BooleanSetting showBackground = new BooleanSetting().withDisplayName("Фон").withToggled(true);
    /**
     * The anonymous subclasses here and below override isVisible so that a dependent setting
     * appears only while its parent toggle is on.
     */
    private final FloatSetting cornerRadius = new FloatSetting() {
        @Override
        public final boolean isVisible() {
            return showBackground.isToggled();
        }
    }.withDisplayName("Скругление").withValue(3f).withMin(0f).withMax(6f).withStep(0.5f);

    private final FloatSetting backgroundOpacity = new FloatSetting(){
        @Override
        public final boolean isVisible() {
            return showBackground.isToggled();
        }
    }.withDisplayName("Прозрачность фона").withValue(70).withMin(0).withMax(100).withStep(5);
    private final BooleanSetting useThemeColor = new BooleanSetting().withDisplayName("Цвет темы").withToggled(true);

    private final ColorSetting nameColor = new ColorSetting().withDisplayName("Цвет ника").withColor(Color.WHITE);
    private final BooleanSetting markFriends = new BooleanSetting().withDisplayName("Отметка друзей").withToggled(true);
    private final ColorSetting friendColor = new ColorSetting() {
        @Override
        public final boolean isVisible() {
            return markFriends.isToggled();
        }
    }.withDisplayName("Цвет друга").withColor(new Color(85, 255, 85));

    private final BooleanSetting showClientIcons = new BooleanSetting().withDisplayName("Значок клиента").withToggled(true);
    private final BooleanSetting showVoiceChatIcons = new BooleanSetting().withDisplayName("Значки VoiceChat").withToggled(true);
    private final BooleanSetting showShadow = new BooleanSetting().withDisplayName("Тень").withToggled(true);

    private final BooleanSetting showHealthBar = new BooleanSetting().withDisplayName("Полоса здоровья").withToggled(true);
    private final BooleanSetting showHealthNumber = new BooleanSetting().withDisplayName("Здоровье числом").withToggled(true);
    private final BooleanSetting showDistance = new BooleanSetting().withDisplayName("Дистанция").withToggled(false);
    private final BooleanSetting showPing = new BooleanSetting().withDisplayName("Пинг").withToggled(false);
    private final BooleanGroupSetting combatDataGroup = new BooleanGroupSetting()
            .withDisplayName("Боевые данные")
            .setSettings(showHealthBar, showHealthNumber, showDistance, showPing);
    private final BooleanSetting showGear = new BooleanSetting().withDisplayName("Снаряжение").withToggled(true);
    private final BooleanSetting showDurability = new BooleanSetting() {
        @Override
        public final boolean isVisible() {
            return showGear.isToggled();
        }
    }.withDisplayName("Прочность брони").withToggled(true);
    private final BooleanSetting showTotemMark = new BooleanSetting().withDisplayName("Метка тотема").withToggled(true);

    /**
     * Cached by resolveInstance on first successful lookup and never reset after that.
     */
    private static NameTagsModule instance;
    /**
     * Keyed by method_5628 entity id; entries are only dropped when onRender clears the whole map
     * past 512 entries.
     */
    private final Map<Integer, HealthTrack> healthTracks = new HashMap<>();

    /**
     * Smoothed health value shown by the bar, plus the nanoTime of its last update used to compute
     * the frame delta.
     */
    private static final class HealthTrack {
        private float health;
        private long lastUpdate;

        private HealthTrack(float health, long lastUpdate) {
            this.health = health;
            this.lastUpdate = lastUpdate;
        }
    }

    /**
     * Per entity-and-slot item render state; cachedStack is a copy used for content comparison,
     * and lastStack is the exact instance last seen, so a new instance with equal content only
     * refreshes the copy.
     */
    private static final class GearSlot {
        private final class_10444 itemRenderer = new class_10444();
        private class_1799 cachedStack;
        private class_1799 lastStack;
    }

    /**
     * Keyed by (entityId << 3) | slotIndex, see renderEquipment; cleared wholesale when it grows
     * past 4096 entries.
     */
    private final Long2ObjectOpenHashMap<GearSlot> gearSlots = new Long2ObjectOpenHashMap<>();
    /**
     * Shared buffer returned by collectEquipment, so its contents are only valid until the next
     * call.
     */
    private final List<class_1799> equipmentList = new ArrayList<>(6);
    /**
     * Reused for every tag; buildInfoText resets it and returns a new String each time.
     */
    private final StringBuilder infoBuilder = new StringBuilder(24);

    /**
     * The grouped toggles (showPlayers, showHealthBar and the rest) are added through targetGroup
     * and combatDataGroup, not on their own.
     */
    public NameTagsModule() {
        super(new ModuleInfo("NameTags", ModuleCategory.RENDER,
                "Таблички над игроками: ник с префиксами, здоровье, снаряжение и значки VoiceChat."));
        addSettings(targetGroup, showSelfInThirdPerson, range, scale, hideServerTags,
                showBackground, cornerRadius, backgroundOpacity, useThemeColor,
                nameColor, markFriends, friendColor,
                showClientIcons, showVoiceChatIcons, showShadow,
                combatDataGroup, showGear, showDurability, showTotemMark);
    }

    @Override
    public final void onRender(RenderContextEvent event) {
        // Nothing is drawn without field_1687 and field_1724, or while field_1690.field_1842 is
        // set.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1690.field_1842) return;
        try {
            class_4597.class_4598 vcp = client.method_22940().method_23000();
            class_11659 cameraRenderState = DebugShapeRenderer.getInstance().lightCoords;
            class_4184 cameraEntity = client.field_1773.method_19418();
            float tickDelta = event.getTickCounter().method_60637(false);
            double renderRange = range.getValue();
            boolean guiHidden = client.field_1690.method_31044().method_31034();

            // Size caps bound the two caches, because entries for entities that leave are never
            // removed one by one.
            if (gearSlots.size() > 4096) gearSlots.clear();
            if (healthTracks.size() > 512) healthTracks.clear();

            // Called once per frame before any getVoiceIcon lookups in renderNameTag.
            VoiceChatIcons.reset();

            for (class_1297 entity : client.field_1687.method_18112()) {
                if (!(entity instanceof class_1309 le)) continue;
                if (!le.method_5805()) continue;
                // class_1657 entities need showPlayers; any other entity needs showNamedEntities,
                // method_16914 true and must not be class_1531.
                if (!((le instanceof class_1657) ? showPlayers.isToggled() : (showNamedEntities.isToggled() && le.method_16914() && !(le instanceof class_1531)))) continue;
                // The local field_1724 entity is drawn only when showSelfInThirdPerson is on and
                // the method_31034 flag is false.
                if (le == client.field_1724 && !(showSelfInThirdPerson.isToggled() && !guiHidden)) continue;
                if (le.method_5756(client.field_1724) || le.method_7325()) continue;
                // Compares squared distances to avoid a square root, e.g. range 64 allows
                // method_5858 up to 4096.
                if (client.field_1724.method_5858(le) > renderRange * renderRange) continue;
                if (DebugShapeRenderer.getInstance().isEntityVisible(le)) {
                    renderNameTag(event.getMatrixStack(), vcp, cameraRenderState, cameraEntity, le, tickDelta);
                }
            }

            // All tags write into vcp; method_22993 is called once after the loop, so nothing
            // issued in the loop depends on earlier batches.
            vcp.method_22993();
        } catch (Throwable ignored) {}
    }

    /**
     * Checks a class_10017 render state against the same range and target toggles, using its
     * field_53332 as a squared distance; a class_10055 needs only showPlayers, and other states
     * need class_10042, not class_9998 and field_53333 false.
     */
    public static boolean shouldShowEntity(class_10017 entity) {
        NameTagsModule module = resolveInstance();
        if (module == null || !module.isEnabled()) return false;
        double renderRange = module.range.getValue();
        if (entity.field_53332 > renderRange * renderRange) {
            return false;
        }
        if (entity instanceof class_10055) {
            return module.showPlayers.isToggled();
        }
        return module.showNamedEntities.isToggled() && entity instanceof class_10042
                && !(entity instanceof class_9998) && !entity.field_53333;
    }

    /** Серверная табличка (текстовый дисплей или невидимая стойка с именем) на игроке, содержащая его ник */
    public static boolean matchesOwnName(class_1297 entity) {
        // Only class_8113.class_8123 displays and class_1531 stands can match; any other type
        // returns false before the module is even looked up.
        if (!(entity instanceof class_8113.class_8123) && !(entity instanceof class_1531)) {
            return false;
        }
        NameTagsModule module = resolveInstance();
        if (module == null || !module.isEnabled() || !module.hideServerTags.isToggled() || !module.showPlayers.isToggled()) {
            return false;
        }
        // The tag must ride (method_5668) a class_1657 other than itself, so free-standing text or
        // stands never match.
        if (!(entity.method_5668() instanceof class_1657 player) || player == entity) {
            return false;
        }

        class_2561 displayName;
        if (entity instanceof class_8113.class_8123 display) {
            displayName = display.method_48915();
        } else if (entity.method_5767() && entity.method_16914()) {
            displayName = entity.method_5797();
        } else {
            return false;
        }

        if (displayName == null) return false;
        String playerName = player.method_7334().name();
        if (playerName == null || playerName.isEmpty()) return false;
        // Case-insensitive substring test with Locale.ROOT, e.g. name "Steve" matches the text
        // "[VIP] steve".
        return displayName.getString().toLowerCase(Locale.ROOT).contains(playerName.toLowerCase(Locale.ROOT));
    }

    private void renderNameTag(class_4587 poseStack, class_4597 vcp,
                               class_11659 cameraLightData, class_4184 camera,
                               class_1309 entity, float tickDelta) {
        var font = client.field_1772;
        class_1657 player = entity instanceof class_1657 pl ? pl : null;

        // Получаем ник с префиксом
        class_2561 rawName = collectEquipmentNameOrNull(entity);
        // Entities whose every name source is blank get no tag at all.
        if (rawName == null) return;

        // Fixed light value passed to every quad and glyph, so tags do not take world lighting.
        int light = 0xF000F0;
        // Each axis interpolates between the previous and current position by tickDelta, then
        // subtracts the camera position; ry also adds method_17682 plus 0.5 so the tag floats
        // above the entity.
        double rx = entity.field_6038 + (entity.method_23317() - entity.field_6038) * tickDelta - camera.method_71156().field_1352;
        double ry = entity.field_5971 + (entity.method_23318() - entity.field_5971) * tickDelta - camera.method_71156().field_1351 + entity.method_17682() + 0.5;
        double rz = entity.field_5989 + (entity.method_23321() - entity.field_5989) * tickDelta - camera.method_71156().field_1350;

        poseStack.method_22903();
        try {
            poseStack.method_22904(rx, ry, rz);
            poseStack.method_22907(camera.method_23767());
            // Scale 1 gives 0.025 world units per tag unit; the floor of 0.1 keeps the matrix from
            // collapsing, and the negative y makes tag y grow downward like screen text.
            float s = 0.025f * Math.max(0.1f, this.scale.getValue());
            poseStack.method_22905(s, -s, s);

            Matrix4f mat = poseStack.method_23760().method_23761();

            String info = buildInfoText(entity, player);
            List<class_1799> gear = collectEquipment(player);
            // Gear needs a non-null cameraLightData and a class_1657 target, because
            // renderEquipment passes that light data to the item renderer.
            boolean hasGear = !gear.isEmpty() && cameraLightData != null && player != null;
            boolean hasClientIcon = showClientIcons.isToggled() && player != null && PresenceManager.isModded(player.method_7334().name());
            class_2960 voiceChatIcon = (showVoiceChatIcons.isToggled() && player != null && player != client.field_1724) ? VoiceChatIcons.getVoiceIcon(player.method_5667()) : null;
            boolean hasVoiceIcon = voiceChatIcon != null;

            int nameW = font.method_27525(rawName);
            int infoW = info.isEmpty() ? 0 : font.method_1727(info);
            // Name and info text sit on one line separated by 4 units; without info the width is
            // the name width alone.
            float topW = nameW + (info.isEmpty() ? 0 : infoW + 4);
            // Slots are gearSpacing wide with a 1-unit gap, e.g. six items give 6 * 11 - 1 = 65.
            float gearW = gear.isEmpty() ? 0f : gear.size() * (gearSpacing + 1f) - 1f;
            // The background spans the wider of the text line and the gear row, so gear can widen
            // the tag.
            float bgW = Math.max(topW, gearW);

            float nameStartX = -topW / 2f;

            boolean hasHealthBar = showHealthBar.isToggled();
            if (showBackground.isToggled()) {
                // Pads 3 units on each side and starts at -lineGap above the text; the extra 2.5
                // height leaves room for the health bar drawn at y 9.5.
                drawRoundedRect(vcp, mat, -bgW / 2f - 3f, -lineGap, bgW + 6f,
                        12f + (hasHealthBar ? 2.5f : 0f), cornerRadius.getValue(), backgroundColor(), light);
            }

            if (hasClientIcon) {
                // Places the nameOffset-sized logo just left of the background with a lineGap
                // margin, mirroring the voice icon on the right.
                float iconX = -bgW / 2f - 3f - lineGap - nameOffset;
                class_4588 cv = vcp.method_73477(RenderTypes.getTexturedType(LOGO_TEXTURE, false));
                float iconY = 0.5f;
                drawTexturedQuad(cv, mat, iconX, iconY, nameOffset, 0xFFFFFFFF);
            }

            if (hasVoiceIcon) {
                float iconX = bgW / 2f + 3f + lineGap;
                float iconY = -0.5f;
                class_4588 cv = vcp.method_73477(RenderTypes.getTexturedType(voiceChatIcon, false));
                drawTexturedQuad(cv, mat, iconX, iconY, 9f, 0xFFFFFFFF);
            }

            // Forces full alpha onto the RGB from nameColorFor, whatever alpha the chosen color
            // setting holds.
            font.method_27522(rawName, nameStartX, 0, 0xFF000000 | (nameColorFor(player) & 0xFFFFFF), showShadow.isToggled(), mat, vcp, class_327.class_6415.field_33995, 0, light);

            if (!info.isEmpty()) {
                font.method_27521(info, nameStartX + nameW + 4f, 0f, 0xFFB9C1D2, showShadow.isToggled(), mat, vcp, class_327.class_6415.field_33995, 0, light);
            }

            if (hasHealthBar) {
                drawHealthBar(vcp, mat, entity, -bgW / 2f, 9.5f, bgW, light);
            }

            if (hasGear) {
                // Starts at -gearW/2 so the gear row is centred on the tag; renderEquipment itself
                // puts slots above the text at y -14.
                renderEquipment(poseStack, vcp, cameraLightData, gear, entity.method_5628(), -gearW / 2f, light);
            }
        } finally {
            // The pop sits in finally so an exception mid-tag cannot leave the shared pose stack
            // unbalanced before onRender's catch.
            poseStack.method_22909();
        }
    }

    /**
     * Tries three sources in order: the tab-list entry's method_2971 for class_1657 entities, then
     * method_5476, then method_5477; a source is skipped when it is null or has only blank
     * segments per textFilter.
     */
    private static class_2561 collectEquipmentNameOrNull(class_1309 entity) {
        if (entity instanceof class_1657 player && client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(player.method_5667());
            if (entry != null && entry.method_2971() != null && !entry.method_2971().method_27657(textFilter).isEmpty()) {
                return entry.method_2971();
            }
        }
        class_2561 displayName = entity.method_5476();
        if (displayName != null && !displayName.method_27657(textFilter).isEmpty()) return displayName;
        class_2561 name = entity.method_5477();
        if (name != null && !name.method_27657(textFilter).isEmpty()) return name;
        return null;
    }

    private void drawHealthBar(class_4597 vcp, Matrix4f mat, class_1309 entity,
                               float centeredX, float barY, float barWidth, int light) {
        // A max health floor of 1 avoids division by zero, and current health is clamped to [0,
        // maxHp] before smoothing.
        float maxHp = Math.max(1f, entity.method_6063());
        float hp = Math.max(0f, Math.min(maxHp, entity.method_6032()));
        long now = System.nanoTime();
        HealthTrack track = healthTracks.get(entity.method_5628());
        if (track == null) {
            track = new HealthTrack(hp, now);
            healthTracks.put(entity.method_5628(), track);
        } else {
            // Frame time is capped at 0.25 s and the blend factor is td * 15 capped at 1, e.g. a
            // 50 ms frame moving 20 toward 10 gives factor 0.75 and shows 12.5; gaps over about 67
            // ms snap straight to the target.
            float td = Math.max(0f, Math.min(0.25f, (now - track.lastUpdate) * 1e-9f));
            track.health += (hp - track.health) * Math.min(1f, td * 15f);
        }
        // Set on both branches so a newly tracked entity starts with a zero delta on its next
        // frame.
        track.lastUpdate = now;
        float renderHp = Math.max(0f, Math.min(1f, track.health / maxHp));

        class_4588 cv = vcp.method_73477(class_12249.method_75999());
        float h = 1.5f;

        // Full-width backing quad first, then the fill on top of it in the same buffer.
        addQuad(cv, mat, centeredX, barY, centeredX + barWidth, barY + h, 0xB0101418, light);

        if (renderHp > 0.001f) {
            addQuad(cv, mat, centeredX, barY, centeredX + barWidth * renderHp, barY + h, healthBarColor(renderHp), light);
        }

        float absorption = entity.method_6067();
        if (absorption > 0f) {
            // Absorption is a fraction of max health, capped at 1, drawn as a thin 0.6-high strip
            // over the top of the bar.
            float ap = Math.min(1f, absorption / maxHp);
            addQuad(cv, mat, centeredX, barY, centeredX + barWidth * ap, barY + 0.6f, 0xFFF2C14E, light);

        }
    }

    /**
     * Square of side sz with texture coordinates 0..1 across its corners; unlike addQuad it sets
     * no light.
     */
    private void drawTexturedQuad(class_4588 cv, Matrix4f mat, float x, float y, float sz, int color) {
        cv.method_22918(mat, x,     y,     0).method_22913(0f, 0f).method_39415(color);
        cv.method_22918(mat, x,     y + sz, 0).method_22913(0f, 1f).method_39415(color);
        cv.method_22918(mat, x + sz, y + sz, 0).method_22913(1f, 1f).method_39415(color);
        cv.method_22918(mat, x + sz, y,     0).method_22913(1f, 0f).method_39415(color);
    }

    private static void drawRoundedRect(class_4597 vcp, Matrix4f mat,
                                        float x, float y, float w, float h, float r, int c, int light) {
        class_4588 cv = vcp.method_73477(class_12249.method_75999());
        // The radius is clamped to half the shorter side so the top and bottom arcs never overlap;
        // radii of 0.05 or less fall back to one plain quad.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2f));
        if (r <= 0.05f) {
            addQuad(cv, mat, x, y, x + w, y + h, c, light);
            return;
        }
        // углы аппроксимируются полосами, ширина которых повторяет дугу окружности
        int steps = 4;
        for (int i = 0; i < steps; i++) {
            float y1 = y + r / steps * i;
            float y2 = y1 + r / steps;
            // xt is the vertical distance from the arc centre to the strip midpoint; ox is the
            // horizontal inset from the circle equation, e.g. r 3 gives inset about 1.55 for the
            // outermost strip and about 0.02 for the innermost.
            float xt = r - (y1 + y2) / 2f + y;
            xt = Math.max(0, Math.min(r, xt));
            float ox = r - (float) Math.sqrt(Math.max(0, r * r - xt * xt));
            addQuad(cv, mat, x + ox, y1, x + w - ox, y2, c, light);

            // Mirrors the top strips for the bottom arc, measuring xt downward from the bottom
            // arc's centre line.
            y1 = y + h - r + r / steps * i;
            y2 = y1 + r / steps;
            xt = (y1 + y2) / 2f - (y + h - r);
            xt = Math.max(0, Math.min(r, xt));
            ox = r - (float) Math.sqrt(Math.max(0, r * r - xt * xt));
            addQuad(cv, mat, x + ox, y1, x + w - ox, y2, c, light);
        }
        // The middle band is skipped when the two arcs already cover the full height, e.g. r 6 on
        // a 12-high box.
        if (h - r * 2 > 0.001f) {
            addQuad(cv, mat, x, y + r, x + w, y + h - r, c, light);
        }
    }

    /**
     * Emits four corners in the order (x1,y2), (x2,y2), (x2,y1), (x1,y1), each with the same color
     * and light.
     */
    private static void addQuad(class_4588 cv, Matrix4f mat,
                                float x1, float y1, float x2, float y2, int c, int light) {
        cv.method_22918(mat, x1, y2, 0f).method_39415(c).method_60803(light);
        cv.method_22918(mat, x2, y2, 0f).method_39415(c).method_60803(light);
        cv.method_22918(mat, x2, y1, 0f).method_39415(c).method_60803(light);
        cv.method_22918(mat, x1, y1, 0f).method_39415(c).method_60803(light);
    }

    /**
     * Thresholds are exclusive, so exactly half health takes the middle color and exactly a
     * quarter takes the last.
     */
    private static int healthBarColor(float ratio) {
        if (ratio > 0.5f) return 0xFF56D364;
        if (ratio > 0.25f) return 0xFFE3B341;
        return 0xFFF85149;
    }

    /**
     * Returns the shared equipmentList, filled with the four armorSlots followed by method_6047
     * and method_6079, skipping empty stacks, so it holds at most six items.
     */
    private List<class_1799> collectEquipment(class_1657 target) {
        equipmentList.clear();
        if (target == null || !showGear.isToggled()) return equipmentList;
        for (var slot : armorSlots) {
            class_1799 stack = target.method_6118(slot);
            if (stack != null && !stack.method_7960()) equipmentList.add(stack);
        }
        if (!target.method_6047().method_7960()) equipmentList.add(target.method_6047());
        if (!target.method_6079().method_7960()) equipmentList.add(target.method_6079());
        return equipmentList;
    }

    private void renderEquipment(class_4587 poseStack, class_4597 vcp,
                                 class_11659 cameraLightData,
                                 List<class_1799> stacks, int entityId, float startX, int light) {
        float gap = 1.0f;
        // Each slot advances by gearSpacing plus a 1-unit gap, matching the gearW width computed
        // in renderNameTag.
        float step = gearSpacing + gap;
        float slotY = -14f;

        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            float x = startX + i * step;

            poseStack.method_22903();
            poseStack.method_22904(x + gearSpacing / 2f, slotY + gearSpacing / 2f, 0);
            // The item is drawn in a unit-sized model space, so it is scaled up to gearSpacing and
            // its y is flipped back.
            poseStack.method_22905(gearSpacing, -gearSpacing, gearSpacing);

            // ключ кэша: id сущности и номер слота
            long key = (long) entityId << 3 | i;
            GearSlot holder = gearSlots.get(key);
            // method_65598 rebuilds the render state only when there is no holder or the stack
            // content differs from the cached copy; an equal stack in a new instance just
            // refreshes the copy and reference.
            if (holder == null || holder.cachedStack == null || !class_1799.method_31577(holder.cachedStack, stack)) {
                if (holder == null) { holder = new GearSlot(); gearSlots.put(key, holder); }
                client.method_65386().method_65598(holder.itemRenderer, stack, class_811.field_4317, client.field_1687, null, 0);
                holder.cachedStack = stack.method_7972();
                holder.lastStack = stack;
            } else if (holder.lastStack != stack) {
                holder.cachedStack = stack.method_7972();
                holder.lastStack = stack;
            }

            holder.itemRenderer.method_65604(poseStack, cameraLightData, light, class_4608.field_21444, 0);
            poseStack.method_22909();

            // Read after the pop, so durability and totem quads use tag coordinates, not the
            // scaled item space.
            Matrix4f mat = poseStack.method_23760().method_23761();
            if (showDurability.isToggled() && stack.method_7963()) {
                // Remaining durability fraction, with max damage floored at 1, e.g. damage 30 of
                // 100 gives 0.7, which rounds to 70 and takes the first durability color.
                float r = Math.max(0f, Math.min(1f, 1f - (float) stack.method_7919() / Math.max(1, stack.method_7936())));
                class_4588 cv = vcp.method_73477(class_12249.method_75999());
                float barY = slotY + gearSpacing - 0.5f;
                addQuad(cv, mat, x, barY, x + gearSpacing, barY + 1f, 0xB0101418, light);
                if (r > 0.001f) {
                    addQuad(cv, mat, x, barY, x + gearSpacing * r, barY + 1f, durabilityColor(Math.round(r * 100)), light);
                }
            }

            if (showTotemMark.isToggled() && stack.method_31574(class_1802.field_8288)) {
                class_4588 cv = vcp.method_73477(class_12249.method_75999());
                // Thin strip just above the slot for stacks matching class_1802.field_8288.
                addQuad(cv, mat, x, slotY - 2f, x + gearSpacing, slotY - 0.5f, 0xFFFFD34E, light);
            }
        }
    }

    /**
     * Thresholds are exclusive: 61 or more takes the first color, 26 to 60 the second, and 25 or
     * less the last.
     */
    private static int durabilityColor(int pct) {
        if (pct > 60) return 0xFFCED4E2;
        if (pct > 25) return 0xFFE3B341;
        return 0xFFF85149;
    }

    private String buildInfoText(class_1309 displayTarget, class_1657 target) {
        StringBuilder s = this.infoBuilder;
        s.setLength(0);
        // Health shown includes absorption, rounded, e.g. 17.5 plus 4 shows 22.
        if (showHealthNumber.isToggled()) s.append(Math.round(displayTarget.method_6032() + displayTarget.method_6067()));
        if (showDistance.isToggled() && displayTarget != client.field_1724) {
            // Parts are joined by two spaces only when something precedes them, giving text such
            // as "22  15м  42мс".
            if (s.length() > 0) s.append("  ");
            s.append(Math.round(client.field_1724.method_5739(displayTarget))).append("м");
        }
        // Ping is looked up by UUID in field_3944 and is omitted when there is no entry, so other
        // entities never show it.
        if (showPing.isToggled() && target != null && client.field_1724.field_3944 != null) {
            class_640 entry = client.field_1724.field_3944.method_2871(target.method_5667());
            if (entry != null) {
                if (s.length() > 0) s.append("  ");
                s.append(entry.method_2959()).append("мс");
            }
        }
        return s.toString();
    }

    private int nameColorFor(class_1657 player) {
        var fm = Client.instance == null ? null : Client.instance.getFriendManager();
        // Friends are matched by profile name through the friend manager, and a null color setting
        // falls back to a fixed color.
        if (markFriends.isToggled() && player != null && fm != null && fm.containsName(player.method_7334().name())) {
            Color c = friendColor.getColor();
            return c != null ? c.getRGB() : Color.GREEN.getRGB();
        }
        Color c = nameColor.getColor();
        return c != null ? c.getRGB() : 0xFFFFFFFF;
    }

    private int backgroundColor() {
        // Opacity in percent is mapped to alpha 0..255, e.g. 70 gives 178.5, which rounds to 179.
        int a = Math.round(Math.max(0f, Math.min(100f, backgroundOpacity.getValue())) * 2.55f);
        Color base = useThemeColor.isToggled() && Client.instance != null
                ? Client.instance.getThemeManager().getPalette().getBackground() : null;
        // The theme background is darkened to a quarter per channel, e.g. (200, 100, 40) becomes
        // (50, 25, 10); without a theme the RGB is 0.
        int r = base == null ? 0 : (base.getRed() / 4);
        int g = base == null ? 0 : (base.getGreen() / 4);
        int b = base == null ? 0 : (base.getBlue() / 4);
        return Math.min(255, a) << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Returns null until the module manager can supply the module; callers treat null as disabled.
     */
    private static NameTagsModule resolveInstance() {
        if (instance == null && Client.instance != null && Client.instance.getModuleManager() != null) {
            instance = Client.instance.getModuleManager().getModule(NameTagsModule.class);
        }
        return instance;
    }
}
