/*
 * Draws a draggable panel listing the player's active status effects. Each row shows an icon, a
 * name, an optional level, the time left and a progress bar. Every frame, render first syncs the
 * entry list with the player's current effects, then eases the panel's openness toward open or
 * closed, resizes the owner to fit, and draws background bars before header, text and icons. When
 * no effects are active but chat is open, a single translated placeholder row is shown instead of
 * entries. The per-row layout in render, computeWidth and renderEntries shares the same constants
 * and a fixed 21-pixel row step, so the three must change together.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class PotionsHud extends DraggableElement {

    @Override
    public final void render(class_332 context) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn, and no timing state is updated, until both client.field_1724 and
        // client.field_1687 are non-null.
        if (client.field_1724 == null || client.field_1687 == null)
            return;

        updateEffects(client);
        int activeCount = countActive();
        boolean showPlaceholder = activeCount == 0 && WidgetManager.isChatOpen();

        long now = System.currentTimeMillis();
        // The frame delta is capped at 0.1 s, so the first frame after a long pause still animates
        // smoothly.
        float deltaSec = Math.min(0.1f, (now - this.lastFrameTime) / 1000.0f);
        this.lastFrameTime = now;
        float targetOpen = (activeCount > 0 || showPlaceholder) ? 1.0f : 0.0f;
        // Openness moves a fixed fraction of the remaining gap each frame. At 60 fps, dt ≈ 0.0167,
        // so it moves 0.2 of the gap: from 0, it goes to 0.2 and then 0.36.
        this.openness += (targetOpen - this.openness) * Math.min(1.0f, deltaSec * 12.0f);
        // Below 0.01 the panel is skipped entirely, but lastFrameTime has already advanced.
        if (this.openness < 0.01f)
            return;

        float panelWidth = computeWidth(showPlaceholder);
        float panelHeight = GuiDraw.computeHeight(showPlaceholder ? 1 : activeCount, ROW_HEIGHT);
        // The size is rounded up so the owner's bounds cover the fractional panel.
        this.owner.setWidth((int) Math.ceil(panelWidth));
        this.owner.setHeight((int) Math.ceil(panelHeight));
        float originX = this.owner.posX;
        float originY = this.owner.posY;
        Matrix4f matrix = MatrixUtil.poseMatrix(context);

        // This local copy gives the lambda an effectively final value.
        float openness = this.openness;
        QuadRenderer.runWithDepth(() -> {
            GuiDraw.drawPanel(matrix, originX, originY, panelWidth, panelHeight, openness);
            // Rows start 6 + 12 + 4 = 22 pixels below the origin. Each step is 21, which is the
            // 19-pixel row plus a 2-pixel gap.
            float rowY = originY + 6.0f + 12.0f + 4.0f;
            int rows = showPlaceholder ? 1 : activeCount;
            for (int i = 0; i < rows; ++i) {
                GuiDraw.drawBar(matrix, originX + 6.0f, rowY, panelWidth - 12.0f, ROW_HEIGHT,
                        openness);
                rowY += 21.0f;
            }
        });

        String count = showPlaceholder ? "" : String.valueOf(activeCount);
        // drawHeader returns the y where rows begin. That value, rather than the 22-pixel offset,
        // positions the text.
        float rowStartY = GuiDraw.drawHeader(matrix, originX, originY, panelWidth,
                Lang.translate("Зелья"), count, this.openness);

        if (showPlaceholder) {
            BitmapFont font = FontHolder.fonts.get();
            String msg = Lang.translate("\u041d\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u043d\u044b\u0445 \u044d\u0444\u0444\u0435\u043a\u0442\u043e\u0432");

            GuiDraw.drawText(matrix, msg,
                    TextLayout.centerX(font, msg, FONT_SIZE, originX + 6.0f, panelWidth - 12.0f),
                    TextLayout.centerY(font, msg, FONT_SIZE, rowStartY, ROW_HEIGHT),
                    FONT_SIZE, GuiDraw.lightColor, this.openness);
            return;
        }
        renderEntries(context, matrix, originX, rowStartY, panelWidth);
    }

    /**
     * Width is clamped between 132 and 200. A row needs 35 + name + 12 for the icon + time. For
     * example, a 60-wide name and a 20-wide time give 127, which is raised to the minimum of 132.
     */
    private float computeWidth(boolean showPlaceholder) {
        float width = MIN_WIDTH;
        if (showPlaceholder) {
            width = Math.max(width, 18.0f + GuiDraw.textWidth(
                    Lang.translate("\u041d\u0435\u0442 \u0430\u043a\u0442\u0438\u0432\u043d\u044b\u0445 \u044d\u0444\u0444\u0435\u043a\u0442\u043e\u0432"), FONT_SIZE));
            return Math.min(MAX_WIDTH, width);
        }
        for (EffectEntry entry : this.effects) {
            if (entry.getFadeAnimation().getDirection() == Direction.BACKWARDS)
                continue;
            float rowWidth = 35.0f
                    + GuiDraw.textWidth(entry.getFullName(), FONT_SIZE) + ICON_SIZE
                    + GuiDraw.textWidth(entry.getTimeText(), FONT_SIZE);
            width = Math.max(width, rowWidth);
        }
        return Math.min(MAX_WIDTH, width);
    }

    private void renderEntries(class_332 context, Matrix4f matrix, float originX, float startY, float panelWidth) {
        float rowY = startY;
        Color textColor = GuiDraw.getDefaultColor();
        for (EffectEntry entry : this.effects) {
            if (entry.getFadeAnimation().getDirection() == Direction.BACKWARDS)
                continue;
            float elementOpen = this.openness * (float) entry.getFadeAnimation().getValue();
            // Invisible rows still advance rowY, so later text stays aligned with the bars drawn
            // in render.
            if (elementOpen < 0.01f) {
                rowY += 21.0f;
                continue;
            }

            class_1293 effect = entry.getEffect();
            class_2960 icon = entry.getIcon();

            // The alpha comes from the opacity. For example, 0.5 rounds 127.5 to 128, giving
            // 0x80FFFFFF.
            int color = Math.clamp(Math.round(elementOpen * 255.0f), 0, 255) << 24 | 0xFFFFFF;
            float iconX = originX + 6.0f + PADDING;
            float iconY = rowY + 2.0f;

            context.method_52707(class_10799.field_56883, icon,
                    Math.round(iconX), Math.round(iconY),
                    Math.round(ICON_SIZE), Math.round(ICON_SIZE), color);

            String name = entry.getBaseName();
            String amplifier = entry.getLevelText();
            float textX = iconX + ICON_SIZE + 5.0f;
            BitmapFont baseNameFont = FontHolder.fonts.get();
            float textY = TextLayout.centerY(baseNameFont, name, FONT_SIZE, iconY, ICON_SIZE);

            GuiDraw.drawText(matrix, name, textX, textY, FONT_SIZE, GuiDraw.shadowColor, elementOpen);
            // The level is omitted when its text is empty or "0".
            if (!amplifier.isEmpty() && !"0".equals(amplifier))
                GuiDraw.drawText(matrix, amplifier,
                        textX + GuiDraw.textWidth(name, FONT_SIZE) + 3.0f,
                        textY, FONT_SIZE, textColor, elementOpen);

            // Infinite effects get Integer.MAX_VALUE, so they never count as critical or warning.
            // Otherwise ticks are divided by 20 into whole seconds, so 59 gives 2.
            int timer = effect.method_48559() ? Integer.MAX_VALUE : effect.method_5584() / 20;
            Color timeColor = (timer <= CRITICAL_SECONDS)
                    ? GuiDraw.criticalColor
                    : (timer <= 10 ? GuiDraw.warningColor : textColor);
            float contentOpacity = elementOpen;
            // At 3 seconds or less, the opacity pulses between 0.6 and 1.0 of elementOpen, with
            // |sin| repeating about every 597 ms.
            if (timer <= CRITICAL_SECONDS) {
                float pulse = 0.4f * (float) Math.abs(Math.sin(System.currentTimeMillis() / 190.0));
                contentOpacity = elementOpen * (0.6f + pulse);
            }
            String timeText = entry.getTimeText();
            float timeRight = originX + panelWidth - 6.0f - PADDING;
            BitmapFont baseTimeFont = FontHolder.fonts.get();
            float timeX = TextLayout.alignLeft(baseTimeFont, timeText, FONT_SIZE, timeRight);
            float timeY = TextLayout.alignRight(FontHolder.fonts.get(), name, FONT_SIZE, timeText, FONT_SIZE, textY);
            GuiDraw.drawText(matrix, timeText, timeX, timeY, FONT_SIZE,
                    timer <= 10 ? timeColor : GuiDraw.lightColor, contentOpacity);

            float barLeft = textX;
            float barRight = originX + panelWidth - 6.0f - PADDING;
            // The bar sits at rowY + 19 - 2 - 2 = rowY + 15 and spans from the name's left edge to
            // the time's right edge.
            GuiDraw.drawProgress(matrix, barLeft, rowY + ROW_HEIGHT - 2.0f - PROG_H,
                    barRight - barLeft, entry.getRemainingRatio(), timeColor, contentOpacity);

            rowY += 21.0f;
        }
    }

    /**
     * Matches entries by reference equality on method_5579. A hit swaps in the fresh effect
     * instance and fades the row back in.
     */
    private boolean refreshEffect(class_1293 effect) {
        for (EffectEntry entry : this.effects) {
            if (entry.getEffect().method_5579() != effect.method_5579())
                continue;
            entry.setEffect(effect);
            entry.getFadeAnimation().setDirection(Direction.FORWARDS);
            return true;
        }
        return false;
    }

    private void updateEffects(class_310 client) {
        // The first pass adds an entry for each effect that has no matching entry yet.
        for (class_1293 effect : client.field_1724.method_6026()) {
            if (!refreshEffect(effect)) {
                this.effects.add(new EffectEntry(effect));
            }
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            EffectEntry entry = this.effects.get(i);
            // The second pass marks entries whose effect is gone and removes them in the same
            // pass. The i-- stops the element shifted into slot i from being skipped.
            if (!containsEffect(client.field_1724.method_6026(), entry)) {
                entry.getFadeAnimation().setDirection(Direction.BACKWARDS);
            }
            if (entry.getFadeAnimation().getDirection() == Direction.BACKWARDS) {
                this.effects.remove(i--);
            }
        }
        // The list is re-sorted by lowercased name every frame, so row order does not depend on
        // the order effects arrive.
        this.effects.sort(ORDER);
    }

    private static boolean containsEffect(Collection<class_1293> active, EffectEntry entry) {
        for (class_1293 effect : active) {
            if (effect.method_5579() == entry.getEffect().method_5579()) {
                return true;
            }
        }
        return false;
    }

    private int countActive() {
        int total = 0;
        for (EffectEntry entry : this.effects) {
            if (entry.getFadeAnimation().getDirection() != Direction.BACKWARDS)
                total++;
        }
        return total;
    }

    public PotionsHud() {
        super(new PotionsDraggable(), "Potions");
    }

    private final ArrayList<EffectEntry> effects = new ArrayList<>();
    private static final float ROW_HEIGHT = 19.0f;
    private static final float PROG_H = 2.0f;
    private static final float ICON_SIZE = 12.0f;
    private static final float PADDING = 3.0f;
    private static final float MIN_WIDTH = 132.0f;
    private static final float MAX_WIDTH = 200.0f;
    private static final float FONT_SIZE = 6.6f;
    private static final int CRITICAL_SECONDS = 3;
    private long lastFrameTime = System.currentTimeMillis();
    /**
     * Openness ranges from 0 to 1 and starts at 0, so the panel eases in on first display.
     */
    private float openness;
    private static final Comparator<EffectEntry> ORDER = Comparator.comparing(EffectEntry::getLowerName);
}
