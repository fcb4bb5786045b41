/*
 * Draws a draggable stack of toast notifications from the client's ToastManager. When there are no
 * toasts but the chat is open, it draws one placeholder row with a translated title. Each frame,
 * render ticks the manager, sizes and positions the owner element, picks the stacking direction
 * from the screen half, then draws each toast through drawNotification. Per-toast vertical
 * positions are stored on the toast itself, so they carry over between frames.
 */
package app.hud;

import java.awt.Color;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;

@Environment(value=EnvType.CLIENT)
public final class NotifyHud
extends DraggableElement {
    private static final class_2960 LOGO_TEXTURE = class_2960.method_60655((String)"belrivik", (String)"textures/gui/belrivik_logo.png");
    private static final float ITEM_GAP = 4.0f;
    private static final float ITEM_HEIGHT = 20.0f;
    /**
     * Set after the first placement, so positionOverlay moves the element at most once.
     */
    private boolean positioned;

    // Places the overlay below the screen centre once, unless the user dragged it or a saved position exists.
    private void positionOverlay(float width) {
        // Dragging before the first placement counts as placed, so a drag is never overridden.
        if (this.owner.isDragging()) {
            this.positioned = true;
        }
        if (this.positioned) {
            return;
        }
        this.positioned = true;
        // The default position is also used when the saved position is exactly (0, 0).
        if (!this.owner.hasSavedPosition() || this.owner.posX == 0 && this.owner.posY == 0) {
            // Centres horizontally; for example, screen width 400 and width 140 give posX 130.
            this.owner.posX = Math.max(0, Math.round((float)(((float)class_310.method_1551().method_22683().method_4486() - width) / 2.0f)));
            this.owner.posY = class_310.method_1551().method_22683().method_4502() / 2 + 16;
            this.owner.clampToScreen(class_310.method_1551().method_22683().method_4486(), class_310.method_1551().method_22683().method_4502());
        }
    }

    @Override
    public final void render(class_332 context) {
        ToastManager notifyManager = Client.instance.getNotifyManager();
        // Ticks before reading, so the list reflects the manager's state for this frame.
        notifyManager.tick();
        List<ToastEntry> list = notifyManager.getToasts();
        boolean featureEnabled = WidgetManager.isChatOpen();
        if (list.isEmpty() && !featureEnabled) {
            return;
        }
        String title = Lang.translate("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f");
        // The placeholder is as wide as its title; real toasts start at 140 and widen to the
        // widest toast.
        float width = list.isEmpty() ? ToastManager.measureWidth(title) : 140.0f;
        for (ToastEntry notification : list) {
            width = Math.max(width, (float)notification.getWidth());
        }
        // With count 3 the stack is 3*20 + 2*4 = 68 tall; count never drops below 1, so the
        // placeholder gets one row.
        int count = Math.max(1, list.size());
        float totalHeight = (float)count * 20.0f + (float)(count - 1) * 4.0f;
        this.positionOverlay(width);
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int screenHeight = class_310.method_1551().method_22683().method_4502();
        // In the lower half of the screen the stack grows upwards.
        boolean anchorBottom = this.owner.getRenderY() + 10.0f > (float)screenHeight / 2.0f;
        this.owner.setWidth((int)Math.ceil(width));
        // When anchored at the bottom, the drag box covers only the bottom row, and the stack
        // rises above it.
        this.owner.setHeight((int)Math.ceil(anchorBottom ? 20.0 : totalHeight));
        this.owner.update();
        float x = Math.max(0.0f, Math.min(this.owner.getRenderX(), (float)screenWidth - width));
        // For a bottom anchor the stack's lower edge meets the owner's row; for example, renderY
        // 300 and totalHeight 68 give y = 300 + 20 - 68 = 252. Either way y is clamped onto the
        // screen.
        float y = Math.max(0.0f, Math.min(anchorBottom ? this.owner.getRenderY() + 20.0f - totalHeight : this.owner.getRenderY(), (float)screenHeight - totalHeight));
        Matrix4f matrix4f = MatrixUtil.poseMatrix(context);
        class_1044 logoTexture = class_310.method_1551().method_1531().method_4619(LOGO_TEXTURE);
        if (list.isEmpty()) {
            this.drawNotification(matrix4f, logoTexture, x, y, width, title, NotificationType.INFO.getColor(), 1.0f, 1.0f);
            return;
        }
        float offset = 0.0f;
        // The list is walked in reverse, so its last element takes offset 0, next to the anchor
        // row.
        for (ToastEntry notification : list.reversed()) {
            float alpha = (float)notification.getAnimation().getValue();
            // Nearly invisible toasts are skipped but still keep their 24-pixel slot, so the
            // others do not jump.
            if (alpha <= 0.01f) {
                offset += 24.0f;
                continue;
            }
            double targetY = anchorBottom ? (double)(y + totalHeight - 20.0f - offset) : (double)(y + offset);
            // While isDismissed is false, the position snaps to the target and dismiss() is
            // called. When it reports true, the stored position eases toward the target by
            // lerpFloat with factor 10.
            if (notification.isDismissed()) {
                notification.setProgress(hud.MathUtil.lerpFloat((float)notification.getProgress(), (float)targetY, 10.0f));
            } else {
                notification.setProgress(targetY);
                notification.dismiss();
            }
            float itemWidth = (float)notification.getWidth();
            // Narrower toasts are centred within the stack's width.
            this.drawNotification(matrix4f, logoTexture, x + (width - itemWidth) / 2.0f, (float)notification.getProgress(), itemWidth, notification.getMessage(), notification.getType().getColor(), alpha, notification.getFadeFactor());
            offset += 24.0f;
        }
    }

    /**
     * The last parameter fills the bottom progress bar; render passes either 1 (placeholder) or
     * the toast's fade factor.
     */
    private void drawNotification(Matrix4f matrix4f, class_1044 logoTexture, float x, float y, float width, String text, Color color, float alpha, float progress) {
        int accentColor = ColorUtils.scaleAlpha(color.getRGB(), alpha);
        GuiDraw.drawBackground(matrix4f, x, y, width, 20.0f, alpha);
        WidgetFactory.createLabel().setSize(new Dimensions(10.0f, 10.0f)).setRadius(new CornerRadius(0.0f)).setTextureRegion(0.0f, 0.0f, 1.0f, 1.0f, logoTexture).setTint(new Palette(GuiDraw.withAlpha(GuiDraw.getIconColor(), alpha))).build().render(matrix4f, x + 5.0f + -0.74f, y + 5.0f + 0.19999999f);
        float barHeight = 12.0f;
        // The 12-pixel accent bar sits (20 - 12) / 2 - 1 = 3 pixels below the row top.
        WidgetFactory.createPanel().setSize(new Dimensions(2.0f, barHeight)).setShape(new CornerRadius(1.0f)).setScale(1.0f).setColor(new Palette(accentColor)).build().render(matrix4f, x + ToastManager.getToastHeight() - 5.0f, y + (20.0f - barHeight) / 2.0f - 1.0f);
        float textX = x + ToastManager.getToastHeight();
        float textWidth = width - ToastManager.getToastHeight() - 5.0f;
        // Text is centred in the space after the icon column, and left-aligned when it is wider
        // than that space.
        GuiDraw.drawText(matrix4f, text, textX + Math.max(0.0f, (textWidth - FontHolder.REGULAR.get().getWidth(text, 6.5f)) / 2.0f), TextLayout.centerY(FontHolder.REGULAR.get(), text, 6.5f, y - 1.0f, 20.0f), 6.5f, GuiDraw.TEXT_COLOR, alpha);
        GuiDraw.drawProgressBar(matrix4f, textX, y + 20.0f - 2.0f - 2.5f, textWidth, progress, color, alpha);
    }

    public NotifyHud() {
        super(new NotifyDraggable(), "Notify");
    }
}
