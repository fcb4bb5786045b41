/*
 * Draws and drives a cosmetics panel: a row of slot tabs with one extra settings tab, a player box
 * with a rotatable model preview and three buttons, and a content area. The content area shows a
 * card grid for the selected slot, or an HSB colour picker, or the module settings, with a footer
 * of tint and slider controls under the grid and picker. render recomputes the layout from the
 * bounds it is given, then draws, and stores tab positions, swatches, slider tracks, picker bounds
 * and settings boxes as it goes. handleClick, handleDrag, handleRelease and handleScroll hit-test
 * against those stored values and change the Wardrobe returned by
 * Client.instance.getWardrobeManager(). A press can start one drag (model rotation, footer slider,
 * settings slider or picker), handleDrag feeds it, and handleRelease ends it.
 */
package gne;

import hud.MathUtil;

import app.hud.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * One instance holds both the per-frame geometry and the interaction state. Before the first
 * render the tab, swatch and settings hit arrays are still zero or empty, so clicks on them cannot
 * match.
 */
public final class CosmeticsPanel {
    /**
     * Supplies the mouse position, the GUI-to-pixel scale and the hover animations, which are
     * looked up by string key.
     */
    private final ClickGuiScreen layout;

    private static final float CARD_WIDTH = 68f;
    private static final float GAP = 4f;
    private static final float FOOTER_HEIGHT = 60f;
    /**
     * Swatch colours for the footer, as 24-bit RGB with no alpha byte. A swatch is drawn as active
     * when the tint is CUSTOM and the stored colour equals its entry exactly.
     */
    private static final int[] TINT_PALETTE = {
            0xFFFFFF, 0xFF4D5A, 0xFF8A1C, 0xFFD84A, 0x5DE86A, 0x3FD6FF,
            0x4D7CFF, 0x9B5CFF, 0xFF7ACF, 0x1E1E24
    };

    /**
     * The panel bounds and every region below are rewritten by updateLayout on each render and
     * each click, in GUI units that already include guiScale.
     */
    private float panelX;
    private float panelY;
    private float panelWidth;
    private float panelHeight;
    private float playerBoxX;
    private float playerBoxY;
    private float playerBoxWidth;
    private float playerBoxHeight;
    private float previewX;
    private float previewY;
    private float previewWidth;
    private float previewHeight;
    private float tabY;
    private float contentX;
    private float contentY;
    private float contentWidth;
    private float contentHeight;
    /**
     * Top of the 60g footer strip, which ends at the bottom padding of the panel body.
     */
    private float footerY;
    private float cardWidth;
    private float cardHeight;
    /**
     * At least 2, even when the content area is narrower than two cards of CARD_WIDTH.
     */
    private int columnCount;
    /**
     * Slot whose cards, footer and colour picker are shown, and whose model yaw the preview turns
     * to.
     */
    private CosmeticSlot selectedSlot = CosmeticSlot.WINGS;
    /**
     * True while the extra tab after the slot tabs is active. It replaces the grid, picker and
     * footer with the module settings.
     */
    private boolean cosmeticsTabOpen;
    /**
     * scrollOffset is what is drawn. It eases toward scrollTarget every frame, and scrollTarget is
     * kept between 0 and maxScroll by drawCardGrid and handleScroll.
     */
    private float scrollOffset;
    private float scrollTarget;
    private float maxScroll;
    /**
     * Preview camera state. Yaw and pitch change by dragging, zoom by scrolling over the preview,
     * and a right click restores pitch 6 and zoom 1.
     */
    private float previewYaw = 25f;
    private float targetYaw;
    private float previewPitch = 6f;
    private float previewZoom = 1f;
    /**
     * Set when a slot change gives the preview a targetYaw to ease toward. Dragging or resetting
     * the camera clears it.
     */
    private boolean yawAnimating;
    /**
     * Collects the model and item shots for one frame. render resets it before any are added.
     */
    private final ItemShotEffects itemPreview = new ItemShotEffects();
    private boolean dragging;
    private double lastMouseX;
    private double lastMouseY;
    /**
     * Time since the last drag or slot switch, summed from frame dt. Above 2.5 the preview starts
     * to spin on its own.
     */
    private float idleTime;
    /**
     * Zero means no frame yet, so the first frame uses a fixed dt.
     */
    private long lastFrameTime;

    /**
     * True while the HSB picker replaces the card grid. It is closed by the picker's done button,
     * the other tint chips, a slot switch, or render when the selection no longer allows it.
     */
    private boolean colorPickerOpen;
    /**
     * Which picker part is being dragged: 0 none, 1 the saturation and brightness box, 2 the hue
     * bar.
     */
    private int dragSlider;
    /**
     * Hue, saturation and brightness that position the picker knobs. It is loaded from the
     * cosmetic's colour when the picker opens or a swatch is chosen, and written back on every
     * picker drag.
     */
    private final float[] hsb = new float[3];
    /**
     * Each bounds array holds x, y, width and height, filled by drawColorPicker and read by
     * handleClick. They keep their old values on frames where the picker is not drawn.
     */
    private final float[] satBoxBounds = new float[4];
    private final float[] hueBarBounds = new float[4];
    private final float[] backButtonBounds = new float[4];
    /**
     * Left edge of each footer swatch drawn in the latest frame. Only the first swatchCount
     * entries are current.
     */
    private final float[] swatchXs = new float[TINT_PALETTE.length];
    private int swatchCount;
    private float tintRowY;
    /**
     * Chip positions for the three tint modes, stored during the footer draw. The widths use the
     * same text width plus 12g that drawTintChip uses.
     */
    private float ownTintX;
    private float ownTintWidth;
    private float themeTintX;
    private float themeTintWidth;
    private float customTintX;
    private float customTintWidth;
    private float swatchSize;

    /**
     * Footer slider being dragged: -1 none, 0 size, 1 glow.
     */
    private int activeSlider = -1;
    /**
     * Footer slider tracks from the latest draw. A width of 0 means the slider was not drawn, and
     * handleClick skips it.
     */
    private final float[] sliderX = new float[2];
    private final float[] sliderWidth = new float[2];
    private float sliderRowY;

    /**
     * One entry per CosmeticSlot plus one for the settings tab at index values().length.
     */
    private final float[] tabX = new float[CosmeticSlot.values().length + 1];
    private final float[] tabWidth = new float[CosmeticSlot.values().length + 1];

    public CosmeticsPanel(ClickGuiScreen layout) {
        this.layout = layout;
    }

    /**
     * Draws a label on the left, a value text right-aligned on the same line, and a track 8.5g
     * below with a filled part and a round knob. ratio goes through method_15363 with 0 and 1
     * before it sets the fill and knob. An index of 0 or more records the track for footer hit
     * tests, and -1 is used for settings sliders, which keep their own boxes.
     */
    private void drawSlider(int index, float x, float y, float width, String label,
                            float ratio, String valueText, float mouseX, float mouseY,
                            float alpha, WrappingTextRenderer font) {
        float rel = class_3532.method_15363(ratio, 0f, 1f);
        if (index >= 0) {
            sliderX[index] = x;
            sliderWidth[index] = width;
        }

        float g = ClickGuiScreen.guiScale;
        font.drawRawText(label, x, y, 5.5f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.6f));
        font.drawRawText(valueText, x + width - font.getTextWidth(valueText, 5.5f * g),
                y, 5.5f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.8f));

        // The hover band starts 3g above the track and is 8g tall. A slider also counts as hovered
        // while it is being dragged, so the knob stays enlarged when the mouse leaves the band.
        float trackY = y + 8.5f * g;
        boolean hover = MathUtil.pointInRect(mouseX, mouseY, x, trackY - 3f * g, width, 8f * g)
                || (index >= 0 && activeSlider == index);
        Render.Render2D.drawLine(x, trackY, width, 2f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.15f), g);
        Render.Render2D.drawLine(x, trackY, width * rel, 2f * g,
                ColorUtils.withAlpha(ColorUtils.getAccentColor(), alpha * 0.9f), g);
        // The knob is 6g wide when hovered and 5g otherwise, centred on the end of the fill.
        float knob = (hover ? 6f : 5f) * g;
        Render.Render2D.drawLine(x + width * rel - knob / 2f, trackY + g - knob / 2f,
                knob, knob, ColorUtils.grayWithAlphaFraction(255, alpha), knob / 2f);
    }

    /**
     * Turns the mouse x into a position t along the track recorded by the latest drawSlider call,
     * writes it into the selected cosmetic's options, and rebuilds at once so the preview follows
     * the drag. It does nothing without an equipped cosmetic or an active slider.
     */
    private void updateSlider(float mouseX) {
        var cosmetic = wardrobe().getEquipped(selectedSlot);
        if (cosmetic == null || activeSlider < 0) {
            return;
        }
        var options = wardrobe().getOptions(cosmetic);
        float t = class_3532.method_15363((mouseX - sliderX[activeSlider]) / sliderWidth[activeSlider], 0f, 1f);
        if (activeSlider == 0) {
            // Size runs from 0.5 at t = 0 to 1.6 at t = 1, snapped to steps of 0.05. For example,
            // t = 0.5 gives (0.5 + 0.55) * 20 = 21, and 21 / 20 = 1.05. drawItemOptions reverses
            // this with (scale - 0.5) / 1.1.
            options.scale = Math.round((0.5f + t * 1.1f) * 20f) / 20f;
        } else {
            // Glow runs from 0 to 2, snapped to tenths. For example, t = 0.37 gives round(7.4) =
            // 7, which is 0.7, and the drawn ratio is glow / 2.
            options.glow = Math.round(t * 2f * 10f) / 10f;
        }
        // Called on every drag step. handleRelease follows up with wardrobe().refresh() once the
        // drag ends.
        wardrobe().rebuildAndNotify();
    }

    /**
     * Applies a picker drag to hsb and writes the result into the selected cosmetic as a CUSTOM
     * tint. Mode 1 sets saturation and brightness from the box, and mode 2 sets hue from the bar.
     * It does nothing when no cosmetic is equipped or no part is being dragged.
     */
    private void updateColorPicker(float mouseX, float mouseY) {
        var cosmetic = wardrobe().getEquipped(selectedSlot);
        if (cosmetic == null || dragSlider == 0) {
            return;
        }
        if (dragSlider == 1) {
            // Saturation grows to the right. Brightness is inverted, so the top edge of the box is
            // full brightness and the bottom edge is 0.
            hsb[1] = class_3532.method_15363((mouseX - satBoxBounds[0]) / satBoxBounds[2], 0f, 1f);
            hsb[2] = 1f - class_3532.method_15363((mouseY - satBoxBounds[1]) / satBoxBounds[3], 0f, 1f);
        } else {
            // Hue follows the vertical position on the bar, passed to method_15363 with 0 and
            // 0.999. Only the y coordinate counts, so horizontal drift while dragging has no
            // effect.
            hsb[0] = class_3532.method_15363((mouseY - hueBarBounds[1]) / hueBarBounds[3], 0f, 0.999f);
        }
        var options = wardrobe().getOptions(cosmetic);
        options.tint = CosmeticEntry.Tint.CUSTOM;
        // HSBtoRGB sets the alpha byte, and the mask keeps only the 24-bit RGB that the options
        // store.
        options.color = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0xFFFFFF;
        wardrobe().rebuildAndNotify();
    }

    /**
     * Fills the content area with the picker: a title, the cosmetic name, a done button, a
     * saturation and brightness box, a six-segment hue bar, and a preview rectangle with its hex
     * code. The box and bar bounds are stored for handleClick and updateColorPicker.
     */
    private void drawColorPicker(float mouseX, float mouseY, float alpha,
                                 WrappingTextRenderer font, WrappingTextRenderer smallFont,
                                 Cosmetic cosmetic) {
        float g = ClickGuiScreen.guiScale;
        float cx = contentX;
        float cy = contentY;
        float cw = contentWidth;
        float ch = contentHeight;
        Render.Render2D.drawLine(cx, cy, cw, ch, ColorUtils.grayWithAlphaFraction(0, 0.15f * alpha), 6f * g);

        float pad = 6f * g;
        String title = Lang.translate("\u0421\u0432\u043e\u0439 \u0446\u0432\u0435\u0442");
        font.drawRawText(title, cx + pad, cy + 5f * g, 7f * g, ColorUtils.grayWithAlphaFraction(255, alpha));

        String back = Lang.translate("\u0413\u043e\u0442\u043e\u0432\u043e");
        // The button is 12g wider than its text and is right-aligned inside the padding. Its
        // bounds are saved so handleClick tests the same rectangle.
        float backWidth = smallFont.getTextWidth(back, 6f * g) + 12f * g;
        float backXPos = cx + cw - pad - backWidth;
        float backYPos = cy + 4f * g;
        float backHeight = 11f * g;
        backButtonBounds[0] = backXPos;
        backButtonBounds[1] = backYPos;
        backButtonBounds[2] = backWidth;
        backButtonBounds[3] = backHeight;
        drawToggleButton("cos:pick:done", back, backXPos, backYPos, backWidth,
                mouseX, mouseY, alpha, smallFont, 0);

        // The cosmetic name follows the title 5g to the right. Its wrap width is whatever remains
        // between the title and the done button.
        if (cosmetic != null) {
            float titleWidth = font.getTextWidth(title, 7f * g);
            float nameX = cx + pad + titleWidth + 5f * g;
            smallFont.drawStyledText(Lang.translate(cosmetic.label), nameX, cy + 6f * g,
                    cw - pad * 2 - titleWidth - backWidth - 10f * g,
                    ColorUtils.grayWithAlphaFraction(255, alpha * 0.5f), 5.5f * g);
        }

        // Top edge of the picker controls, 20g below the content top. The controls fill the height
        // down to the bottom padding.
        float swatch = cy + 20f * g;
        float swatchHeight = cy + ch - pad - swatch;
        float barWidth = 9f * g;
        float swatchRect = 42f * g;
        float gap = 6f * g;
        // The box width is what remains after the padding, the 9g hue bar, the 42g preview and two
        // 6g gaps.
        float xWidth = cw - pad * 2 - barWidth - swatchRect - gap * 2;
        // When the area is too small the method returns after the header. satBoxBounds and
        // hueBarBounds then keep the values from an earlier frame.
        if (xWidth < 30f * g || swatchHeight < 30f * g) {
            return;
        }

        float satX = cx + pad;
        setQuad(satBoxBounds, satX, swatch, xWidth, swatchHeight);
        float hueX = satX + xWidth + gap;
        setQuad(hueBarBounds, hueX, swatch, barWidth, swatchHeight);

        float hue = hsb[0];
        int white = ColorUtils.withAlpha(0xFFFFFF, alpha);
        int pureHue = ColorUtils.withAlpha(Color.HSBtoRGB(hue, 1f, 1f) & 0xFFFFFF, alpha);
        int empty = ColorUtils.withAlpha(0, 0f);
        int black = ColorUtils.withAlpha(0, alpha);

        // Two layers on the same rectangle: the first blends white and the pure hue, and the
        // second runs from transparent to black. Together they give the saturation and brightness
        // field for the current hue.
        Render.Render2D.drawGradientColors(satX, swatch, xWidth, swatchHeight,
                new int[]{white, pureHue, pureHue, white}, 3f * g);
        Render.Render2D.drawGradientColors(satX, swatch, xWidth, swatchHeight,
                new int[]{empty, empty, black, black}, 3f * g);

        // The hue bar is six stacked gradients from hue i/6 to (i+1)/6. Only the top of the first
        // and the bottom of the last are rounded.
        float segment = swatchHeight / 6f;
        for (int i = 0; i < 6; i++) {
            int top = ColorUtils.withAlpha(Color.HSBtoRGB(i / 6f, 1f, 1f) & 0xFFFFFF, alpha);
            int bottom = ColorUtils.withAlpha(Color.HSBtoRGB((i + 1) / 6f, 1f, 1f) & 0xFFFFFF, alpha);
            float tr = i == 0 ? 2f * g : 0f;
            float br = i == 5 ? 2f * g : 0f;
            Render.Render2D.drawGradientBorder(hueX, swatch + i * segment, barWidth,
                    segment + (i < 5 ? 0.5f * g : 0f),
                    new int[]{top, top, bottom, bottom}, tr, tr, br, br);
        }

        int picked = Color.HSBtoRGB(hue, hsb[1], hsb[2]) & 0xFFFFFF;
        // The knob sits where updateColorPicker reads values from: x at saturation times width, y
        // at (1 - brightness) times height. It is drawn as three circles: a dark ring, a white
        // ring and the picked colour.
        float knobX = satX + hsb[1] * xWidth;
        float knobY = swatch + (1f - hsb[2]) * swatchHeight;
        Render.Render2D.drawLine(knobX - 3.5f * g, knobY - 3.5f * g, 7f * g, 7f * g,
                ColorUtils.grayWithAlphaFraction(0, 0.6f * alpha), 3.5f * g);
        Render.Render2D.drawLine(knobX - 3f * g, knobY - 3f * g, 6f * g, 6f * g,
                ColorUtils.grayWithAlphaFraction(255, alpha), 3f * g);
        Render.Render2D.drawLine(knobX - 2f * g, knobY - 2f * g, 4f * g, 4f * g,
                ColorUtils.withAlpha(picked, alpha), 2f * g);

        // The hue marker is a bar 4g wider than the hue bar, at the same vertical mapping
        // updateColorPicker uses.
        float hueY = swatch + hue * swatchHeight;
        Render.Render2D.drawLine(hueX - 2f * g, hueY - 2f * g, barWidth + 4f * g, 4f * g,
                ColorUtils.grayWithAlphaFraction(0, 0.6f * alpha), 2f * g);
        Render.Render2D.drawLine(hueX - 1.5f * g, hueY - 1.5f * g, barWidth + 3f * g, 3f * g,
                ColorUtils.grayWithAlphaFraction(255, alpha), 1.5f * g);

        float previewXPos = hueX + barWidth + gap;
        float previewHeight = 24f * g;
        Render.Render2D.drawLine(previewXPos, swatch, swatchRect, previewHeight,
                ColorUtils.withAlpha(picked, alpha), 4f * g);
        Render.Render2D.drawRectOutline(previewXPos, swatch, swatchRect, previewHeight,
                0.5f * g, ColorUtils.grayWithAlphaFraction(255, 0.25f * alpha), 4f * g);
        // The six-digit upper-case hex of the picked colour, centred under the preview rectangle.
        smallFont.drawPlainText(String.format("#%06X", picked), previewXPos + swatchRect / 2f,
                swatch + 29f * g, 6f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.85f));
    }

    private static void setQuad(float[] target, float x, float y, float width, float height) {
        target[0] = x;
        target[1] = y;
        target[2] = width;
        target[3] = height;
    }

    /**
     * Splits a 24-bit colour into its channels and fills hsb in place. For example, 0x123456 gives
     * red 0x12, green 0x34 and blue 0x56. Any alpha byte is ignored.
     */
    private void updateHsbFromRgb(int rgb) {
        Color.RGBtoHSB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, hsb);
    }

    /**
     * Runs the frame's timers, lays out the panel from the given bounds, then draws the tabs, the
     * player box, and either the settings panel or the picker or grid with the footer. Input
     * handlers later hit-test against what this frame stored.
     */
    public final void render(class_332 context, float x, float y, float width, float height,
                             float alpha, WrappingTextRenderer font, WrappingTextRenderer smallFont) {
        long now = class_156.method_658();
        // dt is the gap since the last frame divided by 1000, passed to method_15363 with 0 and
        // 0.1. The first frame uses 0.016.
        float dt = lastFrameTime == 0 ? 0.016f : class_3532.method_15363((now - lastFrameTime) / 1000f, 0f, 0.1f);
        lastFrameTime = now;

        // While the model is being dragged, neither the idle timer nor the automatic rotation
        // runs.
        if (!dragging) {
            idleTime += dt;
            if (yawAnimating) {
                // Exponential ease: each frame covers min(1, 7 * dt) of the remaining gap. At dt
                // 0.016 that is 11.2 percent, and the animation stops once the gap is under 0.5.
                previewYaw += (targetYaw - previewYaw) * Math.min(1f, dt * 7f);
                if (Math.abs(targetYaw - previewYaw) < 0.5f) {
                    yawAnimating = false;
                }
            } else if (idleTime > 2.5f) {
                // Idle spin at 14 yaw units per unit of dt. It starts only after a slot-change
                // turn has finished.
                previewYaw += dt * 14f;
            }
        }
        // The same ease for scrolling at rate 14. At dt 0.016 each frame covers 22.4 percent of
        // the remaining distance.
        scrollOffset += (scrollTarget - scrollOffset) * Math.min(1f, dt * 14f);

        // Must run before any drawing, because every draw method reads the geometry fields it
        // writes.
        updateLayout(x, y, width, height);
        float mouseX = (float) layout.mouseX;
        float mouseY = (float) layout.mouseY;
        Wardrobe wardrobeManager = Client.instance.getWardrobeManager();
        // Clears the previous frame's shots. drawPlayerBox and drawCardGrid then add and render
        // this frame's shots.
        itemPreview.reset();

        drawGearTabs(mouseX, mouseY, alpha, smallFont, wardrobeManager);
        drawPlayerBox(context, mouseX, mouseY, alpha, smallFont, wardrobeManager);

        var selectedCosmetic = wardrobeManager.getEquipped(selectedSlot);
        // The picker closes, and any picker drag ends, when the settings tab is open or the slot
        // has no enabled cosmetic equipped. This keeps the picker from editing an item it does not
        // apply to.
        if (colorPickerOpen && (cosmeticsTabOpen || selectedCosmetic == null || !selectedCosmetic.isEnabled())) {
            colorPickerOpen = false;
            dragSlider = 0;
        }

        if (cosmeticsTabOpen) {
            drawSettingsPanel(mouseX, mouseY, alpha, font, smallFont);
        } else {
            if (colorPickerOpen) {
                drawColorPicker(mouseX, mouseY, alpha, font, smallFont, selectedCosmetic);
            } else {
                drawCardGrid(context, mouseX, mouseY, alpha, smallFont, wardrobeManager,
                        CosmeticRegistry.getByCategory(selectedSlot));
            }
            drawItemOptions(mouseX, mouseY, alpha, font, smallFont, wardrobeManager);
        }
    }

    /**
     * Draws the footer under the grid or picker. With nothing equipped it shows the slot name and
     * a hint. Otherwise it shows the name, description and unequip button, a tint row with three
     * mode chips and palette swatches, and the size and, if available, glow sliders. Every hit
     * target it draws is recorded for handleClick.
     */
    private void drawItemOptions(float mouseX, float mouseY, float alpha,
                                 WrappingTextRenderer font, WrappingTextRenderer smallFont,
                                 Wardrobe wardrobe) {
        float g = ClickGuiScreen.guiScale;
        float fx = contentX;
        float fy = footerY;
        float fw = contentWidth;
        // The 60g height matches the strip that updateLayout reserves below footerY.
        float fh = 60f * g;
        Render.Render2D.drawLine(fx, fy, fw, fh, ColorUtils.grayWithAlphaFraction(0, 0.15f * alpha), 6f * g);

        float pad = 6f * g;
        float lx = fx + pad;
        Cosmetic sel = wardrobe.getEquipped(selectedSlot);
        // Slider widths and swatchCount are reset each draw, so handleClick only sees controls
        // that this frame drew.
        sliderWidth[0] = 0f;
        sliderWidth[1] = 0f;
        swatchCount = 0;

        // With nothing equipped, the method returns before any tint or slider is recorded, so
        // footer clicks find no targets.
        if (sel == null) {
            font.drawRawText(Lang.translate(selectedSlot.displayName), lx, fy + 6f * g,
                    7f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.9f));
            smallFont.drawStyledText(Lang.translate("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0432\u0435\u0449\u044c \u0441\u043f\u0440\u0430\u0432\u0430: \u0446\u0432\u0435\u0442, \u0440\u0430\u0437\u043c\u0435\u0440 \u0438 \u0441\u0432\u0435\u0447\u0435\u043d\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u0430\u0438\u0432\u0430\u044e\u0442\u0441\u044f \u0437\u0434\u0435\u0441\u044c."),
                    lx, fy + 18f * g, fw - pad * 2, ColorUtils.grayWithAlphaFraction(255, alpha * 0.5f), 6f * g);
            return;
        }

        var options = wardrobe.getOptions(sel);
        String unequipLabel = Lang.translate("\u0421\u043d\u044f\u0442\u044c");
        float unequipWidth = smallFont.getTextWidth(unequipLabel, 6f * g) + 12f * g;
        // The unequip button is right-aligned inside the padding, and the name and description
        // wrap in the width left of it.
        drawToggleButton("cos:unequip", unequipLabel, fx + fw - pad - unequipWidth, fy + 5f * g,
                unequipWidth, mouseX, mouseY, alpha, smallFont, 0);

        float nameWidth = fw - unequipWidth - pad * 3;
        font.drawStyledText(Lang.translate(sel.label), lx, fy + 5f * g, nameWidth,
                ColorUtils.grayWithAlphaFraction(255, alpha), 7f * g);
        smallFont.drawStyledText(sel.getDescription(), lx, fy + 15f * g, nameWidth,
                ColorUtils.grayWithAlphaFraction(255, alpha * 0.5f), 5.5f * g);

        // The tint row sits 26g below the footer top. handleClick tests chips and swatches at
        // tintRowY.
        float row = fy + 26f * g;
        tintRowY = row;
        float cursor = lx;
        // Only cosmetics that report isEnabled() get the tint row. Others show a single translated
        // note in its place.
        if (sel.isEnabled()) {
            String colorLabel = Lang.translate("\u0426\u0432\u0435\u0442");
            smallFont.drawRawText(colorLabel, cursor,
                    ClickGuiScreen.textY(row, 12f * g, 6f * g), 6f * g,
                    ColorUtils.grayWithAlphaFraction(255, alpha * 0.6f));
            cursor += smallFont.getTextWidth(colorLabel, 6f * g) + 6f * g;

            ownTintX = cursor;
            ownTintWidth = smallFont.getTextWidth(Lang.translate("\u0418\u0441\u0445\u043e\u0434\u043d\u044b\u0439"), 6f * g) + 12f * g;
            cursor = drawTintChip("cos:tint:own", Lang.translate("\u0418\u0441\u0445\u043e\u0434\u043d\u044b\u0439"), cursor, row,
                    options.tint == CosmeticEntry.Tint.OWN, mouseX, mouseY, alpha, smallFont);

            themeTintX = cursor;
            themeTintWidth = smallFont.getTextWidth(Lang.translate("\u0422\u0435\u043c\u0430"), 6f * g) + 12f * g;
            cursor = drawTintChip("cos:tint:theme", Lang.translate("\u0422\u0435\u043c\u0430"), cursor, row,
                    options.tint == CosmeticEntry.Tint.THEME, mouseX, mouseY, alpha, smallFont);

            customTintX = cursor;
            customTintWidth = smallFont.getTextWidth(Lang.translate("\u0421\u0432\u043e\u0439"), 6f * g) + 12f * g;
            cursor = drawTintChip("cos:tint:custom", Lang.translate("\u0421\u0432\u043e\u0439"), cursor, row,
                    options.tint == CosmeticEntry.Tint.CUSTOM, mouseX, mouseY, alpha, smallFont);

            float swatch = 8f * g;
            swatchSize = swatch;
            for (int i = 0; i < TINT_PALETTE.length; i++) {
                // Swatches stop as soon as the next one would cross the right padding, so narrow
                // footers show a prefix of TINT_PALETTE.
                if (cursor + swatch > fx + fw - pad) {
                    break;
                }
                boolean active = options.tint == CosmeticEntry.Tint.CUSTOM && options.color == TINT_PALETTE[i];
                // The hover and outline ring is 1g larger than the swatch on each side.
                // handleClick uses the same enlarged rectangle.
                boolean hover = MathUtil.pointInRect(mouseX, mouseY, cursor - g, row, swatch + 2f * g, swatch + 2f * g);
                Render.Render2D.drawLine(cursor, row + g, swatch, swatch,
                        ColorUtils.withAlpha(TINT_PALETTE[i], alpha), swatch / 2f);
                Render.Render2D.drawRectOutline(cursor - g, row, swatch + 2f * g, swatch + 2f * g,
                        0.5f * g,
                        ColorUtils.grayWithAlphaFraction(255, alpha * (active ? 0.9f : hover ? 0.6f : 0.15f)),
                        swatch / 2f + g);
                swatchXs[i] = cursor;
                // Counts how many swatches were drawn, so handleClick never tests entries left
                // over from a wider frame.
                swatchCount = i + 1;
                cursor += swatch + 4f * g;
            }
        } else {
            smallFont.drawRawText(Lang.translate("\u0423 \u044d\u0442\u043e\u0439 \u0432\u0435\u0449\u0438 \u0441\u0432\u043e\u0438 \u0446\u0432\u0435\u0442\u0430"), lx,
                    ClickGuiScreen.textY(row, 12f * g, 6f * g), 6f * g,
                    ColorUtils.grayWithAlphaFraction(255, alpha * 0.5f));
        }

        // The slider row is 42g below the footer top. The two sliders each take half of the inner
        // width, with 10g between them.
        float sliders = fy + 42f * g;
        sliderRowY = sliders;
        float sliderSpan = (fw - pad * 2 - 10f * g) / 2f;
        drawSlider(0, lx, sliders, sliderSpan, Lang.translate("\u0420\u0430\u0437\u043c\u0435\u0440"),
                (options.scale - 0.5f) / 1.1f, Math.round(options.scale * 100f) + "%",
                mouseX, mouseY, alpha, smallFont);
        // Without glow, slider 1 is not drawn and its width stays 0 from the reset above, so
        // clicks cannot start a glow drag.
        if (sel.hasGlow()) {
            drawSlider(1, lx + sliderSpan + 10f * g, sliders, sliderSpan,
                    Lang.translate("\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u0435"), options.glow / 2f,
                    Math.round(options.glow * 100f) + "%", mouseX, mouseY, alpha, smallFont);
        }
    }

    /**
     * Draws the left column: the player name, the 3D model preview clipped to its pixel rectangle,
     * and the enable, clear-all and full-screen buttons. The buttons are stacked from toggleRowY
     * in 16g steps, the same steps handleClick uses.
     */
    private void drawPlayerBox(class_332 context, float mouseX, float mouseY, float alpha,
                               WrappingTextRenderer font, Wardrobe wardrobe) {
        float g = ClickGuiScreen.guiScale;
        Render.Render2D.drawLine(playerBoxX, playerBoxY, playerBoxWidth, playerBoxHeight,
                ColorUtils.grayWithAlphaFraction(0, 0.15f * alpha), 6f * g);

        var client = class_310.method_1551();
        // When client.field_1724 is null the name is empty and the model preview below is skipped.
        String name = client.field_1724 == null ? "" : client.field_1724.method_7334().name();
        font.drawStyledText(name, playerBoxX + 5f * g, ClickGuiScreen.textY(playerBoxY, 12f * g, 6f * g),
                playerBoxWidth - 10f * g, ColorUtils.grayWithAlphaFraction(255, alpha * 0.6f), 6f * g);

        // Converts the preview rectangle to pixels with rounding. The shot is placed in pixel
        // space relative to that rectangle.
        float pixelScale = layout.pixelScale();
        int sc0 = Math.round(previewX * pixelScale);
        int sr0 = Math.round(previewY * pixelScale);
        int sc1 = Math.round((previewX + previewWidth) * pixelScale);
        int sr1 = Math.round((previewY + previewHeight) * pixelScale);
        if (context != null && client.field_1724 != null && sc1 > sc0 && sr1 > sr0) {
            // The model is centred in the pixel rectangle, and its size is the pixel height
            // divided by 3.4 times the zoom. For example, a 340-pixel-high preview at zoom 1 gives
            // 100.
            itemPreview.addShot(wardrobe.getLook(), (sc1 - sc0) / 2f, (sr1 - sr0) / 2f,
                    (sr1 - sr0) / 3.4f * previewZoom, previewYaw, previewPitch);
            // The matrix is pushed and reset to identity so the shots render in raw pixel
            // coordinates, bounded by method_44379 and method_44380 with the same rectangle.
            // Popping afterwards restores the GUI transform for later drawing.
            context.method_51448().pushMatrix();
            context.method_51448().identity();
            context.method_44379(sc0, sr0, sc1, sr1);
            itemPreview.renderShots(context, sc0, sr0, sc1, sr1);
            context.method_44380();
            context.method_51448().popMatrix();
        }

        WardrobeModule module = WardrobeModule.getInstance();
        // A missing module counts as disabled, so the first button shows the disabled label and
        // the grey dot.
        boolean enabled = module != null && module.isEnabled();
        float bx = playerBoxX + 3f * g;
        float bw = playerBoxWidth - 6f * g;
        float by = toggleRowY();
        drawToggleButton("cos:toggle",
                Lang.translate(enabled
                        ? "\u041a\u043e\u0441\u043c\u0435\u0442\u0438\u043a\u0430 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430"
                        : "\u041a\u043e\u0441\u043c\u0435\u0442\u0438\u043a\u0430 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u0430"),
                bx, by, bw, mouseX, mouseY, alpha, font,
                enabled ? 0x5DE86A : 0x8A90A0);
        by += 11f * g + 5f * g;
        drawToggleButton("cos:clear", Lang.translate("\u0421\u043d\u044f\u0442\u044c \u0432\u0441\u0451"), bx, by, bw,
                mouseX, mouseY, alpha, font, 0);
        by += 11f * g + 5f * g;
        drawToggleButton("cos:full", Lang.translate("\u0412\u043e \u0432\u0435\u0441\u044c \u044d\u043a\u0440\u0430\u043d"), bx, by, bw,
                mouseX, mouseY, alpha, font, 0);
    }

    /**
     * Draws the scrollable grid of cards for one slot. Each card has a background, an outline on
     * hover or when equipped, a label, markers and an item preview, followed by a scrollbar. Item
     * shots are added while cards are laid out and rendered in one pass at the end, clipped to the
     * content area.
     */
    private void drawCardGrid(class_332 context, float mouseX, float mouseY, float alpha,
                              WrappingTextRenderer font, Wardrobe wardrobe, List<Cosmetic> cosmetics) {
        float g = ClickGuiScreen.guiScale;
        // Ceiling division. For example, 10 cosmetics in 4 columns give 3 rows.
        int totalRows = (cosmetics.size() + columnCount - 1) / columnCount;
        // The scroll range is the grid height minus the visible height. For example, with g = 1,
        // card height 82 and 3 rows: 3 * 86 + 4 = 262, so a content height of 200 allows 62.
        // Shorter grids give 0.
        maxScroll = Math.max(0f, totalRows * (cardHeight + GAP * g) + GAP * g - contentHeight);
        // Re-bounds the target against this frame's range, so switching to a shorter list does not
        // leave it scrolled past the end.
        scrollTarget = class_3532.method_15363(scrollTarget, 0f, maxScroll);

        float fx = contentX;
        float fy = contentY;
        float fw = contentWidth;
        float fh = contentHeight;
        Render.Render2D.drawLine(fx, fy, fw, fh, ColorUtils.grayWithAlphaFraction(0, 0.15f * alpha), 6f * g);

        boolean hoveredArea = MathUtil.pointInRect(mouseX, mouseY, fx, fy, fw, fh);
        float swayAngle = ItemShotEffects.getSwayAngle();
        float pixelScale = layout.pixelScale();
        // Content rectangle in pixels. It is used to bound each card's preview and as the frame
        // for the final shot render.
        int sc0 = Math.round(fx * pixelScale);
        int sr0 = Math.round(fy * pixelScale);
        int sc1 = Math.round((fx + fw) * pixelScale);
        int sr1 = Math.round((fy + fh) * pixelScale);

        float fontSize = 5.5f * g;
        ScissorStack.pushScissor(fx, fy, fw, fh, 2f);
        for (int i = 0; i < cosmetics.size(); i++) {
            float cardXPos = cardX(i);
            float cardYPos = cardY(i);
            // Cards entirely above or below the visible area are skipped, and no shot is added for
            // them.
            if (cardYPos + cardHeight < fy || cardYPos > fy + fh) {
                continue;
            }
            Cosmetic cosmetic = cosmetics.get(i);
            boolean equipped = wardrobe.isEquipped(cosmetic);
            boolean hover = hoveredArea && MathUtil.pointInRect(mouseX, mouseY, cardXPos, cardYPos, cardWidth, cardHeight);

            // The hover animation is keyed by cosmetic id, so each card fades on its own and keeps
            // its state across frames.
            String animKey = "cos:card:" + cosmetic.id;
            layout.chipAnim(animKey).setDirection(hover ? Direction.FORWARDS : Direction.BACKWARDS);
            float inset = (float) layout.chipAnim(animKey).getValue();

            // Equipped cards use a lighter grey mixed halfway with the accent colour. The hover
            // animation raises the background opacity by up to 0.15.
            int bg = ColorUtils.grayWithAlphaFraction(equipped ? 30 : 12, (0.35f + inset * 0.15f) * alpha);
            if (equipped) {
                bg = ColorUtils.blendArgb(bg, ColorUtils.withAlpha(ColorUtils.getAccentColor(), 0.3f * alpha), 0.5f);
            }
            Render.Render2D.drawLine(cardXPos, cardYPos, cardWidth, cardHeight, bg, 5f * g);
            if (equipped || inset > 0.01f) {
                Render.Render2D.drawRectOutline(cardXPos, cardYPos, cardWidth, cardHeight, 0.5f * g,
                        ColorUtils.withAlpha(ColorUtils.getAccentColor(), alpha * (equipped ? 0.9f : inset * 0.5f)),
                        5f * g);
            }

            // The label sits under the square preview area at the top of the card.
            String label = Lang.translate(cosmetic.label);
            int labelColor = ColorUtils.grayWithAlphaFraction(255, alpha * (equipped ? 1f : 0.8f));
            // The label is laid out in the LABEL_HEIGHT strip that starts at cardYPos + cardWidth.
            float labelY = ClickGuiScreen.textY(cardYPos + cardWidth, LABEL_HEIGHT * g, fontSize);
            // A label that fits within the card width minus 6g is centred. A longer one goes to
            // drawStyledText with that width from a 3g inset.
            if (font.getTextWidth(label, fontSize) <= cardWidth - 6f * g) {
                font.drawPlainText(label, cardXPos + cardWidth / 2f, labelY, fontSize, labelColor);
            } else {
                font.drawStyledText(label, cardXPos + 3f * g, labelY,
                        cardWidth - 6f * g, labelColor, fontSize);
            }

            // Top-right dot for equipped items and a smaller top-left dot for items with glow.
            if (equipped) {
                Render.Render2D.drawLine(cardXPos + cardWidth - 8f * g, cardYPos + 3f * g,
                        5f * g, 5f * g, ColorUtils.withAlpha(ColorUtils.getAccentColor(), alpha), 2.5f * g);
            }
            if (cosmetic.hasGlow()) {
                Render.Render2D.drawLine(cardXPos + 3f * g, cardYPos + 3f * g, 3f * g, 3f * g,
                        ColorUtils.withAlpha(0xFFD84A, alpha * 0.8f), 1.5f * g);
            }

            // The item preview uses the square top part of the card, cardWidth on each side, in
            // pixels.
            int cp0 = Math.round(cardXPos * pixelScale);
            int cr0 = Math.round(cardYPos * pixelScale);
            int cp1 = Math.round((cardXPos + cardWidth) * pixelScale);
            int cr1 = Math.round((cardYPos + cardWidth) * pixelScale);
            // The preview rectangle is intersected with the content rectangle. Partly scrolled-out
            // cards still get a shot, clipped to the visible part.
            int vx0 = Math.max(cp0, sc0);
            int vy0 = Math.max(cr0, sr0);
            int vx1 = Math.min(cp1, sc1);
            int vy1 = Math.min(cr1, sr1);
            if (vx1 > vx0 && vy1 > vy0) {
                // Centre, size and clip bounds are given relative to the content rectangle's pixel
                // origin, the same origin renderShots receives below.
                itemPreview.addItemShot(cosmetic, wardrobe.getOptions(cosmetic),
                        (cp0 + cp1) / 2f - sc0, (cr0 + cr1) / 2f - sr0,
                        cr1 - cr0, swayAngle, vx0 - sc0, vy0 - sr0, vx1 - sc0, vy1 - sr0);
            }
        }
        ScissorStack.clearScissor();

        if (maxScroll > 0) {
            float trackHeight = fh - 8f * g;
            // The thumb height is the visible share of the track, with a minimum of 10g. For
            // example, g = 1, fh 200 and maxScroll 100 give a track of 192 and a thumb of 128. At
            // scrollOffset 50 the thumb starts at fy + 4 + 64 * 0.5 = fy + 36.
            float thumbHeight = Math.max(10f * g, trackHeight * fh / (fh + maxScroll));
            float thumbY = fy + 4f * g + (trackHeight - thumbHeight) * (scrollOffset / maxScroll);
            Render.Render2D.drawLine(fx + fw - 2.5f * g, thumbY, 1.5f * g, thumbHeight,
                    ColorUtils.grayWithAlphaFraction(255, alpha * 0.3f), 0.75f * g);
        }
        // All card shots are drawn in one call with the same push, identity and pop pattern used
        // for the player preview.
        if (context != null && sc1 > sc0 && sr1 > sr0 && !itemPreview.hasNoShots()) {
            context.method_51448().pushMatrix();
            context.method_51448().identity();
            context.method_44379(sc0, sr0, sc1, sr1);
            itemPreview.renderShots(context, sc0, sr0, sc1, sr1);
            context.method_44380();
            context.method_51448().popMatrix();
        }
    }

    /**
     * Draws a rounded chip that blends from dark to the accent colour: fully when active, up to
     * 0.4 on hover. It returns the x for the next chip, 4g after this one. Callers that store chip
     * widths compute them with the same text width plus 12g.
     */
    private float drawTintChip(String key, String label, float x, float y, boolean active,
                               float mouseX, float mouseY, float alpha, WrappingTextRenderer font) {
        float g = ClickGuiScreen.guiScale;
        float fontSize = 6f * g;
        float height = 12f * g;
        float width = font.getTextWidth(label, fontSize) + 12f * g;
        boolean hover = MathUtil.pointInRect(mouseX, mouseY, x, y, width, height);
        layout.chipAnim(key).setDirection(hover ? Direction.FORWARDS : Direction.BACKWARDS);
        float mix = (float) layout.chipAnim(key).getValue();
        Render.Render2D.drawLine(x, y, width, height,
                ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.25f * alpha),
                        ColorUtils.withAlpha(ColorUtils.getAccentColor(), 0.5f * alpha),
                        active ? 1f : mix * 0.4f),
                4f * g);
        font.drawPlainText(label, x + width / 2f, ClickGuiScreen.textY(y, height, fontSize),
                fontSize, ColorUtils.grayWithAlphaFraction(255, alpha * (active ? 1f : 0.75f + 0.25f * mix)));
        return x + width + 4f * g;
    }

    /**
     * Draws one chip per CosmeticSlot and then the settings tab, left to right with 4g gaps. The x
     * and width of each are stored for handleClick. A slot tab is active only while the settings
     * tab is closed.
     */
    private void drawGearTabs(float mouseX, float mouseY, float alpha,
                              WrappingTextRenderer font, Wardrobe wardrobe) {
        float g = ClickGuiScreen.guiScale;
        float tab = 16f * g;
        float fontSize = 6.5f * g;
        float x = panelX + 6f * g;
        CosmeticSlot[] slots = CosmeticSlot.values();
        // Runs one step past the last slot. That extra step draws the settings tab, which is 16g
        // square.
        for (int i = 0; i <= slots.length; i++) {
            boolean gear = i == slots.length;
            String label = gear ? "I" : Lang.translate(slots[i].displayName);
            float width = gear ? tab : font.getTextWidth(label, fontSize) + 12f * g;
            tabX[i] = x;
            tabWidth[i] = width;
            boolean active = gear ? cosmeticsTabOpen : (!cosmeticsTabOpen && slots[i] == selectedSlot);
            boolean hover = MathUtil.pointInRect(mouseX, mouseY, x, tabY, width, tab);

            String animKey = gear ? "cos:gear" : "cos:tab:" + slots[i].key;
            layout.chipAnim(animKey).setDirection(hover ? Direction.FORWARDS : Direction.BACKWARDS);
            float mix = (float) layout.chipAnim(animKey).getValue();

            int fill = ColorUtils.grayWithAlphaFraction(0, 0.25f * alpha);
            fill = ColorUtils.blendArgb(fill, ColorUtils.withAlpha(ColorUtils.getAccentColor(), 0.45f * alpha),
                    active ? 1f : mix * 0.5f);
            Render.Render2D.drawLine(x, tabY, width, tab, fill, 5f * g);
            if (active) {
                Render.Render2D.drawRectOutline(x, tabY, width, tab, 0.5f * g,
                        ColorUtils.withAlpha(ColorUtils.getAccentColor(), alpha), 5f * g);
            }

            int textColor = ColorUtils.grayWithAlphaFraction(255, alpha * (active ? 1f : 0.75f + 0.25f * mix));
            if (gear) {
                // The settings tab label goes through TextRenderers.symbolRenderer at 7g instead
                // of the tab font.
                TextRenderers.symbolRenderer.drawPlainText(label, x + width / 2f,
                        tabY + (tab - 7f * g) / 2f, 7f * g, textColor);
            } else {
                font.drawPlainText(label, x + width / 2f, ClickGuiScreen.textY(tabY, tab, fontSize), fontSize, textColor);
                // A small dot in the tab's corner, in the worn item's primary colour, marks slots
                // that have something equipped.
                Cosmetic worn = wardrobe.getEquipped(slots[i]);
                if (worn != null) {
                    Render.Render2D.drawLine(x + width - 5f * g, tabY + 2f * g, 3f * g, 3f * g,
                            ColorUtils.withAlpha(worn.getPrimaryColor() & 0xFFFFFF, alpha), 1.5f * g);
                }
            }
            x += width + 4f * g;
        }
    }

    /**
     * Looks the wardrobe up on each call rather than keeping a reference.
     */
    private static Wardrobe wardrobe() {
        return Client.instance.getWardrobeManager();
    }

    /**
     * Whole numbers print without decimals, and other values print with one decimal using
     * Locale.ROOT. For example, 3.0 gives "3" and 0.75 gives "0.8".
     */
    private static String formatValue(float value) {
        return value == Math.rint(value) ? Integer.toString((int) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Hit-tests one click in priority order: tabs, the three player-box buttons, the preview, the
     * settings panel, the picker, the grid, then the footer. Every path returns true, so the panel
     * consumes every click it receives. updateLayout runs first, but tab, swatch, picker and
     * settings positions come from the latest render.
     */
    public final boolean handleClick(float x, float y, float width, float height,
                                     float mouseX, float mouseY, int button) {
        updateLayout(x, y, width, height);
        Wardrobe wardrobe = wardrobe();
        CosmeticSlot[] slots = CosmeticSlot.values();

        final float g = ClickGuiScreen.guiScale;
        for (int i = 0; i <= slots.length; i++) {
            // Tabs react to the left button only, using the positions drawGearTabs stored.
            if (button == 0 && MathUtil.pointInRect(mouseX, mouseY, tabX[i], tabY, tabWidth[i], 16f * g)) {
                if (i == slots.length) {
                    cosmeticsTabOpen = !cosmeticsTabOpen;
                } else {
                    cosmeticsTabOpen = false;
                    // Clicking the slot that is already selected only closes the settings tab. A
                    // real switch resets scrolling, closes the picker, restarts the idle timer and
                    // starts turning the preview toward the slot's model yaw.
                    if (selectedSlot != slots[i]) {
                        selectedSlot = slots[i];
                        scrollOffset = 0f;
                        scrollTarget = 0f;
                        clearColorPicker();
                        targetYaw = previewYaw + class_3532.method_15393(WardrobeScreen.modelYawFor(selectedSlot) - previewYaw);
                        yawAnimating = true;
                        idleTime = 0f;
                    }
                }
                // Plays the selection sound with the tab index and the total tab count, settings
                // tab included.
                SoundPlayer.playSelect(i, slots.length + 1);
                return true;
            }
        }

        // The same three button rectangles that drawPlayerBox draws from toggleRowY, 11g tall with
        // 5g between them.
        float bx = playerBoxX + 3f * g;
        float bw = playerBoxWidth - 6f * g;
        float bh = 11f * g;
        float by = toggleRowY();
        if (button == 0 && MathUtil.pointInRect(mouseX, mouseY, bx, by, bw, bh)) {
            WardrobeModule module = WardrobeModule.getInstance();
            // Without a module instance, the click is still consumed but nothing toggles.
            if (module != null) {
                module.setEnabled(!module.isEnabled());
                SoundPlayer.playToggle(module.isEnabled());
            }
            return true;
        }
        by += bh + 5f * g;
        if (button == 0 && MathUtil.pointInRect(mouseX, mouseY, bx, by, bw, bh)) {
            wardrobe.clearEquipped();
            SoundPlayer.playConfirm();
            return true;
        }
        by += bh + 5f * g;
        if (button == 0 && MathUtil.pointInRect(mouseX, mouseY, bx, by, bw, bh)) {
            SoundPlayer.playConfirm();
            WardrobeModule.openWardrobe();
            return true;
        }

        // Left click starts rotating the model, which handleDrag continues. Right click puts the
        // camera back to the slot's yaw, pitch 6 and zoom 1.
        if (MathUtil.pointInRect(mouseX, mouseY, previewX, previewY, previewWidth, previewHeight)) {
            if (button == 0) {
                dragging = true;
                yawAnimating = false;
                lastMouseX = mouseX;
                lastMouseY = mouseY;
                idleTime = 0f;
            } else if (button == 1) {
                yawAnimating = false;
                previewYaw = WardrobeScreen.modelYawFor(selectedSlot);
                previewPitch = 6f;
                previewZoom = 1f;
            }
            return true;
        }

        if (cosmeticsTabOpen) {
            return handleSettingsClick(mouseX, mouseY, button);
        }

        // While the picker is open, every click inside the content area is consumed. Only left
        // clicks on the done button, box or hue bar do anything, and the hue bar's hit area is 2g
        // wider on each side.
        if (colorPickerOpen && MathUtil.pointInRect(mouseX, mouseY, contentX, contentY, contentWidth, contentHeight)) {
            if (button != 0) {
                return true;
            }
            if (MathUtil.pointInRect(mouseX, mouseY, backButtonBounds[0], backButtonBounds[1],
                    backButtonBounds[2], backButtonBounds[3])) {
                clearColorPicker();
                SoundPlayer.playConfirm();
            } else if (MathUtil.pointInRect(mouseX, mouseY, satBoxBounds[0], satBoxBounds[1],
                    satBoxBounds[2], satBoxBounds[3])) {
                dragSlider = 1;
                // The first update runs on the press itself, so a plain click already picks a
                // colour.
                updateColorPicker(mouseX, mouseY);
                SoundPlayer.playClick();
            } else if (MathUtil.pointInRect(mouseX, mouseY, hueBarBounds[0] - 2f * g, hueBarBounds[1],
                    hueBarBounds[2] + 4f * g, hueBarBounds[3])) {
                dragSlider = 2;
                updateColorPicker(mouseX, mouseY);
                SoundPlayer.playClick();
            }
            return true;
        }

        // Clicks on a card equip it. The sound reflects whether the card is equipped after the
        // call. Clicks in the gaps are still consumed.
        if (MathUtil.pointInRect(mouseX, mouseY, contentX, contentY, contentWidth, contentHeight)) {
            if (button != 0) {
                return true;
            }
            List<Cosmetic> cosmetics = CosmeticRegistry.getByCategory(selectedSlot);
            for (int i = 0; i < cosmetics.size(); i++) {
                if (MathUtil.pointInRect(mouseX, mouseY, cardX(i), cardY(i), cardWidth, cardHeight)) {
                    Cosmetic cosmetic = cosmetics.get(i);
                    wardrobe.equip(cosmetic);
                    SoundPlayer.playToggle(wardrobe.isEquipped(cosmetic));
                    return true;
                }
            }
            return true;
        }

        // Everything below is footer handling and needs an equipped item and the left button.
        Cosmetic sel = wardrobe.getEquipped(selectedSlot);
        if (sel == null) {
            return true;
        }
        if (button != 0) {
            return true;
        }
        var options = wardrobe.getOptions(sel);

        String unequipLabel = Lang.translate("\u0421\u043d\u044f\u0442\u044c");
        float unequipWidth = TextRenderers.textRenderer.getTextWidth(unequipLabel, 6f * g) + 12f * g;
        if (MathUtil.pointInRect(mouseX, mouseY, contentX + contentWidth - 6f * g - unequipWidth, footerY + 5f * g, unequipWidth, bh)) {
            wardrobe.unequip(selectedSlot);
            SoundPlayer.playConfirm();
            return true;
        }

        // Tint targets only exist for cosmetics that report isEnabled(), as in drawItemOptions.
        if (sel.isEnabled()) {
            if (MathUtil.pointInRect(mouseX, mouseY, ownTintX, tintRowY, ownTintWidth, 12f * g)) {
                options.tint = CosmeticEntry.Tint.OWN;
                clearColorPicker();
                wardrobe.refresh();
                SoundPlayer.playConfirm();
                return true;
            }
            if (MathUtil.pointInRect(mouseX, mouseY, themeTintX, tintRowY, themeTintWidth, 12f * g)) {
                options.tint = CosmeticEntry.Tint.THEME;
                clearColorPicker();
                wardrobe.refresh();
                SoundPlayer.playConfirm();
                return true;
            }
            if (MathUtil.pointInRect(mouseX, mouseY, customTintX, tintRowY, customTintWidth, 12f * g)) {
                // The custom chip toggles the picker. If the tint is already CUSTOM with the
                // picker open, the picker closes. Otherwise it opens, and hsb is loaded from the
                // stored colour.
                boolean reopen = !(options.tint == CosmeticEntry.Tint.CUSTOM && colorPickerOpen);
                options.tint = CosmeticEntry.Tint.CUSTOM;
                if (reopen) {
                    enableCustomTint(options);
                } else {
                    clearColorPicker();
                }
                wardrobe.refresh();
                SoundPlayer.playConfirm();
                return true;
            }
            // Only the swatches drawn last frame are tested. Picking one sets a CUSTOM tint and
            // loads its HSB, so the picker opens at that colour.
            for (int i = 0; i < swatchCount; i++) {
                if (MathUtil.pointInRect(mouseX, mouseY, swatchXs[i] - g, tintRowY, swatchSize + 2f * g, swatchSize + 2f * g)) {
                    options.tint = CosmeticEntry.Tint.CUSTOM;
                    options.color = TINT_PALETTE[i];
                    updateHsbFromRgb(options.color);
                    wardrobe.refresh();
                    SoundPlayer.playConfirm();
                    return true;
                }
            }
        }

        // A track press records the active slider and applies the position at once. Tracks with
        // zero width were not drawn.
        for (int i = 0; i < 2; i++) {
            if (sliderWidth[i] > 0 && MathUtil.pointInRect(mouseX, mouseY, sliderX[i], sliderRowY, sliderWidth[i], 14f * g)) {
                activeSlider = i;
                updateSlider(mouseX);
                SoundPlayer.playClick();
                return true;
            }
        }
        return true;
    }

    /**
     * Opens the picker with hsb taken from the stored colour, so the knobs start at the current
     * value.
     */
    private void enableCustomTint(Wardrobe.Options options) {
        colorPickerOpen = true;
        updateHsbFromRgb(options.color);
    }

    /**
     * Also ends any picker drag, so a later handleDrag does not write a colour.
     */
    private void clearColorPicker() {
        colorPickerOpen = false;
        dragSlider = 0;
    }

    /**
     * Hit boxes for the settings chips and sliders. They are rebuilt on each settings draw and
     * read by handleSettingsClick.
     */
    private final List<Box> toggleBoxes = new ArrayList<>();
    private final List<Box> sliderBoxes = new ArrayList<>();
    /**
     * Settings slider being dragged. It points into sliderBoxes from the frame of the press.
     */
    private Box activeBox;

    /**
     * Left clicks flip a boolean setting's chip or start dragging a number slider. Chips are
     * tested first. Every click is consumed, including misses and other buttons.
     */
    private boolean handleSettingsClick(float mouseX, float mouseY, int button) {
        if (button != 0) {
            return true;
        }
        for (Box box : toggleBoxes) {
            if (MathUtil.pointInRect(mouseX, mouseY, box.x(), box.y(), box.w(), box.h())
                    && box.setting() instanceof BooleanSetting toggle) {
                toggle.setToggled(!toggle.isToggled());
                SoundPlayer.playToggle(toggle.isToggled());
                return true;
            }
        }
        for (Box box : sliderBoxes) {
            if (MathUtil.pointInRect(mouseX, mouseY, box.x(), box.y(), box.w(), box.h())) {
                activeBox = box;
                updateNumberSetting(mouseX);
                SoundPlayer.playClick();
                return true;
            }
        }
        return true;
    }

    /**
     * Fills the content and footer area with the module's settings: boolean settings as wrapping
     * chips, then number settings as full-width sliders. Hidden settings, those whose isEnabled()
     * is false, are skipped. The boxes for handleSettingsClick are rebuilt here.
     */
    private void drawSettingsPanel(float mouseX, float mouseY, float alpha,
                                   WrappingTextRenderer font, WrappingTextRenderer smallFont) {
        float g = ClickGuiScreen.guiScale;
        float sx = contentX;
        float sy = contentY;
        float sw = contentWidth;
        // The height reaches the bottom of the footer strip, so the panel covers both the grid
        // area and the footer.
        float sh = footerY + 60f * g - sy;
        Render.Render2D.drawLine(sx, sy, sw, sh, ColorUtils.grayWithAlphaFraction(0, 0.15f * alpha), 6f * g);
        // The boxes are cleared before the null-module return, so a missing module leaves no stale
        // targets.
        toggleBoxes.clear();
        sliderBoxes.clear();

        float pad = 6f * g;
        float lx = sx + pad;
        float innerWidth = sw - pad * 2f;
        float y = sy + pad;
        font.drawRawText(Lang.translate("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u043c\u043e\u0434\u0443\u043b\u044f"), lx, y, 7f * g,
                ColorUtils.grayWithAlphaFraction(255, alpha * 0.9f));
        float cursor = y + 14f * g;

        WardrobeModule module = WardrobeModule.getInstance();
        if (module == null) {
            return;
        }

        float cx0 = lx;
        for (Setting<?> setting : module.getSettings()) {
            if (!(setting instanceof BooleanSetting toggle) || !setting.isEnabled()) {
                continue;
            }
            String label = Lang.translate(setting.getDisplayName());
            float width = smallFont.getTextWidth(label, 6f * g) + 12f * g;
            // A chip that would cross the right edge starts a new row 16g lower, unless it is
            // already first in its row. An over-wide chip therefore sits alone rather than
            // looping.
            if (cx0 + width > lx + innerWidth && cx0 > lx) {
                cx0 = lx;
                cursor += 16f * g;
            }
            // The hover animation is keyed by display name, so two settings with the same name
            // share one animation.
            drawTintChip("cos:set:" + setting.getDisplayName(), label, cx0, cursor,
                    toggle.isToggled(), mouseX, mouseY, alpha, smallFont);
            toggleBoxes.add(new Box(setting, cx0, cursor, width, 12f * g));
            cx0 += width + 4f * g;
        }

        // Number sliders start 20g below the last chip row and are spaced 17g apart. Each hit box
        // covers the 14g label and track height.
        float sliderY = cursor + 20f * g;
        for (Setting<?> setting : module.getSettings()) {
            if (!(setting instanceof FloatSetting current) || !setting.isEnabled()) {
                continue;
            }
            // ratio = (getValue - getMin) / (getMax - getMin). The divisor is held at
            // 0.001 or more, so equal bounds do not divide by zero.
            float ratio = (current.getValue() - current.getMin())
                    / Math.max(0.001f, current.getMax() - current.getMin());
            sliderBoxes.add(new Box(setting, lx, sliderY, innerWidth, 14f * g));
            drawSlider(-1, lx, sliderY, innerWidth, Lang.translate(setting.getDisplayName()),
                    ratio, formatValue(current.getValue()), mouseX, mouseY, alpha, smallFont);
            sliderY += 17f * g;
        }
    }

    /**
     * Maps the mouse x across the active box to a setting value, snaps it to the step, and stores
     * it. It does nothing unless a FloatSetting box is active.
     */
    private void updateNumberSetting(float mouseX) {
        Box box = activeBox;
        if (box == null || !(box.setting() instanceof FloatSetting number)) {
            return;
        }
        float ratio = class_3532.method_15363((mouseX - box.x()) / box.w(), 0f, 1f);
        // Same mapping as the drawn ratio, read backwards and snapped to a step of getStep, held
        // at 0.001 or more. For example, bounds 0 and 10, step 0.5 and ratio 0.33 give 3.3, then
        // round(6.6) * 0.5 = 3.5.
        float value = number.getMin() + ratio * (number.getMax() - number.getMin());
        float step = Math.max(0.001f, number.getStep());
        value = Math.round(value / step) * step;
        // After snapping, the value goes through method_15363 with the setting's min and max
        // before setValue.
        number.setValue(class_3532.method_15363(value, number.getMin(), number.getMax()));
    }

    /**
     * The three buttons take 11g + 5g + 11g + 5g + 11g = 43g, and this row starts 46g above the
     * box bottom, so the last button ends 3g above it. updateLayout reserves the same 43g below
     * the preview.
     */
    private float toggleRowY() {
        float g = ClickGuiScreen.guiScale;
        return playerBoxY + playerBoxHeight - 3f * g - 33f * g - 10f * g;
    }

    /**
     * Column from index modulo columnCount, with a GAP * g margin and gutters. For example, with g
     * = 1 and cardWidth 70, index 5 in 4 columns is column 1 at contentX + 4 + 74.
     */
    private float cardX(int index) {
        return contentX + GAP * ClickGuiScreen.guiScale + (index % columnCount) * (cardWidth + GAP * ClickGuiScreen.guiScale);
    }

    /**
     * Row from index divided by columnCount, then shifted up by the eased scrollOffset, so hit
     * tests follow the drawn scroll position.
     */
    private float cardY(int index) {
        return contentY + GAP * ClickGuiScreen.guiScale + (index / columnCount) * (cardHeight + GAP * ClickGuiScreen.guiScale) - scrollOffset;
    }

    /**
     * Feeds the drag started by the last press. Model rotation takes precedence, then the footer
     * slider, then the settings slider, then the picker.
     */
    public final void handleDrag(float mouseX, float mouseY) {
        if (dragging) {
            // Yaw turns 0.9 per unit of horizontal movement, opposite to the mouse direction.
            // Pitch moves 0.5 per unit vertically, with -35 and 35 passed to method_15363.
            previewYaw -= (float) (mouseX - lastMouseX) * 0.9f;
            previewPitch = class_3532.method_15363(previewPitch - (float) (mouseY - lastMouseY) * 0.5f, -35f, 35f);
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            idleTime = 0f;
            return;
        }
        if (activeSlider >= 0) {
            updateSlider(mouseX);
        } else if (activeBox != null) {
            updateNumberSetting(mouseX);
        } else if (dragSlider != 0) {
            updateColorPicker(mouseX, mouseY);
        }
    }

    /**
     * Ends every kind of drag. Footer slider and picker drags end with wardrobe().refresh() after
     * the rebuilds made while dragging. A settings slider drag only plays the release sound.
     */
    public final void handleRelease() {
        dragging = false;
        if (activeSlider >= 0) {
            activeSlider = -1;
            wardrobe().refresh();
            SoundPlayer.playRelease();
        }
        if (activeBox != null) {
            activeBox = null;
            SoundPlayer.playRelease();
        }
        if (dragSlider != 0) {
            dragSlider = 0;
            wardrobe().refresh();
            SoundPlayer.playRelease();
        }
    }

    /**
     * True while any press-and-drag interaction is still running.
     */
    public final boolean isBusy() {
        return dragging || activeSlider >= 0 || activeBox != null || dragSlider != 0;
    }

    /**
     * Scrolling over the grid moves scrollTarget by 30g per unit and plays a sound only when it
     * actually moves. Over the open picker the scroll is consumed without effect. Over the preview
     * it zooms. Elsewhere it returns false so other handlers can take it.
     */
    public final boolean handleScroll(float mouseX, float mouseY, double amount) {
        if (!cosmeticsTabOpen && MathUtil.pointInRect(mouseX, mouseY, contentX, contentY, contentWidth, contentHeight)) {
            if (colorPickerOpen) {
                return true;
            }
            float previous = scrollTarget;
            scrollTarget = class_3532.method_15363(scrollTarget - (float) amount * 30f * ClickGuiScreen.guiScale, 0f, maxScroll);
            if (scrollTarget != previous) {
                SoundPlayer.playScroll();
            }
            return true;
        }
        if (MathUtil.pointInRect(mouseX, mouseY, previewX, previewY, previewWidth, previewHeight)) {
            // Zoom is multiplicative. For example, amount 1 at zoom 1 gives 1.1, and amount -1
            // gives 0.9. The result goes through method_15363 with 0.6 and 2.2.
            previewZoom = class_3532.method_15363(previewZoom * (1f + (float) amount * 0.1f), 0.6f, 2.2f);
            return true;
        }
        return false;
    }

    /**
     * Draws an 11g tall button whose background blends toward the accent colour on hover. An
     * accent of 0 means a plain centred label. Any other value draws a dot in that colour and
     * centres the dot and label together.
     */
    private void drawToggleButton(String key, String label, float x, float y, float width,
                                  float mouseX, float mouseY, float alpha,
                                  WrappingTextRenderer font, int accent) {
        float g = ClickGuiScreen.guiScale;
        float height = 11f * g;
        boolean hover = MathUtil.pointInRect(mouseX, mouseY, x, y, width, height);
        layout.chipAnim(key).setDirection(hover ? Direction.FORWARDS : Direction.BACKWARDS);
        float mix = (float) layout.chipAnim(key).getValue();

        Render.Render2D.drawLine(x, y, width, height,
                ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.25f * alpha),
                        ColorUtils.withAlpha(ColorUtils.getAccentColor(), 0.45f * alpha), mix),
                4f * g);

        float fontSize = 6f * g;
        int textColor = ColorUtils.grayWithAlphaFraction(255, alpha * (0.8f + 0.2f * mix));
        if (accent == 0) {
            font.drawPlainText(label, x + width / 2f, ClickGuiScreen.textY(y, height, fontSize),
                    fontSize, textColor);
        } else {
            float tiny = 3f * g;
            float gap = 4f * g;
            // The dot, the 4g gap and the text are measured as one group, so the pair is centred
            // in the button rather than the text alone.
            float textWidth = tiny + gap + font.getTextWidth(label, fontSize);
            float startX = x + (width - textWidth) / 2f;
            Render.Render2D.drawLine(startX, y + (height - tiny) / 2f, tiny, tiny,
                    ColorUtils.withAlpha(accent, alpha), tiny / 2f);
            font.drawRawText(label, startX + tiny + gap, ClickGuiScreen.textY(y, height, fontSize),
                    fontSize, textColor);
        }
    }

    /**
     * Recomputes every region from the panel bounds. Tabs sit 6g from the top, and the body starts
     * 22g below them. The player column is rw * 0.34 passed to method_15363 with 100g and 150g.
     * Content takes the rest, with a 60g footer at its bottom. The card grid is derived from the
     * content width.
     */
    private void updateLayout(float x, float y, float width, float height) {
        panelX = x;
        panelY = y;
        panelWidth = width;
        panelHeight = height;
        float g = ClickGuiScreen.guiScale;

        float pad = 6f * g;
        float rx = x + pad;
        float rw = width - pad * 2;
        tabY = y + 6f * g;

        float col0 = rx;
        float col1 = rx;
        float bodyY = tabY + 16f * g + 6f * g;
        float bodyBottom = y + height - 6f * g;

        playerBoxX = col0;
        playerBoxY = bodyY;
        playerBoxWidth = class_3532.method_15363(rw * 0.34f, 100f * g, 150f * g);
        playerBoxHeight = bodyBottom - bodyY;

        float toggleBlock = 33f * g + 10f * g;
        previewX = playerBoxX + 3f * g;
        previewWidth = playerBoxWidth - 6f * g;
        previewY = playerBoxY + 12f * g;
        // The preview sits 12g below the box top, under the name, and ends 3g above the button
        // block that toggleRowY places.
        previewHeight = playerBoxHeight - 12f * g - toggleBlock - 6f * g;

        contentX = col1 + playerBoxWidth + 6f * g;
        contentY = bodyY;
        contentWidth = (col1 + rw) - contentX;
        footerY = bodyBottom - 60f * g;
        contentHeight = footerY - 6f * g - contentY;

        // Columns that fit 68g cards plus gaps, at least 2. For example, with g = 1 and a width of
        // 300: (300 - 4) / 72 gives 4 columns, each (300 - 20) / 4 = 70 wide and 82 tall,
        // including the 12g label strip.
        columnCount = Math.max(2, (int) ((contentWidth - GAP * g) / (CARD_WIDTH * g + GAP * g)));
        cardWidth = (contentWidth - GAP * g * (columnCount + 1)) / columnCount;
        cardHeight = cardWidth + 12f * g;
    }

    /**
     * Selects a slot from outside the panel and closes the settings tab. If the slot holds an
     * enabled cosmetic, its tint becomes CUSTOM and the picker opens on its colour. The return
     * value tells whether that happened. Unlike a tab click, it neither resets scrolling nor turns
     * the preview.
     */
    public final boolean selectSlot(CosmeticSlot slot) {
        selectedSlot = slot;
        cosmeticsTabOpen = false;
        Cosmetic current = Client.instance.getWardrobeManager().getEquipped(slot);
        if (current == null || !current.isEnabled()) {
            return false;
        }
        var options = Client.instance.getWardrobeManager().getOptions(current);
        options.tint = CosmeticEntry.Tint.CUSTOM;
        enableCustomTint(options);
        wardrobe().refresh();
        return true;
    }

    private static final float ICON_SIZE = 16f;
    private static final float ROW_HEIGHT = 11f;
    /**
     * Height in g units of the label strip under each card's square preview. It matches the 12g
     * that updateLayout adds to cardHeight.
     */
    private static final float LABEL_HEIGHT = 12f;

    /**
     * One hit rectangle tied to the setting it edits. It is built on each settings draw, so it
     * matches what is on screen.
     */
    private record Box(Setting<?> setting, float x, float y, float w, float h) {
    }
}
