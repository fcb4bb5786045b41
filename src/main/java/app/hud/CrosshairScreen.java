/*
 * Shows a 16×16 grid editor for a crosshair mask taken from a CrosshairModule, and writes every
 * edit back to it at once. A left or right press sets the value to paint (true or false), drags
 * keep painting while `drawing` is set, and release stops it. Delete replaces the whole mask with
 * an empty one. On init the screen saves the flag at field_22787.field_1690.field_1842 and sets it
 * to true; method_25432 puts the saved value back.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class CrosshairScreen extends class_437 {
    /**
     * Pitch between cell origins. 16 cells × 14 = 224, the gridPx used in rendering and in paint.
     * paint divides by the literal 14.0, so the two must change together.
     */
    private static final float CELL_SIZE = 14.0F;

    private final CrosshairModule storage;
    /**
     * Row-major mask of 256 cells, indexed y * 16 + x. It starts as a clone of the module's mask,
     * and each edit passes this array to setPixelMask.
     */
    private boolean[] pixels;
    /**
     * Value written to every cell touched during the current press: true for button 0, false for
     * button 1.
     */
    private boolean paintValue;
    private boolean drawing;
    private boolean hudHidden;
    /**
     * Value of the flag before takeHud set it; method_25432 restores it only while hudHidden is
     * true.
     */
    private boolean savedHudHidden;

    @Override
    public boolean method_25421() {
        return false;
    }

    public CrosshairScreen(CrosshairModule storage) {
        super(class_2561.method_43470("Прицел"));
        this.storage = storage;
        this.pixels = storage.getPixelMask().clone();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs after super so the flag is taken when the screen is set up. takeHud's hudHidden
        // guard makes a repeated init keep the first saved value.
        takeHud();
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any button release ends the stroke, so later drags fall through to super until the next
        // left or right press.
        drawing = false;
        return super.method_25406(click);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, -1609560040);

        Matrix4f matrix = MatrixUtil.poseMatrix(context);
        Color acc = Client.instance.getThemeManager().getCurrentTheme().getBackgroundColor();

        float gridPx = 224.0f;
        float startX = field_22789 / 2.0f - gridPx / 2.0f;
        // The grid is centered horizontally and sits 10 px below vertical center. paint repeats
        // this exact formula to map the mouse back to cells, so any change here must be mirrored
        // there.
        float startY = field_22790 / 2.0f - gridPx / 2.0f + 10.0f;

        // The backing panel extends pad (6 px) beyond the grid on every side, hence the 224 + 12
        // size drawn at startX - 6, startY - 6.
        float pad = 6.0f, rounding = 8.0f, scale = 1.15f;
        WidgetFactory.createPanel()
                .setSize(new Dimensions(gridPx + pad * 2, gridPx + pad * 2))
                .setShape(new CornerRadius(rounding))
                .setScale(scale)
                .setColor(new Palette(new Color(14, 17, 26, 235)))
                .build()
                .render(matrix, startX - pad, startY - pad);

        WidgetFactory.createSlider()
                .setIcon(FontHolder.font.get())
                .setText("Нарисуйте прицел")
                .setColor(acc)
                .setWidth(8.0f)
                .setHeight(0.05f)
                .build()
                .render(matrix, startX, startY - 20.0f);

        WidgetFactory.createSlider()
                .setIcon(FontHolder.font.get())
                .setText("ЛКМ рисует, ПКМ стирает, Delete очищает, Esc закрывает")
                .setColor(new Color(150, 158, 176))
                .setWidth(6.0f)
                .setHeight(0.05f)
                .build()
                .render(matrix, startX, startY + gridPx + 12.0f);

        // Cells are drawn 12.5 px wide inside a 14 px pitch, leaving a 1.5 px gap between
        // neighbours.
        float cellSize = 12.5f;
        float cellRounding = 2.0f;

        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                float cx = startX + x * CELL_SIZE;
                float cy = startY + y * CELL_SIZE;
                Color color;
                if (pixels[y * 16 + x]) {
                    color = acc;
                } else {
                    // The four middle cells are highlighted slightly brighter
                    boolean center = (x == 8 || x == 7) && (y == 8 || y == 7);
                    color = center ? new Color(255, 255, 255, 26) : new Color(255, 255, 255, 12);
                }
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(cellSize, cellSize))
                        .setShape(new CornerRadius(cellRounding))
                        .setScale(1.0f)
                        .setColor(new Palette(color))
                        .build()
                        .render(matrix, cx, cy);
            }
        }

        // Runs after the grid, so whatever super draws appears on top of it.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int button = click.method_74245();
        // Only buttons 0 and 1 start a stroke; others go to super unhandled.
        if (button != 0 && button != 1) {
            return super.method_25402(click, doubled);
        }

        drawing = true;
        paintValue = button == 0;
        // Paints the pressed cell at once, so a single click without dragging still changes one
        // cell.
        paint(click.comp_4798(), click.comp_4799());
        return true;
    }

    private void takeHud() {
        // Does nothing if already taken, so a second call cannot overwrite savedHudHidden with the
        // forced true value.
        if (hudHidden || field_22787 == null) return;
        savedHudHidden = field_22787.field_1690.field_1842;
        field_22787.field_1690.field_1842 = true;
        hudHidden = true;
    }

    @Override
    public void method_25432() {
        // Restores only what takeHud changed, then lets super finish.
        if (hudHidden && field_22787 != null) {
            field_22787.field_1690.field_1842 = savedHudHidden;
            hudHidden = false;
        }
        super.method_25432();
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Drags paint only during a stroke started by this screen's press handler.
        if (drawing) {
            paint(click.comp_4798(), click.comp_4799());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == GLFW.GLFW_KEY_DELETE) {
            // A fresh array is all false. It is handed to storage in the same way as single-cell
            // edits.
            pixels = new boolean[256];
            storage.setPixelMask(pixels);
            return true;
        }
        return super.method_25404(input);
    }

    private void paint(double mouseX, double mouseY) {
        float gridPx = 224.0f;
        float startX = field_22789 / 2.0f - gridPx / 2.0f;
        float startY = field_22790 / 2.0f - gridPx / 2.0f + 10.0f;
        // Clicks outside the 224 px square are ignored.
        if (!RectMath.containsPoint(startX, startY, gridPx, gridPx, mouseX, mouseY)) {
            return;
        }

        // Example: with startX = 315, a mouse at x = 345.5 gives (30.5 / 14) = 2.18, truncated to
        // column 2.
        int x = (int) ((mouseX - startX) / 14.0);
        int y = (int) ((mouseY - startY) / 14.0);
        // Keeps the index within 0..15 even if the containment test admits the far edge.
        if (x < 0 || y < 0 || x >= 16 || y >= 16) {
            return;
        }

        pixels[y * 16 + x] = paintValue;
        // Every painted cell pushes the whole mask to storage, so a drag saves continuously.
        storage.setPixelMask(pixels);
    }
}
