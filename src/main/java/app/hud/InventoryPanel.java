/*
 * Draws a fixed 172 × 80 HUD panel that shows 27 inventory slots, indices 9 to 35 of
 * client.field_1724's inventory, as a 3 × 9 grid. render first sets the owner's size, then draws
 * the panel background and one translucent square per slot inside QuadRenderer.runWithDepth, then
 * the title, and last each non-empty stack's item and overlay through the draw context, so items
 * sit on top of the squares. Both slot passes use the same index formula and 18-unit spacing, so
 * squares and items line up.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;

/**
 * Виджет вывода основного инвентаря (3 × 9) в HUD-панель.
 */
public final class InventoryPanel extends DraggableElement {
    private static final int COLUMNS = 9;
    private static final int ROWS = 3;
    private static final float HEADER_HEIGHT = 12.0F + 4.0F;
    private static final float PANEL_MARGIN = 6.0F;
    private static final float PANEL_WIDTH = 172.0F;
    private static final float PANEL_HEIGHT = 80.0F;
    private static final float SLOT_SIZE = 16.0F + 2.0F;

    private static final Color EMPTY_SLOT_COLOR = new Color(255, 255, 255, 10);
    private static final Color FILLED_SLOT_COLOR = new Color(255, 255, 255, 20);

    public InventoryPanel() {
        super(new InventoryDraggable(), "Inventory");
    }

    @Override
    public final void render(class_332 context) {
        class_310 client = class_310.method_1551();
        // Both slot passes dereference field_1724, so nothing is drawn until both client fields
        // are set.
        if (client.field_1724 == null || client.field_1687 == null) return;

        Matrix4f matrix4f = MatrixUtil.poseMatrix(context);
        float x = this.owner.posX;
        float y = this.owner.posY;

        // The owner's size is rewritten every frame, so it always reports the panel's fixed
        // dimensions.
        this.owner.width = (int) PANEL_WIDTH;
        this.owner.height = (int) PANEL_HEIGHT;

        QuadRenderer.runWithDepth(() -> {
            GuiDraw.drawPanelBackground(matrix4f, x, y, PANEL_WIDTH, PANEL_HEIGHT, 1.0F);

            float inventoryLeft = x + PANEL_MARGIN;
            // Slots start below the header at y + 6 + 16 = y + 22. Three rows of 18 end at y + 76,
            // inside the 80-unit height.
            float inventoryTop = y + PANEL_MARGIN + HEADER_HEIGHT;
            renderSlotBackgrounds(matrix4f, inventoryLeft, inventoryTop, client);
        });

        GuiDraw.drawPanelTitle(matrix4f, x, y, PANEL_WIDTH, Lang.translate("Инвентарь"), null, 1.0F);

        float inventoryLeft = x + PANEL_MARGIN;
        float inventoryTop = y + PANEL_MARGIN + HEADER_HEIGHT;
        renderMainInventory(context, inventoryLeft, inventoryTop, client);
    }

    private void renderMainInventory(class_332 context, float x, float y, class_310 client) {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // The first 9 indices are skipped. Row 0, col 0 reads index 9, and row 2, col 8
                // reads 9 + 18 + 8 = 35.
                int slotIndex = COLUMNS + row * COLUMNS + col;
                class_1799 itemStack = client.field_1724.method_31548().method_5438(slotIndex);
                if (!itemStack.method_7960()) {
                    int itemX = Math.round(x + col * SLOT_SIZE);
                    int itemY = Math.round(y + row * SLOT_SIZE);
                    context.method_51427(itemStack, itemX, itemY);
                    context.method_51431(client.field_1772, itemStack, itemX, itemY);
                }
            }
        }
    }

    private void renderSlotBackgrounds(Matrix4f matrix4f, float x, float y, class_310 client) {
        for (int row = 0; row < ROWS; ++row) {
            for (int col = 0; col < COLUMNS; ++col) {
                int index = COLUMNS + row * COLUMNS + col;
                class_1799 stack = client.field_1724.method_31548().method_5438(index);

                // Empty slots get alpha 10 and filled ones alpha 20. The literal 18 spacing equals
                // SLOT_SIZE, so these squares match the item positions.
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(16.0f, 16.0f))
                        .setShape(new CornerRadius(3.0f))
                        .setScale(1.0f)
                        .setColor(new Palette(stack.method_7960() ? EMPTY_SLOT_COLOR : FILLED_SLOT_COLOR))
                        .build()
                        .drawAt(matrix4f, x + (col * 18), y + (row * 18));
            }
        }
    }

}
