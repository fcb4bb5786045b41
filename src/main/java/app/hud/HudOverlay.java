/*
 * Draws a HUD overlay on each frame. It has three parts: a watermark bar with up to two rows of
 * info fields, an optional now-playing card docked under it, and a panel for the entity being
 * looked at, which shows health, absorption, gear and extra stats. renderHud is the entry point
 * and calls renderWatermark and then renderTargetHud, with saved GL state around both. All state
 * is static and shared. Input handlers read geometry recorded by the last render: isOverWatermark,
 * cycleTarget, handleMediaClick and updateMediaBar test against field boxes, row bounds and the
 * media button rectangle from the previous frame.
 */
package app.hud;

import gne.InterfaceModule;
import hud.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.experimental.UtilityClass;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_640;
import net.minecraft.class_742;

/**
 * Lombok makes every field and method here static and the class non-instantiable. The fields
 * written without static are still one global copy shared by all callers.
 */
@UtilityClass
public class HudOverlay {
    /**
     * charWidth is the fixed per-character cell used by drawSpacedText for the Hp and Ab labels.
     * maxTextWidth caps the measured music label width that drives the watermark width animation.
     */
    private final static float fieldGap = 9f, charWidth = 3.35f, maxTextWidth = 118f;
    /**
     * Inset in GUI units from the screen edge for anchored positions. updateDraggableOffset also
     * adds it to the scroll offset.
     */
    private final static int edgeMargin = 4;
    /**
     * Logo drawn in the brand square of the watermark and as fallback artwork on the media card.
     */
    private final static class_2960 logoTexture = class_2960.method_60655("belrivik", "textures/gui/belrivik_logo.png");
    /**
     * These are unscaled sizes that get multiplied by a size factor at draw time. The media bar
     * width is (baseOffset + widthPerPercent * percent) * scale, so at 100% and scale 1 it is 45 +
     * 75 = 120. uiScale is an extra multiplier on the watermark and media size percentages.
     */
    private final static float
            watermarkWidth = 118f,
            widthPerPercent = 75f,
            textSize = 5.5f,
            iconSize = 26f,
            baseOffset = 45f,
            rowHeight = 36f,
            rowGap = 2.5F,
            shortPadding = 6f,
            tinyGap = 3f,
            headerOffset = 16f,
            trackHeight = 11f,
            unitScale = 1f,
            dragBorder = 5f,
            uiScale = 1.1f;
    /**
     * Offsets of the logo as fractions of its own size. With a logo 10 px wide it shifts 0.74 px
     * left and 0.2 px down.
     */
    public final static float iconOffsetX = -0.074f, iconOffsetY = 0.02f;
    /**
     * Target panel height in the wide layout; the compact layout uses iconSize (26) instead.
     */
    private final static int fullRowHeight = 36;
    /**
     * These rolling-text instances persist across frames, so their roll animation carries on while
     * buildField feeds them a new value each frame.
     */
    private final RollingText fpsRolling = new RollingText(3f);
    private final RollingText pingRolling = new RollingText(3f);
    private final RollingText tpsRolling = new RollingText(3f);
    private final RollingText bpsRolling = new RollingText(3f);
    /**
     * labelAlpha fades the music label back in after a track change. mediaAlpha blends the media
     * card between its docked and free sizes. frameDelta is the last frame time in seconds.
     * animatedWidth is the eased music label width.
     */
    private static float
            labelAlpha = 1f,
            mediaAlpha = 1f,
            frameDelta = 0.016f,
            animatedWidth;
    /**
     * Zero means no frame has been timed yet, so updateWatermarkAnimation uses 0.016 s for the
     * first frame.
     */
    private static long lastFrameNanos;
    private static int playPauseClicks;
    /**
     * Set when the card was docked and the watermark rows disappeared, so the card docks again
     * when rows come back.
     */
    private static boolean mediaResumePending;

    /**
     * The result must match what layoutFields advances: padding on both sides, each field's
     * measured width, and two gaps per separator. Example: three fields of 20, 30 and 25 with
     * edgePadding 6 and gap 7 give 12 + 75 + 28 = 115.
     */
    private float measureFields(List<Field> fields, WrappingTextRenderer renderer, float fontSize, float edgePadding, float markPadding, float gap) {
        // An empty row collapses to zero instead of just its padding.
        if (fields.isEmpty()) return 0f;
        float w = edgePadding * 2f;
        for (int i = 0; i < fields.size(); i++) {
            w += fields.get(i).measureWidth(renderer, fontSize, markPadding);
            if (i < fields.size() - 1) w += gap * 2f;
        }
        return w;
    }

    /**
     * lastMusicState is compared by reference. cachedStateKey joins title and artist with a NUL
     * character, so the label fade restarts only when the text actually changes.
     */
    private static NowPlayingMonitor.State lastMusicState;
    private static String cachedStateKey = "";
    /**
     * Screen rectangles of the fields drawn in the last frame. They are cleared and refilled by
     * renderWatermark and read by isOverWatermark and computeDragSlot.
     */
    private final List<FieldBox> fieldBoxes = new ArrayList<>(8);
    /**
     * Visibility of the media card is decided from its restored position once, on the first frame
     * it renders.
     */
    private boolean dragInitialized;
    private boolean mediaVisible = true;
    /**
     * Key of the field pressed over in isOverWatermark. cycleTarget consumes it, and
     * renderWatermark drops it when chat closes or the watermark is hidden.
     */
    private String pendingDragKey;
    /**
     * Row height and row gap of the last drawn watermark, in pixels. They are used as field box
     * height and to split the cursor between rows.
     */
    private float cardHeight, cardGap;
    /**
     * Top y of row 0 and of row 1 from the last frame.
     */
    private final float[] barBounds = new float[2];
    /**
     * Single-entry cache for trimText, keyed on the input string reference, the font size and the
     * width limit. The NaN starting values never compare equal, so the first call computes.
     */
    private String lastInputText;
    private float cachedTextLimit = Float.NaN;
    private float cachedMaxWidth = Float.NaN;
    private String cachedTrimmedText;
    /**
     * Reused each frame to avoid allocation; renderWatermark clears them before collecting fields.
     */
    private final List<Field> leftFields = new ArrayList<>(3);
    private final List<Field> rightFields = new ArrayList<>(4);
    private final Tenths tpsValue = new Tenths(), bpsValue = new Tenths();
    /**
     * Media play/pause button rectangle in pixels from the last card draw. A size of 0 makes
     * handleMediaClick ignore clicks.
     */
    private float closeX;
    private float mediaButtonY;
    private float mediaButtonSize;

    /**
     * Formats to one decimal with integer math and caches the last value per Tenths. Example:
     * 19.96 rounds to 200 and gives "20.0". Example: -1.25 rounds to -12, because Math.round goes
     * toward positive infinity on halves, and gives "-1.2". A value like -0.04 rounds to 0 and
     * prints "0.0" without a sign.
     */
    private static String formatTenths(float value, Tenths tenths) {
        if (value == tenths.lastValue) return tenths.lastText;
        long scaled = Math.round(value * 10.0);
        boolean negative = scaled < 0L;
        if (negative) scaled = -scaled;
        String text = scaled / 10L + "." + scaled % 10L;
        tenths.lastValue = value;
        tenths.lastText = negative ? "-" + text : text;
        return tenths.lastText;
    }

    /**
     * Returns null while the client or its module manager is not set up; the callers in this class
     * check for null before use.
     */
    private InterfaceModule findHudModule() {
        return Client.instance != null && Client.instance.getModuleManager() != null ? Client.instance.getModuleManager().getModule(InterfaceModule.class) : null;
    }

    /**
     * Eases toward 1 while the media element is enabled and toward 0 otherwise. Media drawing is
     * gated on it staying above 0.01.
     */
    private float watermarkAlpha;

    /**
     * Entry point for one frame. It returns early when the module is off, the client lacks
     * field_1724 or field_1687, or the extra tab is active.
     */
    public void renderHud() {
        // The media button takes clicks only while a frame draws it.
        mediaButtonSize = 0;
        InterfaceModule hud = findHudModule();
        if (hud == null || !hud.isEnabled()) return;
        class_310 mc = class_310.method_1551();
        // Field building and target lookup dereference field_1724, so nothing draws until both are
        // present.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // The tick runs before the extra-tab check, so it continues while the overlay itself is
        // hidden.
        ScreenCapture.tick();
        if (ExtraTabModule.isExtraTabActive()) return;
        // Everything drawn below sits between save and restore. Queued render states are flushed
        // before the GL state is restored.
        GuiRenderContext.saveGlState();
        boolean showWatermark = hud.getElements().contains("Watermark"), showMedia = hud.getElements().contains("Медиаплеер");
        // The alpha check keeps the watermark path running after both elements are turned off,
        // until the media fade-out finishes.
        if (showWatermark || showMedia || watermarkAlpha > 0.01f) renderWatermark(hud, showWatermark, showMedia);
        if (hud.getElements().contains("TargetHUD")) renderTargetHud(hud);
        RenderContextHolder.get().flushStates();
        GuiRenderContext.restoreGlState();
    }

    /**
     * Coordinates string cache. The MIN_VALUE sentinels force a rebuild on the first call.
     */
    private String cachedCoordsText = "";
    private int cachedX = Integer.MIN_VALUE, cachedY = Integer.MIN_VALUE, cachedBlockZ = Integer.MIN_VALUE;

    /**
     * Rebuilds the space-separated string only when one of the three block coordinates changes, so
     * an unchanged position allocates nothing.
     */
    private String formatCoords(class_310 mc) {
        int x = mc.field_1724.method_31477(), y = mc.field_1724.method_31478(), blockZ = mc.field_1724.method_31479();
        if (x != cachedX || y != cachedY || blockZ != cachedBlockZ || cachedCoordsText.isEmpty()) {
            cachedX = x;
            cachedY = y;
            cachedBlockZ = blockZ;
            cachedCoordsText = x + " " + y + " " + blockZ;
        }
        return cachedCoordsText;
    }

    /**
     * Draws the non-empty stacks of six slots in fixed order and returns the x just past the last
     * icon, where the subtitle may start. Example: with iconSize 8, a gap of 1.5 and three items,
     * the return value is x + 28.5.
     */
    private float renderArmor(class_1657 player, float x, float y, float iconSize, float textSize, float alpha) {
        float cur = x;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166, class_1304.field_6173, class_1304.field_6171}) {
            class_1799 stack = player.method_6118(slot);
            if (!stack.method_7960()) {
                // Item sprites are drawn at iconSize / 16 scale, so 8 gives half size.
                ItemSpriteRenderer.drawItem(stack, cur, y, iconSize / 16f, alpha);
                cur += iconSize + textSize;
            }
        }
        return cur;
    }

    /**
     * Checks every equipment slot value, not only the six that renderArmor draws. Any other entity
     * type returns false.
     */
    private boolean hasArmor(class_1309 e) {
        if (e instanceof class_1657 pe) {
            for (class_1304 s : class_1304.values()) if (!pe.method_6118(s).method_7960()) return true;
            return false;
        }
        return false;
    }

    /**
     * Removes and returns the first field with the key, or returns null when the key is absent.
     */
    private Field removeField(List<Field> list, String key) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).key().equals(key)) return list.remove(i);
        return null;
    }

    /**
     * Uses frame-rate independent exponential smoothing, moving by 1 - e^(-k * dt) of the
     * remaining distance each frame.
     */
    private void updateWatermarkAnimation(boolean media, NowPlayingMonitor.State state, float textWidth) {
        long now = System.nanoTime();
        // The delta is capped at 80 ms, so a stall does not make the animation jump.
        float delta = lastFrameNanos == 0L ? 0.016f : Math.min(0.08f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;
        frameDelta = delta;
        // Example: at dt 0.016 with k 12, the factor is 1 - e^-0.192, about 0.175, so 17.5% of the
        // gap closes this frame.
        float pos = 1f - (float) Math.exp(-delta * 12f), text = 1f - (float) Math.exp(-delta * 15f);
        watermarkAlpha += ((media ? 1f : 0f) - watermarkAlpha) * pos;
        // A zero or negative width, as on the first frame, is taken as already at the target
        // instead of growing from nothing.
        if (animatedWidth <= 0f) animatedWidth = textWidth;
        animatedWidth += (textWidth - animatedWidth) * pos;
        // Snaps when within 0.05 so the width settles exactly instead of approaching forever.
        if (Math.abs(textWidth - animatedWidth) < 0.05f) animatedWidth = textWidth;
        // A new state object with the same title and artist does not restart the label fade.
        if (media && state != lastMusicState) {
            String key = state.getTitle() + "\0" + state.getArtist();
            if (!key.equals(cachedStateKey)) {
                cachedStateKey = key;
                labelAlpha = 0f;
            }
            lastMusicState = state;
        }
        labelAlpha += (1f - labelAlpha) * text;
    }

    /**
     * Turns a resize drag into percentages, as the inverse of the media card layout. Size comes
     * from the vertical distance and width from the horizontal one. Size must be set first,
     * because the width formula reads it back.
     */
    public void updateMediaBar(double mouseX, double mouseY, int startX, int startY) {
        InterfaceModule hud = findHudModule();
        if (hud == null) return;
        float scale = getGuiScale();
        // Example: at GUI scale 1, dragging down 17.6 px gives 17.6 / 16 / 1.1 * 100 = 100%, a
        // card 16 * 1.1 px tall.
        hud.setMediaPlayerSize(((float) ((mouseY - startY) * scale) / 16f / uiScale) * 100f);
        // Example: at size 100%, dragging right 120 px gives (120 / 1.1 - 45) / 75 * 100, about
        // 85.5%. computeBarWidth then gives (45 + 75 * 0.855) * 1.1, about 120 again.
        hud.setMediaPlayerWidth((((float) ((mouseX - startX) * scale) / (uiScale * (hud.getMediaPlayerSize() / 100f))) - baseOffset / unitScale) / widthPerPercent * 100f);
    }

    /**
     * Gives the y to draw text of fontSize so that it sits centered on centerY, using the
     * renderer's center ratio.
     */
    private float baselineY(WrappingTextRenderer renderer, float fontSize, float centerY) {
        return centerY - fontSize * renderer.getCenterRatio();
    }

    /**
     * healthBarRolling is the panel's appear animation from 0 to 1. The other tweens smooth the
     * displayed health, health ratio, absorption, absorption fade and name position between
     * frames.
     */
    private final Tween healthBarRolling = new Tween();
    private final Tween healthRolling = new Tween(), healthRatioRolling = new Tween();
    private final Tween absorptionRolling = new Tween();
    private final Tween absorptionAlphaRolling = new Tween();
    private final Tween nameOffsetRolling = new Tween();
    /**
     * Entity ids used to tell when the target changes. The MIN_VALUE sentinels make the first
     * target count as a change.
     */
    private int lastTargetId = Integer.MIN_VALUE, lastMaxHealthEntityId = Integer.MIN_VALUE;
    /**
     * Becomes true after the first name position snap.
     */
    private boolean nameInitialized;

    /**
     * Lays out and draws the target panel inside its draggable, sizing the draggable in GUI units
     * from the pixel size.
     */
    private void renderTargetHud(InterfaceModule hud) {
        Draggable drag = findDraggable("TargetHudDraggable");
        if (drag == null) return;
        drag.markActivity();
        class_310 mc = class_310.method_1551();
        class_1309 target = findTargetEntity();
        // While a screen and chat are both open and nothing is targeted, the panel shows
        // field_1724 of the client instead.
        if (target == null && mc.field_1755 != null && WidgetManager.isChatOpen())
            target = mc.field_1724;
        // Snapping to 0 makes the next appearance animate in from zero.
        if (target == null) {
            healthBarRolling.snapTo(0);
            return;
        }
        healthBarRolling.update();
        // anim multiplies every alpha below, so the whole panel fades in together. Below 0.01 the
        // panel is skipped.
        healthBarRolling.animate(1.0, 0.24f, Easing.ACCENT);
        float anim = healthBarRolling.getFloatValue();
        if (anim <= 0.01f) return;
        float s = hud.getTargetHudSize() / 100f;
        boolean showGear = hud.isTargetHudFieldEnabled("Снаряжение цели");
        String subtitle = buildInfoLine(hud, target);
        // Because && binds tighter than ||, the wide layout applies when gear is shown and the
        // target wears something, or the info line is non-empty, or absorption exceeds 0.1.
        boolean wide = showGear && hasArmor(target) || !subtitle.isEmpty() || target.method_6067() > 0.1f;
        // Pixel sizes are divided by the GUI scale for the draggable. Example: 118 px wide at GUI
        // scale 2 gives 59 units.
        float viewW = watermarkWidth * s, viewH = (wide ? (float) fullRowHeight : iconSize) * s, gs = getGuiScale();
        drag.setWidth(Math.round(viewW / gs));
        drag.setHeight(Math.round(viewH / gs));
        drag.setCornerRadius(shortPadding * s / gs);
        updateDraggableOffset(drag);
        // Panel origin in pixels, taken from the draggable position after the scroll offset is
        // applied.
        float ox = drag.getX() * gs, oy = drag.getMinY() * gs;
        int accent = AlphaPresets.darkColor();
        WrappingTextRenderer tr = TextRenderers.textRenderer;
        drawPanelBackground(ox, oy, viewW, viewH, shortPadding * s, AlphaPresets.getGlowScale() * anim);
        // The wide layout uses a 26-unit icon and starts text at 36 units; the compact one uses 18
        // and 28.
        float iconBox = (wide ? iconSize : 18f) * s;
        drawEntityIcon(target, ox + 5f * s, oy + (viewH - iconBox) / 2f, iconBox, anim);
        float baseX = ox + (wide ? 36f : 28f) * s, headerY = oy + shortPadding * s, headerSize = 7f * s;
        // maxHealth holds the method_6032 value clamped at 0.
        float maxHealth = Math.max(0, target.method_6032()), absorption = Math.max(0, target.method_6067());
        // The bar scale is the larger of method_6063 and that value, at least 1, so the ratio
        // stays in 0..1 and cannot divide by zero. Example: 14 against 20 gives 0.7.
        float barScaleMax = Math.max(1, Math.max(target.method_6063(), maxHealth)), healthRatio = MathUtil.clamp(maxHealth / barScaleMax, 0, 1);
        // Jump straight to the new values on a target switch or when healing back to full
        if (target.method_5628() != lastTargetId || (healthRatio >= 0.995f && healthRatioRolling.getFloatValue() < 0.95f)) {
            // Snapping here means a new target shows its numbers at once instead of counting from
            // the last target's values.
            lastTargetId = target.method_5628();
            healthRolling.snapTo(maxHealth);
            healthRatioRolling.snapTo(healthRatio);
        } else {
            healthRolling.update();
            healthRatioRolling.update();
            healthRolling.animate(maxHealth, 0.34f, Easing.ACCENT);
            healthRatioRolling.animate(healthRatio, 0.34f, Easing.ACCENT);
        }
        // Shown numbers come from the tweens, so labels and bar glide between hits.
        float shownMax = Math.max(0, healthRolling.getFloatValue());
        float ratio = MathUtil.clamp(healthRatioRolling.getFloatValue(), 0, 1);
        // Absorption tweens track their own entity id. A switch snaps both value and fade, so
        // absorption from the previous target does not linger.
        boolean showAbs = absorption > 0.05f;
        if (target.method_5628() != lastMaxHealthEntityId) {
            lastMaxHealthEntityId = target.method_5628();
            absorptionRolling.snapTo(absorption);
            absorptionAlphaRolling.snapTo(showAbs ? 1.0 : 0.0);
        } else {
            absorptionRolling.update();
            absorptionAlphaRolling.update();
            // Absorption eases in faster than it eases out, and fading out uses the muted easing.
            absorptionRolling.animate(absorption, showAbs ? 0.28f : 0.34f, Easing.ACCENT);
            absorptionAlphaRolling.animate(showAbs ? 1.0 : 0.0, showAbs ? 0.20f : 0.32f, showAbs ? Easing.ACCENT : Easing.MUTED);
        }
        float shownAbs = Math.max(0, absorptionRolling.getFloatValue());
        float absAlpha = MathUtil.clamp(absorptionAlphaRolling.getFloatValue(), 0, 1);
        // The absorption bar uses the same scale as health, so 4 absorption on a scale of 20 fills
        // a fifth of the bar.
        float displayAbs = MathUtil.clamp(shownAbs / barScaleMax, 0, 1);
        // When absorption disappears, its label slides up as it fades. At absAlpha 0.5 and s = 1
        // it sits 3 px higher.
        float absOffset = showAbs ? 0 : -(1f - absAlpha) * 6f * s;
        // Labels round the tweened values and never go below 0.
        String healthLabel = Math.max(0, Math.round(shownMax)) + "Hp";
        String absorptionLabel = Math.max(0, Math.round(showAbs ? shownAbs : 0)) + "Ab";
        float labelSpacing = charWidth * s, labelSize = textSize * s, iconLabelSize = 7.5f * s;
        // Right edge of the health label, 7 units inside the panel's right side.
        float healthTextX = ox + watermarkWidth * s - 7f * s;
        // The glyph's distance from the panel's left edge is the health label's right edge minus
        // its width, the glyph size and a 1.5 gap. Example at s = 1 with "20Hp": 111 - 13.4 - 7.5
        // - 1.5 = 88.6.
        float nameOffset = watermarkWidth * s - 7f * s - healthLabel.length() * labelSpacing - iconLabelSize - 1.5f * s;
        nameOffsetRolling.update();
        // Snaps on the first use or when the target is more than 18 units away, so a large label
        // change does not slide across the panel. Smaller changes ease.
        if (!nameInitialized || Math.abs(nameOffsetRolling.getFloatValue() - nameOffset) > 18f * s) {
            nameOffsetRolling.snapTo(nameOffset);
            nameInitialized = true;
        } else nameOffsetRolling.animate(nameOffset, 0.24f, Easing.ACCENT);
        float targetNameX = ox + nameOffsetRolling.getFloatValue();
        float iconCenterY = headerY + centerShift(tr, headerSize);
        // The glyph from the symbol renderer is drawn vertically centered on the header line.
        TextRenderers.symbolRenderer.drawRawText("T", targetNameX, baselineY(TextRenderers.symbolRenderer, iconLabelSize, iconCenterY), iconLabelSize, ColorUtils.withAlpha(accent, anim));
        // The absorption label is right-aligned 2 units left of the glyph. While it is visible,
        // the name must end 1.5 units before it; otherwise the name may run up to the glyph.
        float absoluteXRight = targetNameX - 2.0f * s;
        float absoluteXLeft = absoluteXRight - absorptionLabel.length() * labelSpacing;
        float nameRightX = absAlpha > 0.01f ? absoluteXLeft - 1.5f * s : targetNameX - 1.5f * s;
        String name = target.method_5477().getString();
        // The name is clipped to the space between the text column and the labels, and skipped
        // when less than half a unit remains.
        float nameAvailWidth = Math.max(0, nameRightX - baseX);
        if (nameAvailWidth > 0.5f)
            tr.drawStyledText(name, baseX, headerY, nameAvailWidth, ColorUtils.grayWithAlphaFraction(255, anim), headerSize);
        float absoluteCenterY = baselineY(tr, labelSize, iconCenterY);
        if (absAlpha > 0.01f) drawSpacedText(tr, absorptionLabel, absoluteXRight, absoluteCenterY + absOffset, labelSize, labelSpacing, ColorUtils.fromRgbAlpha(255, 220, 62, anim * absAlpha));
        drawSpacedText(tr, healthLabel, healthTextX, absoluteCenterY, labelSize, labelSpacing, ColorUtils.grayWithAlphaFraction(255, anim));
        // The health bar sits lower in the wide layout and spans from the text column to the right
        // padding.
        float itemsY = oy + (wide ? 29f : 18f) * s, barX = baseX;
        float barWidth = viewW - (wide ? 36f : 28f) * s - shortPadding * s, barHeight = 1.5f * s;
        // The health graph, wide layout only, draws the last 36 sampled ratios as columns just
        // above the bar.
        if (wide && hud.isTargetHudFieldEnabled("График здоровья")) {
            float graphY = itemsY - 6f * s, graphHeight = 4.5f * s;
            float[] heights = updateHealthHistory(target, ratio);
            // Columns share the bar width equally. At 118 units of bar that is about 3.3 units
            // each.
            float barStep = barWidth / heights.length;
            for (int i = 0; i < heights.length; i++) {
                float h = heights[i];
                if (h <= 0.01f) continue;
                // A column has a minimum height of 0.6 units, and higher ratios draw more opaque.
                // Ratio 1 gets alpha 0.38.
                float height = Math.max(0.6f * s, graphHeight * h), alpha = (0.16f + 0.22f * h) * anim;
                Render.Render2D.drawLine(barX + i * barStep, graphY + graphHeight - height, Math.max(0.6f * s, barStep - 0.35f * s), height, ColorUtils.withAlpha(accent, alpha), 0.4f * s);
            }
        }
        // The dim track is drawn under the full bar width, then the fill is drawn over it with a
        // brighter gradient.
        int track = ColorUtils.grayWithAlphaFraction(32, 0.7f * anim);
        Render.Render2D.drawLine(barX, itemsY, barWidth, barHeight, track, 1f * s);
        if (ratio > 0.01f) {
            int light = ColorUtils.withAlpha(ColorUtils.scaleBrightness(accent, 0.45f), 0.96f * anim), base = ColorUtils.withAlpha(accent, anim);
            Render.Render2D.drawGradientBorder(barX, itemsY, barWidth * Math.min(1f, ratio), barHeight, new int[]{light, base, base, light}, 1f * s, 1f * s, 1f * s, 1f * s);
        }
        if (displayAbs > 0.001f && absAlpha > 0.01f) {
            int light = ColorUtils.fromRgbAlpha(133, 93, 13, 0.96f * anim * absAlpha), base = ColorUtils.fromRgbAlpha(255, 220, 60, anim * absAlpha);
            // The absorption bar is drawn 2.5 units above the health bar, not overlapping it.
            float absY = itemsY - 2.5f * s;
            Render.Render2D.drawGradientBorder(barX, absY, barWidth * displayAbs, barHeight, new int[]{light, base, base, light}, 1f * s, 1f * s, 1f * s, 1f * s);
        }
        float iconsX = barX;
        // Gear is drawn only for class_1657 targets. Otherwise the subtitle starts at the bar's
        // left edge.
        if (wide && showGear)
            if (target instanceof class_1657 pe)
                iconsX = renderArmor(pe, barX, oy + headerOffset * s, 8f * s, 1.5f * s, anim);
        if (wide && !subtitle.isEmpty()) {
            float subSize = (textSize - 0.3f) * s;
            // The subtitle is right-aligned to the panel but pushed right of the armor icons when
            // they would overlap.
            tr.drawRawText(subtitle, Math.max(iconsX + 2f * s, ox + viewW - 7f * s - tr.getTextWidth(subtitle, subSize)), oy + 17.5f * s, subSize, ColorUtils.grayWithAlphaFraction(190, 0.85f * anim));
        }
    }

    /**
     * Consumes the pending dragged field key and drops it into the layout slot under the cursor.
     * It returns false when nothing was pending, and true otherwise, even when the module is
     * missing.
     */
    public boolean cycleTarget() {
        String dragKey = pendingDragKey;
        pendingDragKey = null;
        if (dragKey == null) return false;
        InterfaceModule hud = findHudModule();
        if (hud == null) return true;
        // The drop slot is found from the last frame's boxes, which hold only visible fields, so
        // the slot counts visible fields.
        int[] target = computeDragSlot(class_310.method_1551(), dragKey);
        List<String> targetList = hud.getWatermarkLayout().get(target[0]);
        // Works on a copy without the dragged key, so the computed index is into the list without
        // it.
        List<String> keys = new ArrayList<>(targetList);
        keys.remove(dragKey);
        List<String> visStack = new ArrayList<>();
        for (String key : keys) if (hud.isWatermarkFieldEnabled(key)) visStack.add(key);
        // Map the slot among visible fields back to an index in the full layout list
        int stop = Math.max(0, Math.min(target[1], visStack.size())), index;
        // Example: keys A, C, D with C disabled give visible A, D. A slot of 1 maps to the index
        // of D, 2, placing the field after hidden C. A slot of 2 maps past D, to 3.
        if (stop < visStack.size()) index = keys.indexOf(visStack.get(stop));
        else index = visStack.isEmpty() ? 0 : keys.indexOf(visStack.get(visStack.size() - 1)) + 1;
        hud.moveWatermarkField(dragKey, target[0], index);
        return true;
    }

    private float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * The cache hit compares the string reference, not its content. formatMusicLabel returns the
     * same cached String while the track is unchanged, so repeated frames hit.
     */
    private String trimText(WrappingTextRenderer renderer, String text, float fontSize, float maxWidth) {
        if (text != null && text == lastInputText && fontSize == cachedTextLimit && maxWidth == cachedMaxWidth)
            return cachedTrimmedText;
        String result;
        // Fitting text is returned unchanged. Otherwise characters are dropped from the end one at
        // a time until the prefix plus "..." fits, stopping at one character.
        if (renderer.getTextWidth(text, fontSize) <= maxWidth) result = text;
        else {
            String ellipsis = "...";
            int len = text.length();
            while (len > 1 && renderer.getTextWidth(text.substring(0, len) + ellipsis, fontSize) > maxWidth) len--;
            // Trailing spaces are stripped before the ellipsis, so "Song  ..." becomes "Song...".
            result = text.substring(0, len).stripTrailing() + ellipsis;
        }
        lastInputText = text;
        cachedTextLimit = fontSize;
        cachedMaxWidth = maxWidth;
        cachedTrimmedText = result;
        return result;
    }

    /**
     * Works only while chat is open and the watermark element is shown. Mouse coordinates are
     * turned into pixels and tested against the last frame's field boxes. A hit stores the key for
     * cycleTarget as a side effect.
     */
    public boolean isOverWatermark(double mouseX, double mouseY) {
        if (!WidgetManager.isChatOpen()) return false;
        InterfaceModule hud = findHudModule();
        if (hud == null || !hud.isEnabled() || !hud.getElements().contains("Watermark")) return false;
        float scale = getGuiScale();
        double mx = mouseX * scale, my = mouseY * scale;
        // Box height is the stored row height, since FieldBox keeps no height.
        for (FieldBox box : fieldBoxes)
            if (mx >= box.boxX && mx <= box.boxX + box.boxWidth && my >= box.boxY && my <= box.boxY + cardHeight) {
                pendingDragKey = box.boxKey;
                return true;
            }
        return false;
    }

    /**
     * Draws right-aligned text on a fixed grid, one character per cell of width spacing, each
     * centered in its cell. Example: "20Hp" with spacing 3.35 starts 13.4 left of rightX.
     */
    private void drawSpacedText(WrappingTextRenderer renderer, String text, float rightX, float y, float fontSize, float spacing, int color) {
        float xPos = rightX - text.length() * spacing;
        for (int i = 0; i < text.length(); i++) {
            String letter = String.valueOf(text.charAt(i));
            float textWidth = renderer.getTextWidth(letter, fontSize);
            renderer.drawRawText(letter, xPos + i * spacing + (spacing - textWidth) * 0.5f, y, fontSize, color);
        }
    }

    /**
     * Offset from a line's top to its visual center for the given height.
     */
    private float centerShift(WrappingTextRenderer renderer, float height) {
        return height * renderer.getCenterRatio();
    }

    /**
     * Example: a width of 100% at scale 1.1 gives (45 + 75) * 1.1 = 132 px.
     */
    private float computeBarWidth(InterfaceModule hud, float scale) {
        float gemPercent = hud.getMediaPlayerWidth() / 100f;
        return (baseOffset + widthPerPercent * gemPercent) * scale;
    }

    /**
     * Ring of 36 health ratio samples taken at least 120 ms apart, about 4.3 s of history.
     */
    private final float[] healthHistory = new float[36];
    private int lastEntityId = Integer.MIN_VALUE;
    private long lastSampleMillis;

    /**
     * A new entity fills the whole history with its current ratio, so the graph starts flat
     * instead of showing the previous target. The same array is returned on each call and changed
     * by later calls.
     */
    private float[] updateHealthHistory(class_1309 entity, float value) {
        long now = System.currentTimeMillis();
        if (entity.method_5628() != lastEntityId) {
            lastEntityId = entity.method_5628();
            Arrays.fill(healthHistory, value);
            lastSampleMillis = now;
            return healthHistory;
        }
        // Sampling is limited by time, not frames: the oldest value shifts out and the newest goes
        // at the end.
        if (now - lastSampleMillis >= 120L) {
            lastSampleMillis = now;
            System.arraycopy(healthHistory, 1, healthHistory, 0, healthHistory.length - 1);
            healthHistory[healthHistory.length - 1] = value;
        }
        return healthHistory;
    }

    /**
     * Joins the enabled parts with two spaces, and returns an empty string when none apply. The
     * hits estimate updates its damage average only while that option is enabled, since
     * updateHealthDelta is called from here.
     */
    private String buildInfoLine(InterfaceModule hud, class_1309 entity) {
        class_310 mc = class_310.method_1551();
        StringBuilder sb = new StringBuilder();
        if (hud.isTargetHudFieldEnabled("Дистанция") && mc.field_1724 != null) {
            // Distance is rounded to a whole number before the unit suffix.
            sb.append(Math.round(mc.field_1724.method_5739(entity))).append("\u043c");
        }
        if (hud.isTargetHudFieldEnabled("Пинг") && entity instanceof class_1657 && mc.method_1562() != null) {
            // Ping comes from the player list entry found by the entity's method_5667. It is left
            // out when there is no entry.
            class_640 entry = mc.method_1562().method_2871(entity.method_5667());
            if (entry != null) {
                if (!sb.isEmpty()) sb.append("  ");
                sb.append(entry.method_2959()).append("\u043c\u0441");
            }
        }
        if (hud.isTargetHudFieldEnabled("Ударов до смерти")) {
            float perHit = updateHealthDelta(entity);
            if (perHit > 0.5f) {
                // Estimate = ceil((health + absorption) / average damage). Example: 18 + 4 with an
                // average of 5 gives ceil(4.4) = 5. It is shown only between 1 and 99.
                int hits = (int) Math.ceil((entity.method_6032() + entity.method_6067()) / perHit);
                if (hits > 0 && hits < 100) {
                    if (!sb.isEmpty()) sb.append("  ");
                    sb.append("~").append(hits).append("\u0443\u0434");
                }
            }
        }
        return sb.toString();
    }

    private void drawEntityIcon(class_1309 entity, float x, float y, float size, float alpha) {
        // class_742 entities draw two regions of their skin texture, the second on top of the
        // first. Other entities get a rounded box with the first letter of their name, or "?" for
        // an empty name.
        if (entity instanceof class_742 p) {
            class_2960 skin = IdentifierHelper.extractId(p.method_52814().comp_1626());
            int color = ColorUtils.grayWithAlphaFraction(255, alpha);
            // The corner radius scales with the icon, 4 at the full 26-unit size.
            Render.Images.drawTextureUv(skin, x, y, size, size, 1f / 8f, 1f / 8f, 2f / 8f, 2f / 8f, color, 0f, 4f * (size / 26f));
            Render.Images.drawTextureUv(skin, x, y, size, size, 5f / 8f, 1f / 8f, 6f / 8f, 2f / 8f, color, 0f, 4f * (size / 26f));
        } else {
            String str = entity.method_5477().getString();
            String letter = str.isEmpty() ? "?" : str.substring(0, 1).toUpperCase(Locale.ROOT);
            Render.Render2D.drawLine(x, y, size, size, ColorUtils.grayWithAlphaFraction(128, 0.1f * alpha), 4f * (size / 26f));
            // The letter is 40% of the box height, offset down by 30% of the box so it sits
            // centered.
            TextRenderers.textRenderer.drawPlainText(letter, x + size / 2f, y + (size - size * 0.4f) / 2f, size * 0.4f, ColorUtils.grayWithAlphaFraction(255, alpha));
        }
    }

    private String cachedMusicLabel, cachedMusicName, cachedSubtitle;
    private boolean cachedMusicFlag;

    /**
     * The cache compares the raw title, artist and availability before trimming, so it returns the
     * stored label until one of them changes.
     */
    private String formatMusicLabel(NowPlayingMonitor.State state) {
        if (cachedMusicLabel != null && state.isAvailable() == cachedMusicFlag && Objects.equals(state.getTitle(), cachedMusicName) && Objects.equals(state.getArtist(), cachedSubtitle))
            return cachedMusicLabel;
        // A null or blank title falls back to a fixed placeholder string.
        String title = state.getTitle() == null || state.getTitle().isBlank() ? "\u041c\u0443\u0437\u044b\u043a\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430" : state.getTitle().trim();
        String subtitle = state.getArtist() == null ? "" : state.getArtist().trim();
        // The artist is appended only when the state is available and the trimmed artist is
        // non-empty.
        String label = state.isAvailable() && !subtitle.isEmpty() ? title + "  \u00b7  " + subtitle : title;
        cachedMusicName = state.getTitle();
        cachedSubtitle = state.getArtist();
        cachedMusicFlag = state.isAvailable();
        cachedMusicLabel = label;
        return label;
    }

    /**
     * Builds one field for a layout key, pushing fresh values into the shared rolling texts.
     * Unknown keys return null, which collectFields skips.
     */
    private Field buildField(InterfaceModule hud, class_310 mc, String key) {
        switch (key) {
            case "TPS" -> {
                tpsRolling.setText(formatTenths(hud.getTpsValue(), tpsValue));
                return Field.ofRolling(key, "U", tpsRolling, "tps");
            }
            case "FPS" -> {
                fpsRolling.setText(String.valueOf(mc.method_47599()));
                return Field.ofRolling(key, "C", fpsRolling, "fps");
            }
            case "\u041F\u0438\u043D\u0433" -> {
                // Ping shows 0 when there is no network handler from method_1562 or no list entry
                // for field_1724.
                int ping = 0;
                if (mc.method_1562() != null) {
                    class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
                    if (entry != null) ping = entry.method_2959();
                }
                pingRolling.setText(String.valueOf(ping));
                return Field.ofRolling(key, "S", pingRolling, "ms");
            }
            case "BPS" -> {
                bpsRolling.setText(formatTenths(hud.getLastSpeed(), bpsValue));
                return Field.ofRolling(key, "V", bpsRolling, "bps");
            }
            case "\u041A\u043E\u043E\u0440\u0434\u0438\u043D\u0430\u0442\u044B" -> {
                return Field.ofText(key, "J", formatCoords(mc), "");
            }
            case "\u0421\u0435\u0440\u0432\u0435\u0440" -> {
                // A null method_1558 result shows the translated single-player label instead of an
                // address.
                String server = mc.method_1558() == null ? Lang.translate("Одиночная игра") : mc.method_1558().field_3761;
                StreamerMode streamMod = getMediaModule();
                // Server and name pass through StreamerMode.censor only while that module is
                // enabled.
                if (streamMod != null && streamMod.isEnabled()) server = streamMod.censor(server);
                return Field.ofText(key, "W", server, "");
            }
            case "\u041D\u0438\u043A" -> {
                String nick = mc.field_1724.method_5477().getString();
                StreamerMode streamMod = getMediaModule();
                if (streamMod != null && streamMod.isEnabled()) nick = streamMod.censor(nick);
                return Field.ofText(key, "N", nick, "");
            }
        }
        return null;
    }

    /**
     * Returns the window's scale factor halved and floored at 0.5. Factor 2 gives 1.0 and factor 3
     * gives 1.5; with no window it returns 1. Draggable positions and sizes in GUI units convert
     * to pixels by multiplying by this value.
     */
    public float getGuiScale() {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.method_22683() != null) return Math.max(1, mc.method_22683().method_4495()) / 2f;
        return 1f;
    }

    // Running average of damage per hit, used to estimate hits to kill
    private static float updateHealthDelta(class_1309 entity) {
        // Absorption counts as health, so a hit that only removes absorption still registers as
        // damage.
        float health = entity.method_6032() + entity.method_6067();
        // A new entity resets the baseline and returns 0, so no estimate shows until a hit is
        // seen.
        if (entity.method_5628() != lastHealthEntityId) {
            lastHealthEntityId = entity.method_5628();
            lastHealth = health;
            return smoothedHealthDelta = 0f;
        }
        // The drop is measured since the previous call, which happens once per drawn frame, so
        // damage spread across frames counts as separate hits.
        float delta = lastHealth - health;
        lastHealth = health;
        // Only drops between 0.5 and 40 count, so healing and small changes do not move the
        // average. The first hit sets it; later hits blend 70/30. Example: average 6 with a hit of
        // 4 gives 5.4.
        if (delta > 0.5f && delta < 40f)
            smoothedHealthDelta = smoothedHealthDelta <= 0f ? delta : smoothedHealthDelta * 0.7f + delta * 0.3f;
        return smoothedHealthDelta;
    }

    /**
     * One watermark field: a mark glyph followed by a value and an optional dimmer suffix. The
     * value is either plain text or a rolling text, and the factories set exactly one of the two.
     */
    private static class Field {
        private final String key, markValue;
        private final String textValue;
        private final RollingText rolling;
        private final String suffix;

        private Field(String key, String markValue, String textValue, RollingText rolling, String suffix) {
            this.key = key;
            this.markValue = markValue;
            this.textValue = textValue;
            this.rolling = rolling;
            this.suffix = suffix;
        }

        private static Field ofText(String key, String markValue, String textValue, String suffix) {
            return new Field(key, markValue, textValue, null, suffix);
        }

        private static Field ofRolling(String key, String markValue, RollingText rolling, String suffix) {
            return new Field(key, markValue, null, rolling, suffix);
        }

        private float measureValue(WrappingTextRenderer renderer, float fontSize) {
            return rolling != null ? rolling.measureWidth(renderer, fontSize) : renderer.getTextWidth(textValue, fontSize);
        }

        /**
         * Suffix spacing is the larger of a quarter of the font size and a space's width. This
         * mirrors drawField's advance, so measured and drawn widths agree.
         */
        private float measureWidth(WrappingTextRenderer renderer, float fontSize, float markPadding) {
            float trailing = suffix.isEmpty() ? 0f : Math.max(fontSize * 0.25f, renderer.getTextWidth(" ", fontSize)) + renderer.getTextWidth(suffix, fontSize);
            return markPadding + measureValue(renderer, fontSize) + trailing;
        }

        /**
         * Draws the mark at x, the value at x + textPadding and the suffix after the gap. It
         * returns the horizontal advance, which layoutFields adds to its cursor.
         */
        private float drawField(WrappingTextRenderer renderer, float x, float textY, float markY, float fontSize, float markWidth, float textPadding) {
            TextRenderers.markRenderer.drawRawText(markValue, x, markY, markWidth, AlphaPresets.darkColor());
            float valueX = x + textPadding, valueWidth = measureValue(renderer, fontSize);
            if (rolling != null) rolling.draw(renderer, valueX, textY, fontSize, AlphaPresets.fullAlpha());
            else renderer.drawRawText(textValue, valueX, textY, fontSize, AlphaPresets.fullAlpha());
            if (suffix.isEmpty()) return textPadding + valueWidth;
            float gap = Math.max(fontSize * 0.25f, renderer.getTextWidth(" ", fontSize));
            renderer.drawRawText(suffix, valueX + valueWidth + gap, textY, fontSize, AlphaPresets.dimAlpha());
            return textPadding + valueWidth + gap + renderer.getTextWidth(suffix, fontSize);
        }

        public String key() {
            return key;
        }

        public RollingText rolling() {
            return rolling;
        }

        public String suffix() {
            return suffix;
        }

        public String mark() {
            return markValue;
        }

        public String text() {
            return textValue;
        }
    }

    /**
     * Linear search of the registered draggables by name. Returns null when the client or manager
     * is missing or no name matches, and the callers then skip drawing.
     */
    private Draggable findDraggable(String dragName) {
        if (Client.instance == null || Client.instance.getDraggableManager() == null) return null;
        for (Draggable d : Client.instance.getDraggableManager().getDraggables()) if (dragName.equals(d.getName())) return d;
        return null;
    }

    /**
     * Baseline and running average for updateHealthDelta.
     */
    private float lastHealth = -1f, smoothedHealthDelta;
    private int lastHealthEntityId = Integer.MIN_VALUE;

    /**
     * Leaves one anchor value (free placement) alone. Other anchors pin the y to edgeMargin and
     * set x in GUI units: right-aligned, centered, or left by default. Example: a 480-wide screen
     * with 100 of content gives 376 on the right and 190 centered.
     */
    private void applyDraggableAnchor(InterfaceModule hud, Draggable drag, float contentWidth) {
        String anchor = hud.getWatermarkPosition();
        if ("\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u043e".equals(anchor)) return;
        int screenW = class_310.method_1551().method_22683().method_4486();
        drag.posY = edgeMargin;
        drag.posX = switch (anchor) {
            // Content wider than the screen clamps the right-anchored position to the left margin
            // instead of going negative.
            case "\u0421\u0432\u0435\u0440\u0445\u0443 \u0441\u043f\u0440\u0430\u0432\u0430" -> Math.max(edgeMargin, Math.round(screenW - contentWidth) - edgeMargin);
            case "\u0421\u0432\u0435\u0440\u0445\u0443 \u043f\u043e \u0446\u0435\u043d\u0442\u0440\u0443" -> Math.round((screenW - contentWidth) / 2);
            default -> edgeMargin;
        };
    }

    /**
     * Width of the docked media card, which follows the animated label width. A label 80 wide at
     * scale 1 gives 45 + 80 + 1 = 126.
     */
    private float computeBaseWidth(float scale) {
        return (baseOffset + animatedWidth + unitScale) * scale;
    }

    /**
     * True for every anchor value except two. renderWatermark applies the pending scroll offset
     * only when this is true.
     */
    private boolean isNotTopAnchored(InterfaceModule hud) {
        String anchor = hud.getWatermarkPosition();
        return !"\u0421\u0432\u0435\u0440\u0445\u0443 \u0441\u043b\u0435\u0432\u0430".equals(anchor) && !"\u0421\u0432\u0435\u0440\u0445\u0443 \u0441\u043f\u0440\u0430\u0432\u0430".equals(anchor);
    }

    // Row under the cursor and the number of fields other than the dragged one left of the cursor in that row
    private int[] computeDragSlot(class_310 mc, String dragKey) {
        // Mouse position converted from GUI units into pixels, matching the box coordinates.
        double mouseX = mc.field_1729.method_68879(mc.method_22683()) * getGuiScale(), mouseY = mc.field_1729.method_68883(mc.method_22683()) * getGuiScale();
        // Rows split halfway through the gap under row 0. Boxes whose center lies left of the
        // cursor are counted, excluding the dragged field.
        int row = mouseY < barBounds[0] + cardHeight + cardGap / 2f ? 0 : 1, before = 0;
        for (FieldBox box : fieldBoxes) {
            if (box.boxRow == row && !box.boxKey.equals(dragKey) && box.boxX + box.boxWidth / 2f < mouseX) before++;
        }
        return new int[]{row, before};
    }

    /**
     * Decides whether the card is docked under the watermark or free, then sizes and draws it.
     * Docked means it follows the watermark and takes its scale and label width; free means it
     * uses its own size and width percentages.
     */
    private void renderMediaPlayer(InterfaceModule hud, boolean hasContent, float startX, float startY, float contentWidth, float contentHeight, float gap, float scale, WrappingTextRenderer renderer, NowPlayingMonitor.State state, String label, float alpha) {
        Draggable drag = findDraggable("MediaPlayer");
        if (drag == null) return;
        drag.markActivity();
        // The dock spot is under the watermark content plus one row gap, aligned the same way the
        // rows are.
        float targetOriginX = startX + (contentWidth - computeBaseWidth(scale)) * getAnchorFactor(hud), targetOriginY = startY + contentHeight + gap, gs = getGuiScale();
        float dist = (float) Math.hypot(drag.getX() * gs - targetOriginX, drag.getY() * gs - targetOriginY);
        if (!dragInitialized) {
            dragInitialized = true;
            // On the first frame, a card restored at a saved position stays docked only if it lies
            // within 28 px * scale of the dock spot.
            mediaVisible = hasContent && (!drag.isRestored() || dist <= 28f * scale);
        }
        // Pressing undocks the card. When the rows vanish, a docked card is hidden but marked to
        // dock again once rows return.
        if (drag.isPressed()) {
            mediaVisible = false;
            mediaResumePending = false;
        } else if (!hasContent) {
            if (mediaVisible) mediaResumePending = true;
            mediaVisible = false;
        } else if (mediaResumePending) {
            mediaVisible = true;
            mediaResumePending = false;
        }
        // While dragging, the card snaps to docked whenever it comes within 28 px * scale of the
        // dock spot.
        if (drag.isDragging()) {
            mediaVisible = hasContent && dist <= 28f * scale;
            mediaResumePending = false;
        }
        // mediaAlpha eases toward the docked state with rate 13, and blends scale and width
        // between the free and docked layouts so undocking animates.
        mediaAlpha += ((mediaVisible ? 1f : 0f) - mediaAlpha) * (1f - (float) Math.exp(-frameDelta * 13f));
        float anchorPx = lerp(uiScale * hud.getMediaPlayerSize() / 100f, scale, mediaAlpha), barW = computeBarWidth(hud, anchorPx), cardW = lerp(barW, computeBaseWidth(anchorPx), mediaAlpha);
        // While docked, the card follows the watermark
        if (mediaVisible && !drag.isDragging()) {
            // A docked card is positioned from the watermark each frame, unless it is being
            // dragged.
            drag.posX = Math.round((startX + (contentWidth - cardW) * getAnchorFactor(hud)) / gs);
            drag.posY = Math.round(targetOriginY / gs);
        }
        drag.setWidth(Math.round(cardW / gs));
        // Card height is 16 px times the blended scale, matching the 16 used by updateMediaBar.
        drag.setHeight(Math.round(16f * anchorPx / gs));
        drag.setCornerRadius(5f * anchorPx / gs);
        // The card is drawn at the draggable's position, faded by watermarkAlpha.
        renderMediaCard(drag.getX() * gs, drag.getMinY() * gs, anchorPx, cardW, alpha * watermarkAlpha, renderer, state, label);
    }

    /**
     * Returns true and toggles play/pause when the click falls on the button drawn in the last
     * frame. It returns false when no button was drawn.
     */
    public boolean handleMediaClick(int x, int y) {
        if (mediaButtonSize <= 0) return false;
        float scale = getGuiScale();
        float mx = x * scale, my = y * scale;
        if (mx < closeX || mx > closeX + mediaButtonSize || my < mediaButtonY || my > mediaButtonY + mediaButtonSize)
            return false;
        playPauseClicks++;
        NowPlayingMonitor.dispatchAction(NowPlayingMonitor.Action.PLAY_PAUSE);
        return true;
    }

    /**
     * Pixel rectangle of one drawn field, tagged with its row. The height comes from cardHeight.
     */
    private static class FieldBox {
        private final String boxKey;
        private final float boxX, boxY, boxWidth;
        private final int boxRow;

        private FieldBox(String key, int row, float x, float y, float width) {
            this.boxKey = key;
            this.boxRow = row;
            this.boxX = x;
            this.boxY = y;
            this.boxWidth = width;
        }

        public String key() {
            return boxKey;
        }

        public int row() {
            return boxRow;
        }

        public float x() {
            return boxX;
        }

        public float y() {
            return boxY;
        }

        public float width() {
            return boxWidth;
        }
    }

    /**
     * Last value and text for formatTenths. NaN never equals a value, so the first call formats.
     */
    private static final class Tenths {
        private float lastValue = Float.NaN;
        private String lastText = "";
    }

    /**
     * Prefers the entity under the crosshair from field_1765, then field_1692. Either is used only
     * when it is a class_1309 and method_5805 is true.
     */
    private class_1309 findTargetEntity() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1765 instanceof class_3966 ehr
                && ehr.method_17782() instanceof class_1309 living
                && living.method_5805()) return living;
        if (mc.field_1692 instanceof class_1309 targeted
                && targeted.method_5805()) return targeted;
        return null;
    }

    /**
     * While playing, draws two bars; otherwise draws the play texture. The texture's left edge is
     * 0.42 of its width left of center, so it sits slightly right.
     */
    private void drawPauseIcon(float x, float y, float size, boolean playing, float alpha, float scale) {
        int color = AlphaPresets.alphaOf(alpha);
        float centerX = x + size / 2f, centerY = y + size / 2f;
        if (playing) {
            Render.Render2D.drawLine(centerX - 2f * scale, centerY - 2.8f * scale, 1.35f * scale, 5.6f * scale, color, 0.65f * scale);
            Render.Render2D.drawLine(centerX + 0.65f * scale, centerY - 2.8f * scale, 1.35f * scale, 5.6f * scale, color, 0.65f * scale);
        } else {
            float iconWidth = 5.2f * scale, iconHeight = 6.4f * scale;
            Render.Images.drawTexture(MediaArtwork.getPlayIcon(), centerX - iconWidth * 0.42f, centerY - iconHeight / 2f, iconWidth, iconHeight, color);
        }
    }

    /**
     * While dragging, or when the pending count is zero or less, the offset is 0. Otherwise the
     * offset is pendingCount + edgeMargin - y. Example: 20 pending at y 4 gives 20.
     */
    private void updateDraggableOffset(Draggable drag) {
        if (drag.isDragging()) {
            drag.setScrollOffset(0);
            return;
        }
        int pendingCount = PendingCounter.getPendingCount();
        if (pendingCount <= 0) {
            drag.setScrollOffset(0);
            return;
        }
        drag.setScrollOffset(pendingCount + edgeMargin - drag.getY());
    }

    /**
     * Fraction of the spare width placed before a narrower row: 0 for left, 1 for right, 0.5
     * otherwise. Example: a 150-wide row in 200 of content at 0.5 starts 25 in.
     */
    private float getAnchorFactor(InterfaceModule hud) {
        return switch (hud.getWatermarkPosition()) {
            case "\u0421\u0432\u0435\u0440\u0445\u0443 \u0441\u043b\u0435\u0432\u0430" -> 0f;
            case "\u0421\u0432\u0435\u0440\u0445\u0443 \u0441\u043f\u0440\u0430\u0432\u0430" -> 1f;
            default -> 0.5f;
        };
    }

    /**
     * Caches the StreamerMode lookup after it first succeeds. A null result is not cached, so the
     * lookup repeats until the module exists.
     */
    private StreamerMode getMediaModule() {
        StreamerMode module = mediaModule;
        if (module != null) return module;
        if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
        return mediaModule = Client.instance.getModuleManager().getModule(StreamerMode.class);
    }

    private StreamerMode mediaModule;

    /**
     * Lays out one card row: artwork or logo on the left, three level bars, the label, and a round
     * play/pause button on the right. The button rectangle is stored for handleMediaClick.
     */
    private void renderMediaCard(float originX, float originY, float scale, float cardWidth, float alpha, WrappingTextRenderer renderer, NowPlayingMonitor.State state, String label) {
        float cardHeight = 16f * scale, cardRadius = 5f * scale;
        drawPanelBackground(originX, originY, cardWidth, cardHeight, cardRadius, alpha);
        float artworkSize = 11f * scale, artworkPad = 2.5f * scale, artworkX = originX + artworkPad, artworkY = originY + artworkPad;
        class_2960 artwork = MediaArtwork.loadArtwork(state.getArtwork());
        // Artwork is tinted white with the card alpha in the top byte, so only its opacity
        // changes.
        if (artwork != null) Render.Images.drawTextureScaled(artwork, artworkX, artworkY, artworkSize, artworkSize, 1f, artworkSize * 0.24f, Math.round(alpha * 255f) << 24 | 0xFFFFFF);
        else {
            // Without artwork, a faint rounded square with the centered logo takes its place.
            Render.Render2D.drawLine(artworkX, artworkY, artworkSize, artworkSize, AlphaPresets.fadeColor(alpha * 0.16f), artworkSize * 0.24f);
            float logoSize = artworkSize * 0.64f, logoX = artworkX + (artworkSize - logoSize) / 2f + logoSize * iconOffsetX, logoY = artworkY + (artworkSize - logoSize) / 2f + logoSize * iconOffsetY;
            Render.Images.drawTexture(logoTexture, logoX, logoY, logoSize, logoSize, AlphaPresets.fadeColor(alpha));
        }
        float contentX = artworkX + artworkSize + 3f * scale, centerY = originY + cardHeight / 2f;
        long time = System.currentTimeMillis();
        // Equalizer bars, animated only while playing
        for (int i = 0; i < 3; i++) {
            // Each bar has its own speed, dividing time by 170, 225 and 280 ms, so they do not
            // move together.
            double waveTime = time / (170.0 + i * 55.0);
            // While playing, heights swing between 0.25 and 1. When paused they rest at 0.18,
            // giving 2.99 to 7.5 px and 2.99 px at scale 1.
            float waveHeight = state.isPlaying() ? 0.25f + 0.75f * (float) Math.abs(Math.sin(waveTime)) : 0.18f;
            float blockHeight = (2f + waveHeight * 5.5f) * scale;
            Render.Render2D.drawLine(contentX + i * 2.5f * scale, centerY - blockHeight / 2f, 1.25f * scale, blockHeight, AlphaPresets.fadeColor(alpha), 0.65f * scale);
        }
        float buttonSize = artworkSize, actionPadding = artworkPad, actionX = originX + cardWidth - actionPadding - buttonSize, actionY = originY + actionPadding;
        // Recorded each draw, so clicks test against the button's current position.
        closeX = actionX;
        mediaButtonY = actionY;
        mediaButtonSize = buttonSize;
        // The button background dims when the state is not available, and so does the icon.
        Render.Render2D.drawLine(actionX, actionY, buttonSize, buttonSize, AlphaPresets.fadeColor(state.isAvailable() ? alpha * 0.30f : alpha * 0.10f), buttonSize / 2f);
        drawPauseIcon(actionX, actionY, buttonSize, state.isPlaying(), alpha * (state.isAvailable() ? 1f : 0.35f), buttonSize / 10f);
        // The label starts after the three bars, which take 9 units, and must end 6 units before
        // the button.
        float textX = contentX + 9f * scale, textMaxW = actionX - 6f * scale - textX, textSizeMedia = 5.5f * scale;
        String trimmed = trimText(renderer, label, textSizeMedia, textMaxW);
        // After a track change, the label slides up into place as it fades in, starting 1.7 units
        // low.
        float yShift = (1f - labelAlpha) * 1.7f * scale;
        renderer.drawRawText(trimmed, textX, baselineY(renderer, textSizeMedia, centerY) + yShift, textSizeMedia, AlphaPresets.alphaOf(alpha * labelAlpha));
    }

    /**
     * Builds the field rows, applies a live drag preview, sizes and anchors the draggable, and
     * draws the brand square, rows and drag outline. It then hands off to the media card or
     * collapses it.
     */
    private void renderWatermark(InterfaceModule hud, boolean showWatermark, boolean showMedia) {
        Draggable drag = findDraggable("WatermarkDraggable");
        if (drag == null) return;
        if (showWatermark) drag.markActivity();
        // The size percentage and uiScale combine into s, and every unscaled measure below is
        // multiplied by s.
        float s = (hud.getWatermarkSize() / 100f) * uiScale, fontSize = textSize * s, markWidth = 5f * s, textPadding = shortPadding * s, rowHeight = 16f * s, padding = 5f * s;
        // These offsets center the mark glyph and the text vertically in the row.
        float markOffsetX = rowHeight / 2f - markWidth * TextRenderers.markRenderer.getCenterRatio();
        float textOffsetX = rowHeight / 2f - fontSize * TextRenderers.textRenderer.getCenterRatio();
        float fieldPadding = 8f * s, separatorGap = 7f * s, rowGap = 3f * s, blurPower = AlphaPresets.getGlowScale();
        WrappingTextRenderer renderer = TextRenderers.textRenderer;
        class_310 mc = class_310.method_1551();
        leftFields.clear();
        rightFields.clear();
        List<Field> left = leftFields, right = rightFields;
        if (showWatermark) collectFields(hud, mc, left, right);
        // A drag preview needs a pending key, the watermark shown and chat open; otherwise the key
        // is dropped.
        boolean dragging = showWatermark && pendingDragKey != null && WidgetManager.isChatOpen();
        if (!dragging) pendingDragKey = null;
        Field insertedField = null;
        if (dragging) {
            // The dragged field is removed from its row and inserted at the slot under the cursor,
            // so the layout shows the drop result before release.
            insertedField = removeField(left, pendingDragKey);
            if (insertedField == null) insertedField = removeField(right, pendingDragKey);
            // A key that no longer builds a field, such as a disabled one, cancels the drag.
            if (insertedField == null) {
                dragging = false;
                pendingDragKey = null;
            } else {
                int[] target = computeDragSlot(mc, pendingDragKey);
                List<Field> targetList = target[0] == 0 ? left : right;
                // The insert index is clamped, since the slot count comes from the last frame's
                // boxes.
                targetList.add(Math.max(0, Math.min(target[1], targetList.size())), insertedField);
            }
        }
        // With row 0 empty and no drag, row 1 moves up, so a single row always draws as row 0.
        if (!dragging && left.isEmpty()) {
            left = right;
            right = List.of();
        }
        // The brand square adds rowHeight + 2.5 units to row 0. During a drag, an empty row gets a
        // 36-unit placeholder as a drop target.
        float brandWidth = rowHeight + 2.5f * s, placeholderWidth = 36f * s, leftWidth = left.isEmpty() && !dragging ? 0f : brandWidth + (left.isEmpty() ? placeholderWidth : measureFields(left, renderer, fontSize, textPadding, fieldPadding, separatorGap)), rightWidth = right.isEmpty() && dragging ? placeholderWidth : measureFields(right, renderer, fontSize, textPadding, fieldPadding, separatorGap);
        NowPlayingMonitor.State musicState = showMedia ? NowPlayingMonitor.getState() : NowPlayingMonitor.State.EMPTY;
        String musicLabel = formatMusicLabel(musicState);
        // Measured at the unscaled text size and capped at 118. The animation scales it later
        // through computeBaseWidth.
        float musicWidth = Math.min(renderer.getTextWidth(musicLabel, textSize), maxTextWidth);
        updateWatermarkAnimation(showMedia, musicState, musicWidth);
        boolean hasMedia = watermarkAlpha > 0.01f;
        // A drag always shows two rows, so either can receive the field.
        int rows = dragging ? 2 : left.isEmpty() ? 0 : right.isEmpty() ? 1 : 2;
        float totalHeight = rows == 0 ? 0f : rowHeight * rows + rowGap * (rows - 1), contentWidth = Math.max(leftWidth, rightWidth), gs = getGuiScale();
        drag.setCornerRadius(padding / gs);
        // With no rows the draggable shrinks to zero size and skips anchoring and offset.
        if (rows > 0) {
            drag.setWidth(Math.round(contentWidth / gs));
            drag.setHeight(Math.round(totalHeight / gs));
            applyDraggableAnchor(hud, drag, contentWidth / gs);
            if (isNotTopAnchored(hud)) updateDraggableOffset(drag);
            else drag.setScrollOffset(0);
        } else {
            drag.setWidth(0);
            drag.setHeight(0);
        }
        float originX = drag.getX() * gs, originY = drag.getMinY() * gs;
        // Rows narrower than the content are placed by the anchor factor.
        float anchor = getAnchorFactor(hud), leftStartX = originX + (contentWidth - leftWidth) * anchor, rightStartX = originX + (contentWidth - rightWidth) * anchor;
        fieldBoxes.clear();
        // Geometry stored for isOverWatermark and computeDragSlot.
        barBounds[0] = originY;
        barBounds[1] = originY + rowHeight + rowGap;
        cardHeight = rowHeight;
        cardGap = rowGap;
        if (!left.isEmpty() || dragging) {
            // The brand square and the field panel are separate rounded, blurred shapes.
            Render.Render2D.drawCircle(leftStartX, originY, rowHeight, rowHeight - 0.5f, ColorUtils.grayWithAlphaFraction(0, 0.1f), padding, 8f, 1f);
            Render.Blur.blurRect(leftStartX, originY, rowHeight, rowHeight, 1f, padding, ColorUtils.withAlpha(ColorUtils.getGradientColor(), blurPower));
            float logoSize = textPadding * 1.6f, logoX = leftStartX + (rowHeight - logoSize) / 2f + logoSize * iconOffsetX, logoY = originY + (rowHeight - logoSize) / 2f + logoSize * iconOffsetY;
            Render.Images.drawTexture(logoTexture, logoX, logoY, logoSize, logoSize, AlphaPresets.darkColor());
            float fieldsStartX = leftStartX + brandWidth, fieldsWidth = leftWidth - brandWidth;
            Render.Render2D.drawCircle(fieldsStartX, originY, fieldsWidth, rowHeight - 0.5f, ColorUtils.grayWithAlphaFraction(0, 0.1f), padding, 8f, 1f);
            Render.Blur.blurRect(fieldsStartX, originY, fieldsWidth, rowHeight, 1f, padding, ColorUtils.withAlpha(ColorUtils.getGradientColor(), blurPower));
            layoutFields(left, 0, renderer, fieldsStartX + textPadding, originY, fontSize, markWidth, textOffsetX, markOffsetX, fieldPadding, separatorGap);
        }
        if (!right.isEmpty() || dragging) {
            float rightY = originY + rowHeight + rowGap;
            Render.Render2D.drawCircle(rightStartX, rightY, rightWidth, rowHeight - 0.5f, ColorUtils.grayWithAlphaFraction(0, 0.1f), padding, 8f, 1f);
            Render.Blur.blurRect(rightStartX, rightY, rightWidth, rowHeight, 1f, padding, ColorUtils.withAlpha(ColorUtils.getGradientColor(), blurPower));
            layoutFields(right, 1, renderer, rightStartX + textPadding, rightY, fontSize, markWidth, textOffsetX, markOffsetX, fieldPadding, separatorGap);
        }
        // Outlines the dragged field at its previewed position.
        if (insertedField != null) for (FieldBox box : fieldBoxes)
            if (box.key().equals(insertedField.key()))
                Render.Render2D.drawRectOutline(box.x() - 2f * s, box.y() + 2f * s, box.width() + 4f * s, rowHeight - 4f * s, 0.7f * s, AlphaPresets.darkColor(), 3f * s);
        // The media card docks only when there are rows. When media has faded out, its button and
        // draggable are collapsed so they take no clicks.
        if (hasMedia)
            renderMediaPlayer(hud, rows > 0, originX, originY, contentWidth, totalHeight, rowGap, s, renderer, musicState, musicLabel, blurPower);
        else {
            mediaButtonSize = 0;
            Draggable mediaDrag = findDraggable("MediaPlayer");
            if (mediaDrag != null) {
                mediaDrag.setWidth(0);
                mediaDrag.setHeight(0);
            }
        }
    }

    /**
     * Draws fields left to right, with a separator glyph and two gaps between neighbours, the same
     * advance measureFields assumes. Each field's box is recorded for hit testing.
     */
    private void layoutFields(List<Field> fields, int row, WrappingTextRenderer renderer, float contentX, float originY, float fontSize, float markWidth, float textOffsetX, float markOffsetX, float fieldGap, float separatorGap) {
        float cursorX = contentX;
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                TextRenderers.symbolRenderer.drawRawText("C", cursorX + separatorGap * 0.5f, originY + markOffsetX, markWidth, AlphaPresets.highlightAlpha());
                cursorX += separatorGap * 2f;
            }
            float startX = cursorX;
            cursorX += fields.get(i).drawField(renderer, cursorX, originY + textOffsetX, originY + markOffsetX, fontSize, markWidth, fieldGap);
            fieldBoxes.add(new FieldBox(fields.get(i).key(), row, startX, originY, cursorX - startX));
        }
    }

    /**
     * Reads rows 0 and 1 of the layout, so the layout must hold at least two lists. Disabled keys
     * and keys buildField does not know are skipped.
     */
    private void collectFields(InterfaceModule hud, class_310 mc, List<Field> leftList, List<Field> rightList) {
        List<List<String>> layout = hud.getWatermarkLayout();
        for (int row = 0; row < 2; row++) {
            List<Field> target = row == 0 ? leftList : rightList;
            for (String key : layout.get(row)) {
                if (!hud.isWatermarkFieldEnabled(key)) continue;
                Field field = buildField(hud, mc, key);
                if (field != null) target.add(field);
            }
        }
    }

    /**
     * A faint dark rounded shape, then a blur tinted with the gradient colour at the given
     * strength. The watermark rows repeat these two calls inline.
     */
    private void drawPanelBackground(float originX, float originY, float cardWidth, float cardHeight, float radius, float blurPower) {
        Render.Render2D.drawCircle(originX, originY, cardWidth, cardHeight - 0.5f, ColorUtils.grayWithAlphaFraction(0, 0.1f), radius, 8f, 1f);
        Render.Blur.blurRect(originX, originY, cardWidth, cardHeight, 1f, radius, ColorUtils.withAlpha(ColorUtils.getGradientColor(), blurPower));
    }
}
