/*
 * Draws a panel listing the items held in a hovered slot's container component while either Alt
 * key is down. The static shouldPreview finds the registered module instance and hands off to
 * canPreviewSlot. canPreviewSlot checks the Alt keys, method_7681 on the slot, a non-null
 * field_49622 component and, when shulkerOnlySetting is on, that the stack is a shulker box.
 * handle repeats that check, copies the component into a 27-entry list and turns the slot position
 * into screen coordinates. renderPreview then sizes and places the panel and paints its
 * background, border, cells, items and optional name.
 */
package app.hud;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2480;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Renders a compact preview of shulker box contents when hovering over a slot
 * in inventory screens while Alt is held.
 */
public final class ShulkerPreviewModule extends Module implements EventHandler, KeyListener {

    /**
     * When toggled, renderPreview reserves nameHeight pixels above the grid and draws the stack's
     * name there; starts on.
     */
    private final BooleanSetting showNameSetting = new BooleanSetting()
            .withDisplayName("Название шалкера").withToggled(true);

    /**
     * When on, only stacks whose item is a class_1747 with a class_2480 block are previewed; when
     * off, any stack carrying the container component qualifies.
     */
    private final BooleanSetting shulkerOnlySetting = new BooleanSetting()
            .withDisplayName("Только шалкеры").withToggled(true);

    /**
     * Determines whether the hovered slot should display a shulker preview.
     */
    public static boolean shouldPreview(class_1735 slot) {
        // Client.instance or its module manager may be null, so the lookup falls back to null and
        // the method returns false instead of throwing.
        ShulkerPreviewModule module = Client.instance != null && Client.instance.getModuleManager() != null
                ? Client.instance.getModuleManager().getModule(ShulkerPreviewModule.class)
                : null;
        return module != null && module.canPreviewSlot(slot);
    }

    /**
     * Cheapest checks come first: key state, then slot contents, then the component lookup. The
     * last line passes when shulkerOnlySetting is off or the item is a shulker box.
     */
    private boolean canPreviewSlot(class_1735 slot) {
        if (!isPreviewKeyHeld()) {
            return false;
        }
        if (slot == null || !slot.method_7681()) {
            return false;
        }
        class_1799 stack = slot.method_7677();
        if (getContainerComponent(stack) == null) {
            return false;
        }
        return !shulkerOnlySetting.isToggled() || isShulkerBox(stack);
    }

    private static boolean isPreviewKeyHeld() {
        class_310 client = class_310.method_1551();
        // Either Alt key counts; a null client or a null method_22683 result is treated as no key
        // held.
        return client != null && client.method_22683() != null
                && (class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_LEFT_ALT)
                || class_3675.method_15987(client.method_22683(), GLFW.GLFW_KEY_RIGHT_ALT));
    }

    private static class_9288 getContainerComponent(class_1799 stack) {
        // Yields null both for a null stack and when method_7960 is true, so callers test a single
        // value before using the component.
        return stack != null && !stack.method_7960()
                ? stack.method_58694(class_9334.field_49622)
                : null;
    }

    public ShulkerPreviewModule() {
        super(new ModuleInfo("ShulkerPreview", ModuleCategory.UTIL, "Показывает содержимое шалкера при наведении и удержании Alt."));
        addSettings(showNameSetting, shulkerOnlySetting);
    }

    /**
     * Handles a slot render context by drawing the shulker preview overlay.
     */
    @Override
    public final void handle(SlotRenderContext context) {
        class_1735 slot = context.getSlot();
        // handle repeats the same gate as shouldPreview, since it runs for every slot render and
        // must draw nothing for slots that fail it.
        if (!canPreviewSlot(slot)) {
            return;
        }

        class_1799 stack = slot.method_7677();
        class_9288 container = getContainerComponent(stack);
        if (container == null) {
            return;
        }

        // The list always has 27 entries (maxRows times slotsPerRow) prefilled with field_8037;
        // method_57492 writes the container's stacks into it, and any entries left over keep that
        // default.
        class_2371<class_1799> items = class_2371.method_10213(27, class_1799.field_8037);
        container.method_57492(items);

        // The slot's field_7873/field_7872 are added to the context offsets to get the absolute
        // position used for panel placement.
        int x = context.getXOffset() + slot.field_7873;
        int y = context.getYOffset() + slot.field_7872;
        renderPreview(context.getGraphics(), x, y, stack, items);
    }

    // Визуальные параметры
    private static final int maxRows = 3;
    private static final int slotsPerRow = 9;
    private static final int slotSize = 18;
    private static final int backgroundColor = 0xFF0E111A;
    private static final int padding = 6;
    private static final int margin = 6;
    /**
     * Equals padding * 2 + slotsPerRow * slotSize (12 + 162 = 174), so a full row of cells fills
     * the panel width exactly.
     */
    private static final int previewWidth = 174;
    private static final int slotColor = 0x14FFFFFF;
    private static final int nameHeight = 13;

    /**
     * Shulker boxes always get all three rows; other containers get rows up to their last
     * non-empty item. Example: last filled index 10 gives 10 / 9 + 1 = 2 rows. An all-empty list
     * leaves lastIndex at -1, and -1 / 9 truncates to 0, so one row still shows.
     */
    private static int rowCount(List<class_1799> items, boolean isShulker) {
        if (isShulker) {
            return maxRows;
        }
        int lastIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).method_7960()) {
                lastIndex = i;
            }
        }
        return Math.max(1, Math.min(maxRows, (lastIndex / slotsPerRow) + 1));
    }

    private static boolean isShulkerBox(class_1799 stack) {
        return stack.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_2480;
    }

    private void renderPreview(class_332 graphics, int x, int y, class_1799 stack, List<class_1799> items) {
        int rows = rowCount(items, isShulkerBox(stack));
        // Example: three rows with the name shown give 3 * 18 + 12 + 13 = 79 pixels.
        int panelHeight = rows * slotSize + padding * 2 + (showNameSetting.isToggled() ? nameHeight : 0);
        int screenWidth = graphics.method_51421();
        int screenHeight = graphics.method_51443();
        // Centres the panel on the slot, then clamps it to a 4-pixel margin on both sides. The
        // inner max keeps the upper bound at 4 on very narrow screens. Example: screen width 400
        // and slot x 390 give 390 + 9 - 87 = 312, clamped to 400 - 174 - 4 = 222.
        int xPos = Math.max(4, Math.min(Math.max(4, screenWidth - previewWidth - 4), x + slotSize / 2 - previewWidth / 2));

        // Below the slot is tried first, then above when the bottom edge would pass the 4-pixel
        // margin.
        int yPos = y + slotSize + margin;
        if (yPos + panelHeight > screenHeight - 4) {
            yPos = y - panelHeight - margin;
            // Neither below nor above fits: place the panel beside the slot
            if (yPos < 4) {
                if (x + slotSize / 2 < screenWidth / 2) {
                    // On the left half of the screen the panel starts one slot width right of the
                    // slot (x + 36), capped at the right margin. On the right half it ends one
                    // slot width left of the slot.
                    xPos = Math.min(x + slotSize + slotSize, screenWidth - previewWidth - 4);
                } else {
                    xPos = Math.max(x - previewWidth - slotSize, 4);
                }
                yPos = y + slotSize / 2 - panelHeight / 2;
                // Centres the panel vertically on the slot and clamps it to the 4-pixel margins,
                // using the same inner-max guard as the horizontal clamp.
                yPos = Math.max(4, Math.min(Math.max(4, screenHeight - panelHeight - 4), yPos));
            }
        }

        // Keeps the accent colour's RGB but forces alpha 0x96, so the border's transparency does
        // not depend on the theme colour's own alpha.
        int borderColor = 0x96000000 | (Client.instance.getThemeManager().getCurrentTheme().getAccentColor().getRGB() & 0x00FFFFFF);

        // Three fills form a background with notched 2-pixel corners: a full-height middle strip
        // plus two side strips shortened by 2 pixels at top and bottom.
        graphics.method_25294(xPos + 2, yPos, xPos + previewWidth - 2, yPos + panelHeight, backgroundColor);
        graphics.method_25294(xPos, yPos + 2, xPos + 2, yPos + panelHeight - 2, backgroundColor);
        graphics.method_25294(xPos + previewWidth - 2, yPos + 2, xPos + previewWidth, yPos + panelHeight - 2, backgroundColor);

        // The 1-pixel border follows the same notched outline, leaving the corners open.
        graphics.method_25294(xPos + 2, yPos, xPos + previewWidth - 2, yPos + 1, borderColor);
        graphics.method_25294(xPos + 2, yPos + panelHeight - 1, xPos + previewWidth - 2, yPos + panelHeight, borderColor);
        graphics.method_25294(xPos, yPos + 2, xPos + 1, yPos + panelHeight - 2, borderColor);
        graphics.method_25294(xPos + previewWidth - 1, yPos + 2, xPos + previewWidth, yPos + panelHeight - 2, borderColor);

        int itemsY = yPos + padding + (showNameSetting.isToggled() ? nameHeight : 0);
        // Cells are painted for every slot in the visible rows, empty or not, and before any items
        // so items draw on top.
        for (int i = 0; i < rows * slotsPerRow; i++) {
            int itemX = xPos + padding + (i % slotsPerRow) * slotSize;
            int itemY = itemsY + (i / slotsPerRow) * slotSize;
            graphics.method_25294(itemX, itemY, itemX + slotSize - 2, itemY + slotSize - 2, slotColor);
        }

        // Bounded by both the visible rows and the list size; items beyond the shown rows are
        // never drawn.
        for (int i = 0; i < rows * slotsPerRow && i < items.size(); i++) {
            class_1799 item = items.get(i);
            if (item.method_7960()) {
                continue;
            }
            int itemX = xPos + padding + 1 + (i % slotsPerRow) * slotSize;
            int itemY = itemsY + 1 + (i / slotsPerRow) * slotSize;
            graphics.method_51427(item, itemX, itemY);
            graphics.method_51431(class_310.method_1551().field_1772, item, itemX, itemY);
        }

        if (showNameSetting.isToggled()) {
            // The name goes through the widget factory using the pose matrix from graphics, 4
            // pixels below the panel top inside the reserved nameHeight band.
            Matrix4f matrix = MatrixUtil.poseMatrix(graphics);
            WidgetFactory.createSlider()
                    .setIcon(FontHolder.primary.get())
                    .setText(stack.method_7964().getString())
                    .setColor(Color.WHITE)
                    .setWidth(6.4f)
                    .setHeight(0.05f)
                    .build()
                    .render(matrix, xPos + padding + 1f, yPos + 4f);
        }
    }
}
