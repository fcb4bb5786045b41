/*
 * Draws a custom crosshair at the screen centre on each render event, in one of six styles picked
 * by a selector setting that falls back to "MagicVisual" for unknown names. The render handler
 * returns early when there is no player or world, when a screen is open, or when the extra tab is
 * active. It draws only in one camera perspective or during free look. Colour comes from
 * resolveColor, and the "Свой" style paints a 16x16 grid stored as a 256-character '0'/'1' text
 * setting, which getPixelMask decodes lazily and setPixelMask writes back.
 */
package app.hud;

import java.awt.Color;
import java.util.Arrays;

import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.joml.Matrix4f;

public final class CrosshairModule extends Module implements RenderListener {
    /**
     * Side length of the custom grid; the mask holds GRID_SIZE*GRID_SIZE = 256 cells in row-major
     * order, so cell (row, column) is at row*16+column.
     */
    public static final int GRID_SIZE = 16;
    private final BooleanSetting themeColorSetting;
    private final ColorSetting customColorSetting;
    private final BooleanSetting targetColorSetting;
    /**
     * Decoded copy of pixelsSetting; getPixelMask returns this same array each time rather than a
     * copy.
     */
    private final boolean[] pixelMask = new boolean[GRID_SIZE * GRID_SIZE];
    private final FloatSetting thicknessSetting;
    private final TextSetting pixelsSetting;
    /**
     * Gap factor for the MagicVisual arms: with length 3 the arms start 3*0.66 = 1.98 units from
     * the centre.
     */
    private static final float MAGIC_SCALE = 0.66F;
    private final FloatSetting lengthSetting;
    private final ActionSetting drawCrosshairAction;
    private final FloatSetting pixelSizeSetting;
    /**
     * Text that was last decoded into pixelMask; it is compared by reference, so a different
     * String object with equal content still triggers a re-decode.
     */
    private String lastPixelString = null;
    private final SelectorWidget styleSetting = new SelectorWidget() {
        @Override
        public final void setValue(String value) {
            // Any name outside the six options, including null, is stored as "MagicVisual", so the
            // render branches always get a known style.
            super.setValue(CrosshairModule.isValidStyle(value) ? value : "MagicVisual");
        }
    }.withDisplayName("Style").setValueChained("MagicVisual").setOptions(new String[]{"MagicVisual", "Circle", "Square", "Diamond", "Heart", "Свой"});

    /**
     * Returns a fixed red when target colouring is on and the current hit result has the checked
     * type; otherwise it uses the theme accent or the custom colour, depending on the theme
     * toggle.
     */
    private Color resolveColor(class_310 client) {
        if (this.targetColorSetting.isToggled() && client.field_1765 != null && client.field_1765.method_17783() == class_239.class_240.field_1331) {
            return new Color(255, 70, 70);
        }
        return this.themeColorSetting.isToggled() ? Client.instance.getThemeManager().getActiveTheme().getAccentColor() : this.customColorSetting.getColor();
    }

    public CrosshairModule() {
        super(new ModuleInfo("Crosshair", ModuleCategory.RENDER, "Рисует настраиваемый прицел с выбором формы, размера и цвета."));
        this.themeColorSetting = new BooleanSetting().withDisplayName("Цвет темы").withToggled(true);
        this.customColorSetting = new ColorSetting() {
            @Override
            public final boolean isEnabled() {
                // Reports itself enabled only while the theme colour toggle is off.
                return !CrosshairModule.this.themeColorSetting.isToggled();
            }
        }.withDisplayName("Свой цвет").withColor(new Color(0, 190, 255));
        this.thicknessSetting = new FloatSetting().withDisplayName("Толщина").withValue(1.0F).withMin(0.5F).withMax(3.0F).withStep(0.1F);
        this.lengthSetting = new FloatSetting().withDisplayName("Длина").withValue(3.0F).withMin(1.0F).withMax(8.0F).withStep(0.5F);
        this.targetColorSetting = new BooleanSetting().withDisplayName("Цвет при наведении на цель").withToggled(false);
        this.pixelsSetting = new TextSetting() {
            @Override
            public final boolean isEnabled() {
                // Always reports itself disabled; within this class its text is written only by
                // setPixelMask.
                return false;
            }
        }.withDisplayName("Пиксели прицела").setText("");
        this.pixelSizeSetting = new FloatSetting() {
            @Override
            public final boolean isEnabled() {
                // Enabled only while the "Свой" style is selected, the only style that reads the
                // pixel size.
                return "Свой".equals(CrosshairModule.this.styleSetting.getValue());
            }
        }.withDisplayName("Размер пикселя").withValue(1.0F).withMin(0.5F).withMax(4.0F).withStep(0.5F);
        // The screen is opened inside client.execute, and the module is looked up through the
        // module manager; if the client instance or the manager is null, nothing opens.
        this.drawCrosshairAction = new ActionSetting("Нарисовать прицел", () -> {
            class_310 client = class_310.method_1551();
            client.execute(() -> {
                CrosshairModule module = Client.instance != null && Client.instance.getModuleManager() != null ? Client.instance.getModuleManager().getModule(CrosshairModule.class) : null;
                if (module != null) {
                    client.method_1507(new CrosshairScreen(module));
                }
            });
        });
        this.addSettings(this.styleSetting, this.themeColorSetting, this.customColorSetting, this.thicknessSetting, this.lengthSetting, this.targetColorSetting, this.pixelSizeSetting, this.drawCrosshairAction, this.pixelsSetting);
    }

    /**
     * Centres the 16x16 grid on the given point: with pixel size 2 the grid spans 32 units, so
     * startX = centerX - 16, and each set cell becomes one square with no corner radius.
     */
    private void drawPixels(Matrix4f matrix, float centerX, float centerY, Color color) {
        boolean[] mask = this.getPixelMask();
        // Pixel size is floored at 0.5 even if the setting returns less.
        float pixelSize = Math.max(0.5F, this.pixelSizeSetting.getValue());
        float startX = centerX - 16.0F * pixelSize * 0.5F;
        float startY = centerY - 16.0F * pixelSize * 0.5F;

        for(int row = 0; row < 16; ++row) {
            for(int column = 0; column < 16; ++column) {
                if (mask[row * 16 + column]) {
                    float x = startX + (float)column * pixelSize;
                    float y = startY + (float)row * pixelSize;
                    HeartGlow.drawRoundedShadow(matrix, x, y, pixelSize, pixelSize, 0.0F, color);
                }
            }
        }
    }

    /**
     * Builds a fresh widget for each call with the given size and corner radius and draws it with
     * its corner at (x, y); the thickness value is what gets passed to withAlpha.
     */
    private void drawShape(Matrix4f matrix, float x, float y, float width, float height, float radius, Color color) {
        WidgetFactory.createButton().withAnchor(new Dimensions(width, height)).withShape(new CornerRadius(radius)).withScaleRange(1.0F, 1.0F).withAlpha(this.thicknessSetting.getValue()).withPattern(new Palette(color)).build().draw(matrix, x, y);
    }

    /**
     * Draws four arms, each length long and thickness wide, starting gap away from the centre. The
     * corner radius is half the smaller side, which rounds the ends. With thickness 1, length 3
     * and gap 1.98, the top arm covers y from centerY-4.98 to centerY-1.98.
     */
    private void drawMagicVisual(Matrix4f matrix, float centerX, float centerY, float gap, Color color) {
        float thickness = this.thicknessSetting.getValue();
        float length = this.lengthSetting.getValue();
        HeartGlow.drawRoundedShadow(matrix, centerX - thickness * 0.5F, centerY - gap - length, thickness, length, Math.min(thickness, length) * 0.5F, color);
        HeartGlow.drawRoundedShadow(matrix, centerX - thickness * 0.5F, centerY + gap, thickness, length, Math.min(thickness, length) * 0.5F, color);
        HeartGlow.drawRoundedShadow(matrix, centerX - gap - length, centerY - thickness * 0.5F, length, thickness, Math.min(length, thickness) * 0.5F, color);
        HeartGlow.drawRoundedShadow(matrix, centerX + gap, centerY - thickness * 0.5F, length, thickness, Math.min(length, thickness) * 0.5F, color);
    }

    /**
     * Characters other than '1' count as off, cells past the end of a short string stay off,
     * characters past index 255 are ignored, and a null text gives an all-off mask.
     */
    public final boolean[] getPixelMask() {
        // The mask is stored as a row-major string of '0'/'1' characters and re-parsed only when it changes.
        String text = this.pixelsSetting.getText();
        if (text != this.lastPixelString) {
            // Clears every cell first, so cells set by a longer earlier string do not survive a
            // shorter new one.
            Arrays.fill(this.pixelMask, false);
            if (text != null) {
                for(int index = 0; index < this.pixelMask.length && index < text.length(); ++index) {
                    this.pixelMask[index] = text.charAt(index) == '1';
                }
            }

            this.lastPixelString = text;
        }

        return this.pixelMask;
    }

    /** Draws the crosshair on the HUD event (the vanilla one is cancelled by HudRenderMixin). */
    public final void onScreenChanged(RenderEvent context) {
        class_310 client = class_310.method_1551();
        // Skips drawing without a player or world, and whenever any screen is open.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null) {
            return;
        }
        if (ExtraTabModule.isExtraTabActive()) {
            return;
        }
        // Draws only when the perspective option equals this one value, or while free look is
        // active.
        if (client.field_1690.method_31044() == class_5498.field_26664 || FreeLookModule.shouldFreeLook()) {
            // The centre is half of each of the two window dimensions read here.
            float centerX = (float)client.method_22683().method_4486() * 0.5F;
            float centerY = (float)client.method_22683().method_4502() * 0.5F;
            Color color = this.resolveColor(client);
            Matrix4f matrix = MatrixUtil.poseMatrix(context.getGuiContext());
            float size;
            if ("Свой".equals(this.styleSetting.getValue())) {
                this.drawPixels(matrix, centerX, centerY, color);
            } else if ("MagicVisual".equals(this.styleSetting.getValue())) {
                this.drawMagicVisual(matrix, centerX, centerY, this.lengthSetting.getValue() * MAGIC_SCALE, color);
            } else {
                // Every style below is sized from the length setting: length 3 gives size 7.2 and
                // half 3.6.
                size = this.lengthSetting.getValue() * 2.4F;
                float half = size * 0.5F;
                if ("Square".equals(this.styleSetting.getValue())) {
                    this.drawShape(matrix, centerX - half, centerY - half, size, size, 0.75F, color);
                } else {
                    float scaled;
                    if ("Diamond".equals(this.styleSetting.getValue())) {
                        scaled = size * 0.72F;
                        // Rotates a copy of the pose matrix by π/4 about the centre (translate,
                        // rotate, translate back), which turns the square into a diamond; it is
                        // shrunk to 0.72 of size, so length 3 gives a 5.184 side.
                        matrix = (new Matrix4f(matrix)).translate(centerX, centerY, 0.0F).rotateZ(0.7853982F).translate(-centerX, -centerY, 0.0F);
                        this.drawShape(matrix, centerX - half * 0.72F, centerY - half * 0.72F, scaled, scaled, 0.75F, color);
                    } else if ("Heart".equals(this.styleSetting.getValue())) {
                        scaled = size * 1.1F;
                        // The heart is 1.1 times as wide as it is tall, and is centred on both
                        // axes.
                        HeartGlow.drawHeartGlow(matrix, centerX - scaled / 2.0F, centerY - size / 2.0F, scaled, size, color);
                    } else {
                        // "Circle" falls through to here: a square whose corner radius is half its
                        // side.
                        this.drawShape(matrix, centerX - half, centerY - half, size, size, half, color);
                    }
                }
            }

        }
    }

    /**
     * Always writes exactly 256 characters; a shorter array is padded with '0', and entries past
     * index 255 are dropped.
     */
    public final void setPixelMask(boolean[] mask) {
        StringBuilder builder = new StringBuilder(256);

        for(int index = 0; index < 256; ++index) {
            builder.append(index < mask.length && mask[index] ? '1' : '0');
        }

        this.pixelsSetting.setText(builder.toString());
    }

    /**
     * Plain string match against the six option names; null yields false.
     */
    private static boolean isValidStyle(String style) {
        return "MagicVisual".equals(style) || "Circle".equals(style) || "Square".equals(style) || "Diamond".equals(style) || "Heart".equals(style) || "Свой".equals(style);
    }
}
