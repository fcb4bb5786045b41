/*
 * Keeps a panel of the player's active item cooldowns in step with the engine's cooldown manager
 * and draws it each frame. render measures the frame time and calls updateRows, which creates,
 * refreshes and fades rows keyed by item identifier. It then sizes the draggable owner from
 * computeWidth and the panel height, and draws the backgrounds, the header and each row. Rows live
 * in an insertion-ordered map, so they are drawn in the order they first appeared. findStack
 * supplies a row's icon stack once, when the row is created.
 */
package app.hud;

import BelriVik.Mixins.Hooks.ItemCooldownAccessor;
import BelriVik.Mixins.Hooks.TickWindowAccessor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.joml.Matrix4f;

/**
 * Panel listing the player's item cooldowns as rows of icon, name, remaining time and bar. Rows
 * fade in and out. With no cooldowns, a placeholder row shows only while chat is open.
 */
@Environment(EnvType.CLIENT)
public final class CooldownHud extends DraggableElement {
    /**
     * Width bounds in pixels for computeWidth; a row whose text needs more room is still laid out
     * within 200.
     */
    private static final float minWidth = 132.0F;
    private static final float maxWidth = 200.0F;
    private static final float rowHeight = 19.0F;
    private static final float iconSize = 12.0F;
    private static final float iconSlot = 12.0F;
    private static final float innerPadding = 3.0F;
    private static final float headerPadding = 2.0F;
    private static final float unitScale = 1.0F;

    /**
     * Keyed by cooldown identifier; the insertion order of the LinkedHashMap is the drawing order.
     */
    private final Map<class_2960, Row> rows = new LinkedHashMap<>();
    /**
     * Panel opacity, eased toward 1 while there is anything to show and toward 0 otherwise.
     */
    private float visibility;
    /**
     * Wall-clock time of the previous render, used to derive the frame delta.
     */
    private long lastFrameTime = System.currentTimeMillis();

    public CooldownHud() {
        super(new Draggable("CooldownHUD", 6, 160, 132, 40), "Cooldowns");
    }

    /**
     * At 10 s or more, shows whole seconds rounded up, e.g. 12.3 gives "13". Below 10 s, shows one
     * decimal taken from rounded tenths, e.g. 3.46 gives 35 tenths, which gives "3.5".
     */
    private static String formatDuration(float seconds) {
        if (seconds >= 10.0F) {
            return (int) Math.ceil(seconds) + Lang.translate("с");
        }
        long tenths = Math.round(seconds * 10.0);
        return tenths / 10L + "." + tenths % 10L + Lang.translate("с");
    }

    /**
     * Reads the engine's entries and current tick through the accessor mixins and refreshes or
     * creates a row for each entry that has a tick window. Rows whose key is gone from the engine
     * map are then emptied, and every row's fade eases toward its target.
     */
    private void updateRows(class_746 player, float delta) {
        class_1796 cooldownManager = player.method_7357();
        ItemCooldownAccessor cooldown = (ItemCooldownAccessor) cooldownManager;
        Map<class_2960, ?> engineEntries = cooldown.belrivik$entries();
        int currentTick = cooldown.belrivik$tick();
        // At 60 fps (delta about 0.0167) roughly 0.2 of the gap closes per frame; the cap at 1
        // stops overshoot on slow frames.
        float easing = Math.min(1.0F, delta * 12.0F);
        for (Map.Entry<?, ?> entry : engineEntries.entrySet()) {
            if (!(entry.getValue() instanceof TickWindowAccessor active)) {
                continue;
            }
            // The minimum of 1 keeps the fill division from dividing by zero. Example: start 100,
            // end 140 and tick 120 give total 40, left 20, 1.0 seconds and fill 0.5.
            int total = Math.max(1, active.belrivik$endTick() - active.belrivik$startTick());
            int left = Math.max(0, active.belrivik$endTick() - currentTick);
            Row row = rows.get(entry.getKey());
            if (row == null) {
                class_1799 stack = findStack(player, cooldownManager, (class_2960) entry.getKey());
                // With no inventory stack and no registry item, no row is made, and the lookup
                // repeats next frame.
                if (stack.method_7960()) {
                    continue;
                }
                row = new Row(stack, stack.method_7964().getString());
                rows.put((class_2960) entry.getKey(), row);
            }
            row.active = true;
            // 20 ticks per second.
            row.remainingSeconds = left / 20.0F;
            row.fill = Math.clamp((float) left / total, 0.0F, 1.0F);
        }
        Iterator<Map.Entry<class_2960, Row>> iterator = rows.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_2960, Row> next = iterator.next();
            Row value = next.getValue();
            // A row whose entry has ended drops to zero time and fill but stays until its fade
            // falls below 0.02.
            if (!engineEntries.containsKey(next.getKey())) {
                value.active = false;
                value.remainingSeconds = 0.0F;
                value.fill = 0.0F;
            }
            value.fade += ((value.active ? 1.0F : 0.0F) - value.fade) * easing;
            if (!value.active && value.fade < 0.02F) {
                iterator.remove();
            }
        }
    }

    /**
     * The scale runs from 0.525 to 0.75 of the 16-pixel item as fade rises, centred in the
     * 12-pixel box (16 × 0.75 = 12 gives offset 0). The try/finally keeps the pose stack balanced
     * even if drawing the item throws.
     */
    private void drawIcon(class_332 context, class_1799 stack, float x, float y, float fade) {
        float scale = 0.75F * (0.7F + 0.3F * Math.clamp(fade, 0.0F, 1.0F));
        float offset = (iconSize - 16.0F * scale) / 2.0F;
        context.method_51448().pushMatrix();
        try {
            context.method_51448().translate(x + offset, y + offset);
            context.method_51448().scale(scale, scale);
            context.method_51427(stack, 0, 0);
        } finally {
            context.method_51448().popMatrix();
        }
    }

    /**
     * Prefers an inventory stack whose cooldown key equals id, copied with count 1. Otherwise it
     * returns a new stack of the registry item, or the empty stack when the id resolves to nothing
     * or air.
     */
    private static class_1799 findStack(class_746 player, class_1796 cooldownManager, class_2960 id) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!stack.method_7960() && id.equals(cooldownManager.method_62836(stack))) {
                return stack.method_46651(1);
            }
        }
        class_1792 item = class_7923.field_41178.method_63535(id);
        return item != null && item != class_1802.field_8162 ? new class_1799(item) : class_1799.field_8037;
    }

    @Override
    public final void render(class_332 context) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // On this early return lastFrameTime isn't updated, so the next frame's delta hits the 0.1
        // cap.
        if (player == null || client.field_1687 == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Capping at 0.1 makes the easing factor at most min(1, 1.2), so a long gap snaps the
        // fades to their targets.
        float delta = Math.min(0.1F, (now - lastFrameTime) / 1000.0F);
        lastFrameTime = now;
        updateRows(player, delta);
        List<Row> active = new ArrayList<>(rows.values());
        // With no rows, the placeholder shows only while chat is open; otherwise the whole panel
        // fades out.
        boolean showWidget = active.isEmpty() && WidgetManager.isChatOpen();
        float targetVisibility = active.isEmpty() && !showWidget ? 0.0F : 1.0F;
        visibility += (targetVisibility - visibility) * Math.min(1.0F, delta * 12.0F);
        // Nothing is drawn this frame, and the owner keeps its previous size.
        if (visibility < 0.01F) {
            return;
        }
        BitmapFont font = FontHolder.current.get();
        float width = computeWidth(active, showWidget);
        float height = GuiDraw.panelHeight(showWidget ? 1 : Math.max(1, active.size()), rowHeight);
        owner.setWidth((int) Math.ceil(width));
        owner.setHeight((int) Math.ceil(height));
        float posX = owner.posX;
        float posY = owner.posY;
        Matrix4f matrix = MatrixUtil.poseMatrix(context);
        float opacity = visibility;
        int rowCount = showWidget ? 1 : active.size();
        // Row slots start below the 6 px margin, the 12 px header and a 4 px gap, and step by row
        // height plus 2, the same step the row loop below uses.
        QuadRenderer.runWithDepth(() -> {
            GuiDraw.drawPanel(matrix, posX, posY, width, height, opacity);
            float banner = posY + 6.0F + 12.0F + 4.0F;
            for (int index = 0; index < rowCount; index++) {
                GuiDraw.drawRowBackground(matrix, posX + 6.0F, banner, width - 12.0F, rowHeight, opacity);
                banner += rowHeight + 2.0F;
            }

        });
        // drawHeader returns the y of the first row; the placeholder gets no count.
        float rowY = GuiDraw.drawHeader(matrix, posX, posY, width, Lang.translate("Кулдауны"), showWidget ? "" : String.valueOf(active.size()), visibility);
        if (showWidget) {
            String label = Lang.translate("Нет кулдаунов");
            GuiDraw.drawText(
                    matrix,
                    label,
                    TextLayout.centerY(font, label, 6.6F, posX + 6.0F, width - 12.0F),
                    TextLayout.centerX(font, label, 6.6F, rowY, rowHeight),
                    6.6F,
                    GuiDraw.MUTED_TEXT_COLOR,
                    visibility
            );
            return;
        }
        Color secondaryText = GuiDraw.secondaryTextColor();
        for (Row row : active) {
            float alpha = visibility * row.fade;
            float startX = posX + 6.0F + 3.0F;
            float iconY = rowY + 2.0F;
            drawIcon(context, row.stack, startX, iconY, row.fade);
            String text = row.label;
            float textX = startX + iconSize + 5.0F;
            float textY = TextLayout.centerX(font, text, 6.6F, iconY, iconSize);
            GuiDraw.drawText(matrix, text, textX, textY, 6.6F, GuiDraw.TEXT_COLOR, alpha);
            // Under one second left, the time and the bar use the alert color; a row at 0, which
            // is fading out, is not highlighted.
            boolean ready = row.remainingSeconds > 0.0F && row.remainingSeconds <= 1.0F;
            Color accent = ready ? GuiDraw.ALERT_COLOR : secondaryText;
            String timeLabel = formatDuration(row.remainingSeconds);
            float timeX = TextLayout.alignLeft(font, timeLabel, 6.6F, posX + width - 6.0F - 3.0F);
            GuiDraw.drawText(matrix, timeLabel, timeX, TextLayout.alignRight(font, text, 6.6F, timeLabel, 6.6F, textY), 6.6F, ready ? accent : GuiDraw.MUTED_TEXT_COLOR, alpha);
            GuiDraw.drawProgressBar(matrix, textX, rowY + rowHeight - 2.0F - 2.0F, posX + width - 6.0F - 3.0F - textX, row.fill, accent, alpha);
            rowY += rowHeight + 2.0F;
        }
    }

    /**
     * The widest row decides the width: 35 px of margins and icon, the label, a 12 px gap and the
     * time text, clamped to 132–200.
     */
    private float computeWidth(List<Row> active, boolean showWidget) {
        float width = minWidth;
        if (showWidget) {
            return Math.min(maxWidth, Math.max(width, 6.0F + 12.0F + GuiDraw.textWidth(Lang.translate("Нет кулдаунов"), 6.6F)));
        }
        for (Row row : active) {
            width = Math.max(width, 35.0F + GuiDraw.textWidth(row.label, 6.6F) + 12.0F + GuiDraw.textWidth(formatDuration(row.remainingSeconds), 6.6F));
        }
        return Math.min(maxWidth, width);
    }

    /**
     * stack and label are fixed when the row is created; updateRows rewrites fade, fill, remaining
     * time and active every frame.
     */
    private static final class Row {
        private final class_1799 stack;
        private final String label;
        private float fade;
        private float fill;
        private float remainingSeconds;
        private boolean active;

        private Row(class_1799 stack, String label) {
            this.stack = stack;
            this.label = label;
        }
    }
}
