/*
 * Draws a draggable panel listing each enabled module whose key is above zero, with its key name
 * in a right-hand column. Each render rebuilds the module list, sizes the panel from the widest
 * name and an eased list height, and writes that size back to the owner. It then draws the panel,
 * the header and one drawRow call per module. With nothing bound, an empty-state row appears only
 * while chat is open; otherwise the animation is set BACKWARDS and nothing is drawn.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.joml.Matrix4f;

/**
 * Draggable HUD list of enabled modules that have a bound key, with the key shown on each row.
 */
@Environment(EnvType.CLIENT)
public final class BindsOverlay extends DraggableElement {

    private static final float minWidth     = 110.0f;
    private static final float paddingX     = 6.0f;
    private static final float paddingY     = 4.0f;
    private static final float rowHeight    = 15.0f;
    /**
     * Width reserved at the right of each row for the divider and the key label; it is added to
     * the panel width except in the empty state.
     */
    private static final float keyLabelWidth = 30.0f;

    private final ArrayList<Module> enabledModules = new ArrayList<>();
    /**
     * Its value is the panel alpha; render points it FORWARDS whenever there is something to show
     * and BACKWARDS otherwise.
     */
    private final Animation bindsAnimation = new BackEaseAnimation(300, 1.0, 0.1f, Direction.BACKWARDS);
    /**
     * Kept across frames so the drawn list height eases toward the row total instead of jumping
     * when modules are bound or unbound.
     */
    private float listHeight;

    public BindsOverlay() {
        super(new BindsHud(), "Binds");
    }

    /**
     * An empty key marks the empty-state row: the name takes keyColor, and the divider and key
     * label are skipped.
     */
    private void drawRow(Matrix4f pose, BitmapFont font, float x, float y, float w, float alpha,
                         String name, String key, Color keyColor) {
        GuiDraw.drawBackground(pose, x + paddingX, y, w - paddingX * 2.0f, rowHeight, alpha);
        GuiDraw.drawText(pose, name, x + paddingX + 4.0f,
                TextLayout.centerY(font, name, 6.6f, y, rowHeight), 6.6f,
                key.isEmpty() ? keyColor : GuiDraw.valueText, alpha);
        if (key.isEmpty()) return;

        float dividerHeight = 11.0f;
        // The key box starts keyLabelWidth in from the inner right edge; the 11-high divider sits
        // 2 units down in a 15-high row, so it is centred.
        float boxX = x + w - paddingX - keyLabelWidth;
        WidgetFactory.createPanel()
                .setSize(new Dimensions(1.0f, dividerHeight))
                .setColor(new Palette(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), alpha * 0.45f)))
                .setShape(new CornerRadius(0.5f)).setScale(1.0f)
                .build().draw(pose, boxX, y + (rowHeight - dividerHeight) / 2.0f);
        GuiDraw.drawText(pose, key, TextLayout.centerX(font, key, 6.6f, boxX, keyLabelWidth),
                TextLayout.centerY(font, key, 6.6f, y, rowHeight), 6.6f, keyColor, alpha);
    }

    @Override
    public void render(class_332 graphics) {
        Matrix4f pose = MatrixUtil.poseMatrix(graphics);
        BitmapFont font  = FontHolder.font.get();
        float x = owner.posX;
        float y = owner.posY;

        enabledModules.clear();
        float maxNameW = 0.0f;
        for (Module module : Client.instance.getModuleManager().getModules()) {
            if (!module.isEnabled() || module.getKey() <= 0) continue;
            enabledModules.add(module);
            // Width is measured on the module name, the same string each row draws.
            maxNameW = Math.max(maxNameW, font.getWidth(module.getInfo().getName(), 6.6f));
        }

        int size = enabledModules.size();
        // With no bound modules, an empty-state row is shown only while chat is open.
        // Otherwise the panel fades out and sizing is skipped.
        boolean showEmpty = size == 0 && WidgetManager.isChatOpen();
        if (size == 0 && !showEmpty) { bindsAnimation.setDirection(Direction.BACKWARDS); return; }
        bindsAnimation.setDirection(Direction.FORWARDS);

        String emptyLabel = Lang.translate("Нет назначенных клавиш");
        if (showEmpty) maxNameW = font.getWidth(emptyLabel, 6.6f);

        int rows = Math.max(1, size);
        // Rows are 15 high with 2 between them, so three modules give 3*15 + 2*2 = 49; the empty
        // state still counts as one row.
        float targetContentHeight = rows * rowHeight + (rows - 1) * 2.0f;
        listHeight = Interpolation.lerpFloat(listHeight, targetContentHeight, 10.0f);

        float alpha = (float) bindsAnimation.getValue();
        // 20 covers the name inset and spacing; a 50-wide name gives 20+50+6+30 = 106, which is
        // raised to the 110 minimum.
        float w = Math.max(minWidth, 20.0f + maxNameW + paddingX + (showEmpty ? 0.0f : keyLabelWidth));
        float h = 28.0f + listHeight;
        // Writing the size back each frame keeps the owner's bounds matching what is drawn.
        owner.width  = (int) Math.ceil(w);
        owner.height = (int) Math.ceil(h);

        GuiDraw.drawPanel(pose, x, y, w, h, alpha);

        String countLabel = showEmpty ? "" : String.valueOf(size);
        float rowY = GuiDraw.drawHeader(pose, x, y, w, Lang.translate("Клавиши"), countLabel, alpha);

        if (showEmpty) {
            drawRow(pose, font, x, rowY, w, alpha, emptyLabel, "", GuiDraw.emptyText);
            return;
        }

        Color keyColor = Client.instance.getThemeManager().getTheme().getAccent();
        for (int i = 0; i < size; i++) {
            Module module = enabledModules.get(i);
            drawRow(pose, font, x, rowY, w, alpha * (float) module.getAnimation().getValue(),
                    module.getInfo().getName(), module.getKeyName(), keyColor);
            rowY += rowHeight + 2.0f;
        }
    }
}
