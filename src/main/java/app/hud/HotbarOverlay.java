/*
 * Draws up to four armor stacks as slot cells cut from the hotbar sprite, placed beside the hotbar
 * on the left or right. render gathers the stacks and drops the empty ones. It places the strip
 * next to the default centered 182-wide bar, or next to the span PoseStore gives while it is
 * active, and records the drawn bounds in lastX, lastEndX and lastY. It then calls drawSlot once
 * for each remaining stack.
 */
package app.hud;

import gne.InterfaceModule;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class HotbarOverlay extends DraggableElement {
    private static final class_2960 hotbarTexture = class_2960.method_60656("hud/hotbar");
    private static final int slotCount = 4;
    private static final int lastSlot = slotCount - 1;
    private static final int slotSize = 20;
    private static final int barWidth = 182;
    private static final int barHeight = 22;
    private static final int rowHeight = barHeight;

    private InterfaceModule hotbarModule;
    private int lastX;
    private int lastEndX;
    private int lastY;

    @Override
    public final void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_22683() == null) {
            return;
        }

        class_1799[] armorItems = new class_1799[slotCount];
        int nonEmptySlots = 0;
        for (int i = 0; i < slotCount; i++) {
            // Reads the slots in reverse: i 0 takes armor slot 3 and i 3 takes slot 0, so the
            // highest slot index ends up leftmost.
            armorItems[i] = ArmorUtils.getArmorStack(client.field_1724, lastSlot - i);
            if (!armorItems[i].method_7960()) {
                nonEmptySlots++;
            }
        }

        if (nonEmptySlots == 0) {
            return;
        }

        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // 91 is half of barWidth, so by default the edges match a 182-wide bar centered on screen;
        // on a 400-wide screen they are 109 and 291.
        float passengerStartX = (float) screenWidth / 2.0f - 91.0f;
        float passengerEndX = (float) screenWidth / 2.0f + 91.0f;
        float barY = (float) (screenHeight - rowHeight);
        if (PoseStore.isActive()) {
            passengerStartX = PoseStore.getActiveFirst();
            passengerEndX = PoseStore.getActiveSecond();
            barY = PoseStore.getActiveThird() - 3.0f;
        }

        // The lookup is retried each frame for as long as InterfaceModule is not found.
        if (this.hotbarModule == null) {
            this.hotbarModule = Client.instance.getModuleManager().getModule(InterfaceModule.class);
        }
        // Shows on the right when InterfaceModule is missing.
        boolean showOnRight = this.hotbarModule == null || this.hotbarModule.isArmorHudRight();

        int barTotalWidth = nonEmptySlots * slotSize;
        // On the right the strip starts 4 past the bar's end; on the left it ends 4 before its
        // start. With three stacks on a 400-wide screen, right gives x 295 and left gives 109 - 4
        // - 60 = 45.
        int x = Math.round(showOnRight ? passengerEndX + 4.0f : passengerStartX - 4.0f - barTotalWidth);
        int y = Math.round(barY);
        this.lastX = x;
        this.lastEndX = x + barTotalWidth;
        this.lastY = y;

        int renderIndex = 0;
        for (int i = 0; i < slotCount; i++) {
            class_1799 itemStack = armorItems[i];
            if (itemStack.method_7960()) continue;
            // renderIndex packs the non-empty stacks side by side with no gaps, while i, the
            // original position, picks the texture column; a stack alone at i 2 is drawn at x but
            // samples the sprite at u 40.
            this.drawSlot(context, client.field_1772, x + renderIndex++ * slotSize, y, itemStack, i);
        }
    }

    private void drawSlot(class_332 context, class_327 textRenderer, int x, int y, class_1799 stack, int offset) {
        context.method_70846(class_10799.field_56883, hotbarTexture, barWidth, barHeight, offset * slotSize, 0, x, y, slotSize, rowHeight);
        context.method_51427(stack, x + 3, y + 3);
        context.method_51431(textRenderer, stack, x + 3, y + 3);
    }

}
