/*
 * Draws a client-side cosmetics wardrobe screen and feeds its mouse and key input into the shared
 * Wardrobe state. Each render frame recomputes the scale and four panel rects, eases the
 * animations, and rebuilds the list of hover regions. It then paints the panels, the player model,
 * either the item cards or the colour picker, and the options strip, in that order. The mouse
 * handlers find the region key under the cursor in the list left by the last frame, so only what
 * was drawn can be clicked. Slider and picker drags write straight into the equipped item's
 * Options and rebuild the wardrobe, and the release that ends them calls refresh.
 */
package app.hud;

import hud.MathUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.joml.Matrix4f;

/**
 * All layout works in one virtual unit space: the screen's own coordinates divided by guiScale.
 * Rects, region coordinates and incoming mouse positions are all compared in those units, and only
 * the scissor and item-render calls multiply back by guiScale.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeScreen extends class_437 {

    /**
     * updateScale divides this by the window scale factor, so before the fit ratio one layout unit
     * covers two window pixels; with scale factor 2 the base is exactly 1.
     */
    private static final float BASE_SCALE = 2.0F;
    private static final float PADDING = 12.0F;
    /**
     * Passed to the text builder and also used by width and fit, which add half of it times the
     * font size for every gap between characters.
     */
    private static final float LETTER_SPACING = 0.05F;

    private final Wardrobe wardrobe;
    private final class_437 parentScreen;

    /**
     * Drives which tab is highlighted, which card list is shown, which item the options strip and
     * picker edit, and the yaw the model turns to.
     */
    private CosmeticSlot selectedSlot = CosmeticSlot.WINGS;
    private float guiScale = 1.0F;
    private float screenWidth, screenHeight;

    /**
     * Zero means no frame has been drawn yet; the first frame then uses a fixed step of 0.016 s.
     */
    private long lastFrameTime;
    /**
     * Start of the open animation; render turns the time since this into the 0..1 progress over
     * ANIM_MILLIS.
     */
    private final long openedTime = class_156.method_658();

    /**
     * True between a left press inside the model panel and the release; while set, no region
     * reports hover and the idle spin is paused.
     */
    private boolean modelDragging;
    private double lastDragX, lastDragY;
    /**
     * targetYaw is only read while yawAnimating is set by turnTo; idleTime counts seconds since
     * the last model interaction and starts the slow auto-spin after 2.5 s.
     */
    private float modelYaw = 25.0F, modelPitch = 6.0F, targetYaw;
    private float modelZoom = 1.0F;
    private float idleTime;
    private boolean yawAnimating;

    /**
     * scrollOffset eases toward scrollTarget each frame. maxScroll is recomputed only in
     * drawCardBackgrounds, which is skipped while the picker is open, so it keeps its last value
     * then.
     */
    private float scrollOffset, scrollTarget, maxScroll;

    /**
     * Key of the region under the mouse for the current frame, or the active slider's key while
     * one is dragged; animate reads the value left by the previous frame.
     */
    private String hoverKey = "";
    /**
     * Per-key hover amount from 0 to 1; hover adds entries on first use and animate eases all of
     * them, and none is ever removed.
     */
    private final Map<String, Float> hoverAnim = new HashMap<>();
    /**
     * -1 when no slider is held; 0 is the size slider and 1 the glow slider, matching the suffix
     * of the "slider:" region keys.
     */
    private int sliderIndex = -1;

    private boolean pickerOpen;
    /**
     * 0 when idle, 1 while dragging in the saturation/brightness square, 2 while dragging the hue
     * bar.
     */
    private int pickMode;
    /**
     * Hue, saturation and brightness in 0..1, filled by Color.RGBtoHSB in syncPicker and edited in
     * place by applyPick.
     */
    private final float[] hsbColor = new float[3];
    /**
     * Picker square and hue bar as x, y, w, h, rewritten each time drawPicker gets far enough to
     * lay them out; applyPick and pickerPoint map mouse and colour values through them.
     */
    private final float[] pickerSvRect = new float[4];
    private final float[] pickerHueRect = new float[4];

    /**
     * Parallel arrays: region i has its key at index i and its x, y, w, h at 4i..4i+3, so the
     * coordinate array is always four times the key array; room starts at 96 regions.
     */
    private String[] regionKeys = new String[96];
    private float[] regionCoords = new float[384];
    private int regionCount;

    /**
     * savedFirstPerson holds the client option value from before init forced it on, and
     * firstPersonForced records that it has to be put back.
     */
    private boolean savedFirstPerson;
    private boolean firstPersonForced;

    /**
     * Collects the player and card render shots for one frame; render resets it before any are
     * added.
     */
    private final ItemShotEffects preview = new ItemShotEffects();

    /**
     * Each panel rect is x, y, w, h in layout units, rewritten by layout at the start of every
     * frame.
     */
    private final float[] tabsRect = new float[4];
    private final float[] modelRect = new float[4];
    private final float[] cardsRect = new float[4];
    private final float[] optionsRect = new float[4];

    /**
     * Derived in layout from the card panel width; columns is never below 2, so the grid maths
     * never divides by zero.
     */
    private float cardSize;
    private int columns;

    /**
     * Keeps the screen to return to on close and takes the wardrobe from the client singleton; the
     * title text is not drawn by this class, which paints its own header.
     */
    public WardrobeScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Гардероб"));
        this.parentScreen = parentScreen;
        this.wardrobe = Client.instance.getWardrobeManager();
    }

    /**
     * Init can run more than once on the same screen, for example after a resize. The
     * firstPersonForced guard makes sure the first saved value is not overwritten by the value
     * this method forced.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        if (!firstPersonForced) {
            savedFirstPerson = field_22787.field_1690.field_1842;
            field_22787.field_1690.field_1842 = true;
            firstPersonForced = true;
        }
    }

    /**
     * Puts the saved option value back only if init changed it, then clears the flag so a second
     * call does nothing.
     */
    @Override
    public void method_25432() {
        if (firstPersonForced) {
            field_22787.field_1690.field_1842 = savedFirstPerson;
            firstPersonForced = false;
        }
        super.method_25432();
    }

    /**
     * Renders one frame in a fixed order: timing, scale and layout, animation, the region reset,
     * the backdrop and panels under depth, the 3D previews, then text and controls on top. Regions
     * registered during drawing are the ones the next mouse event tests against.
     */
    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Without a player or world there is nothing to preview, so the screen hands control back
        // to its parent and skips the frame.
        if (field_22787.field_1724 == null || field_22787.field_1687 == null) {
            field_22787.method_1507(parentScreen);
            return;
        }

        long now = class_156.method_658();
        // The step is clamped to 0..0.1 s, so a 250 ms stall advances the animations by only 0.1 s
        // instead of jumping.
        float dt = lastFrameTime == 0L ? 0.016F
                : class_3532.method_15363((now - lastFrameTime) / 1000.0F, 0.0F, 0.1F);
        lastFrameTime = now;

        float openProgress = class_3532.method_15363((now - openedTime) / (float) ANIM_MILLIS, 0.0F, 1.0F);
        // Cubic ease-out: at 130 ms of the 260 ms animation the progress is 0.5 and ease is 1 -
        // 0.5^3 = 0.875.
        float ease = 1.0F - (1.0F - openProgress) * (1.0F - openProgress) * (1.0F - openProgress);

        // Scale must be set before layout, because layout works from screenWidth and screenHeight,
        // which updateScale derives.
        updateScale();
        layout();

        // Mouse coordinates are turned into layout units here so they compare directly with the
        // rects.
        float smx = mx / guiScale;
        float smy = my / guiScale;

        // Runs before regions are rebuilt, so the hover targets it eases toward come from the
        // previous frame's hoverKey.
        animate(dt, smx, smy);

        // While a slider is held, its key stays hovered and region never overrides it, because
        // region reports no hover while sliderIndex is set.
        hoverKey = sliderIndex >= 0 ? "slider:" + sliderIndex : "";
        regionCount = 0;

        // The pose matrix is read while the guiScale scale is pushed, so pm carries that scale
        // into every vector draw below. The stack is popped at once, and the item and player
        // renders scale their own pixel rects by guiScale.
        g.method_51448().pushMatrix();
        g.method_51448().scale(guiScale, guiScale);

        Matrix4f pm = MatrixUtil.poseMatrix(g);
        g.method_51448().popMatrix();

        ColorTheme theme = Client.instance.getThemeManager().getActiveTheme();
        // Uses the theme accent without alpha, or a fixed blue-violet when no theme or accent is
        // set.
        int accent = theme != null && theme.getAccent() != null
                ? theme.getAccent().getRGB() & 0xFFFFFF
                : 0x8BA2FF;

        List<Cosmetic> items = CosmeticRegistry.getByCategory(selectedSlot);

        preview.reset();

        Cosmetic equippedCheck = wardrobe.getEquipped(selectedSlot);
        // The picker only makes sense for an equipped item whose isEnabled is true; if that stops
        // holding, for example after an unequip, it is closed before anything is drawn.
        if (pickerOpen && (equippedCheck == null || !equippedCheck.isEnabled())) {
            pickerOpen = false;
            pickMode = 0;
        }
        // Copied to a local so the lambda below and the rest of the frame all see the same picker
        // state.
        boolean pickerActive = pickerOpen;

        // Panels and card tiles are drawn inside QuadRenderer.runWithDepth; the card tiles are
        // left out when the picker takes over the card panel.
        QuadRenderer.runWithDepth(() -> {
            drawBackdrop(pm, ease);
            panel(pm, tabsRect, ease);
            panel(pm, modelRect, ease);
            panel(pm, cardsRect, ease);
            panel(pm, optionsRect, ease);
            if (!pickerActive) {
                drawCardBackgrounds(pm, items, accent, ease, smx, smy);
            }
        });

        // The player and card item renders come after the panels so they sit on top of them, and
        // before the labels so rims and text overlay the items.
        drawPlayer(g, ease);

        if (!pickerActive) {
            drawCardPreviews(g, items);
        }

        // The header, tabs and hints are drawn every frame; the picker replaces only the card
        // labels and card previews.
        drawHeader(pm, accent, ease, smx, smy);
        drawTabs(pm, accent, ease, smx, smy);
        drawPreviewHints(pm, ease);

        if (pickerActive) {
            drawPicker(pm, accent, ease, smx, smy);
        } else {
            drawCardLabels(pm, items, accent, ease, smx, smy);
        }

        // The options strip is drawn last, so its chips and sliders register their regions after
        // everything else and win in keyAt where regions overlap.
        drawOptions(pm, accent, ease, smx, smy);
    }

    /**
     * Left empty so nothing is painted under drawBackdrop's own full-screen layers.
     */
    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
    }

    /**
     * Two full-screen layers whose alpha scales with the open animation; with a at 0.5, the second
     * layer's top and bottom colours get alpha 75 and its middle colours 87.
     */
    private void drawBackdrop(Matrix4f pm, float a) {
        WidgetFactory.createToggle()
                .setShape(new Dimensions(screenWidth, screenHeight))
                .setMode(CornerRadius.DEFAULT)
                .setOffset(16.0F * a)
                .setAlpha(1.0F)
                .setAnchor(new Palette(withAlpha(0x000000, a * 60.0F)))
                .build()
                .draw(pm, 0.0F, 0.0F);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(screenWidth, screenHeight))
                .setShape(CornerRadius.DEFAULT)
                .setColor(new Palette(
                        withAlpha(0x070910, a * 150.0F),
                        withAlpha(0x070910, a * 175.0F),
                        withAlpha(0x070910, a * 175.0F),
                        withAlpha(0x070910, a * 150.0F)
                ))
                .build()
                .draw(pm, 0.0F, 0.0F);
    }

    /**
     * Each panel is two layers: a toggle-built layer whose offset grows to 12 units as the screen
     * opens, then a rounded gradient panel over the same rect.
     */
    private void panel(Matrix4f pm, float[] r, float a) {
        WidgetFactory.createToggle()
                .setShape(new Dimensions(r[2], r[3]))
                .setMode(new CornerRadius(7.0F))
                .setOffset(12.0F * a)
                .setAlpha(1.0F)
                .setAnchor(new Palette(withAlpha(0x0A0D16, a * 90.0F)))
                .build()
                .draw(pm, r[0], r[1]);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(r[2], r[3]))
                .setShape(new CornerRadius(7.0F))
                .setScale(1.15F)
                .setColor(new Palette(
                        withAlpha(0x161A26, a * 150.0F),
                        withAlpha(0x10131C, a * 165.0F),
                        withAlpha(0x10131C, a * 165.0F),
                        withAlpha(0x161A26, a * 150.0F)
                ))
                .build()
                .draw(pm, r[0], r[1]);
    }

    /**
     * Title and worn-item count on the left; close, clear and toggle buttons on the right.
     */
    private void drawHeader(Matrix4f pm, int accent, float a, float smx, float smy) {
        BitmapFont head = FontHolder.titleFont.get();
        BitmapFont body = FontHolder.labelFont.get();

        float headerH = 30.0F;
        float pad = PADDING;

        float tx = pad + 2.0F;
        float ty = pad + 4.0F;
        float titleW = text(pm, head, Lang.translate("Гардероб"), tx, ty, 16.0F, withAlpha(0xFFFFFF, a * 255.0F));
        float countX = tx + titleW + 10.0F;
        int count = wardrobe.getLook().getEntries().size();
        text(pm, body, count == 0 ? Lang.translate("ничего не надето") : count + " " + Lang.translate(plural(count)),
                countX, pad + 10.5F, 7.5F, withAlpha(0xFFFFFF, a * 120.0F));

        float btn = 20.0F;
        float by = pad + (headerH - btn) / 2.0F;
        float after = screenWidth - pad;

        // Buttons are placed from right to left: after starts at the right padding and each button
        // subtracts its width plus an 8-unit gap, so wider labels push the earlier ones further
        // left.
        after -= btn;
        button(pm, "close", after, by, btn, btn, "", head, 13.0F, smx, smy, accent, a);
        cross(pm, after + btn / 2.0F, by + btn / 2.0F, withAlpha(0xFFFFFF, a * 230.0F));
        after -= 8.0F;

        String clearLabel = Lang.translate("Снять всё");
        float clearW = width(body, clearLabel, 7.5F) + 20.0F;
        after -= clearW;
        button(pm, "clear", after, by, clearW, btn, clearLabel, body, 7.5F, smx, smy, accent, a);
        after -= 8.0F;

        WardrobeModule module = WardrobeModule.getInstance();
        boolean enabled = module != null && module.isEnabled();
        String toggleLabel = Lang.translate(enabled ? "Косметика включена" : "Косметика выключена");
        float dot = 6.0F, gap = 6.0F, padInner = 11.0F;
        float tw = padInner + dot + gap + width(body, toggleLabel, 7.5F) + padInner;
        after -= tw;
        // Drawn with an empty label so the button only paints its box, and the dot and text are
        // placed by hand at padInner.
        button(pm, "toggle", after, by, tw, btn, "", body, 7.5F, smx, smy, accent, a);
        float dx = after + padInner;
        rect(pm, dx, by + (btn - dot) / 2.0F, dot, dot, dot / 2.0F,
                withAlpha(enabled ? 0x5DE86A : 0x8A90A0, a * 255.0F));
        text(pm, body, toggleLabel, dx + dot + gap, by + (btn - 7.125F) / 2.0F,
                7.5F, withAlpha(0xFFFFFF, a * 235.0F));
    }

    /**
     * Picks one of three Russian count forms from the last one and two digits. 1 and 21 give the
     * first form; 2, 3, 4 and 22 give the second; 5, 11, 12 and 14 give the third. For 11, mod10
     * is 1 but mod100 is 11, and for 12, mod100 lies in 10..19.
     */
    private static String plural(int n) {
        int mod10 = n % 10;
        int mod100 = n % 100;
        if (mod10 == 1 && mod100 != 11) return "вещь надета";
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 10 || mod100 >= 20)) return "вещи надето";
        return "вещей надето";
    }

    /**
     * One row per slot: name, equipped item label and colour dot, with a tip at the bottom of the
     * panel that can wrap to two lines.
     */
    private void drawTabs(Matrix4f pm, int accent, float a, float mx, float my) {
        BitmapFont body = FontHolder.labelFont.get();
        BitmapFont small = FontHolder.smallFont.get();

        float rowH = 34.0F;
        float gap = 4.0F;
        float w = tabsRect[2] - 12.0F;
        float tx = tabsRect[0] + 6.0F;
        float ty = tabsRect[1] + 8.0F;

        for (CosmeticSlot c : CosmeticSlot.values()) {
            boolean sel = c == selectedSlot;
            String key = "tab:" + c.key;
            region(key, tx, ty, w, rowH, mx, my);
            float h = hover(key);

            // The selected row gets the accent fill at alpha 45; other rows fade in white up to
            // alpha 18 as their hover value rises.
            if (sel || h > 0.01F) {
                rect(pm, tx, ty, w, rowH, 5.0F,
                        withAlpha(sel ? accent : 0xFFFFFF, a * (sel ? 45.0F : h * 18.0F)));
            }
            if (sel) {
                rect(pm, tx, ty + 8.0F, 2.5F, rowH - 16.0F, 1.25F, withAlpha(accent, a * 255.0F));
            }

            text(pm, body, Lang.translate(c.displayName), tx + 10.0F, ty + 6.0F, 8.0F,
                    withAlpha(0xFFFFFF, a * (sel ? 255.0F : 190.0F)));

            Cosmetic eq = wardrobe.getEquipped(c);
            String sub = fit(small, Lang.translate(eq == null ? Lang.translate("пусто") : eq.label), 6.5F, w - 22f);
            text(pm, small, sub, tx + 10.0F, ty + 19.0F, 6.5F,
                    withAlpha(eq == null ? 0x8A90A0 : mix(0xFFFFFF, accent, 0.4f), a * 200.0F));

            // Цветная точка надетой вещи
            if (eq != null) {
                // A 6-unit round swatch of the item's primary colour, right-aligned in the row
                // with a 6-unit margin.
                float pr = 6.0F;
                float pxDot = tx + w - pr - 6.0F;
                float pyDot = ty + 11.0F;
                rect(pm, pxDot, pyDot, pr, pr, pr / 2.0F,
                        withAlpha(eq.getPrimaryColor() & 0xFFFFFF, a * 255.0F));
                border(pm, pxDot, pyDot, pr, pr, pr / 2.0F, withAlpha(0xFFFFFF, a * 90.0F));
            }

            // Rows advance by 34 + 4 = 38 units, so, for example, the third slot starts 76 units
            // below the first.
            ty += rowH + gap;
        }

        String tip = Lang.translate("ЛКМ по карточке - надеть или снять");
        float tipY = tabsRect[1] + tabsRect[3] - 24.0F;
        int tipColor = withAlpha(0xFFFFFF, a * 80.0F);
        float maxW = w - 8.0F;
        // When the tip is too wide, it is split at the last space at or before the middle plus
        // four characters, falling back to the first space. Each half is then trimmed to fit, and
        // the first half goes 9 units above the second.
        if (width(small, tip, 6.0F) <= maxW) {
            text(pm, small, tip, tx + 4.0F, tipY, 6.0F, tipColor);
        } else {
            int spaceAt = tip.lastIndexOf(' ', tip.length() / 2 + 4);
            if (spaceAt <= 0) spaceAt = tip.indexOf(' ');
            String l1 = spaceAt > 0 ? tip.substring(0, spaceAt).trim() : tip;
            String l2 = spaceAt > 0 ? tip.substring(spaceAt + 1).trim() : "";
            text(pm, small, fit(small, l1, 6.0F, maxW), tx + 4.0F, tipY - 9.0F, 6.0F, tipColor);
            text(pm, small, fit(small, l2, 6.0F, maxW), tx + 4.0F, tipY, 6.0F, tipColor);
        }
    }

    /**
     * Centres the drag and zoom hint at the bottom of the model panel and shows the player's
     * profile name at its top left.
     */
    private void drawPreviewHints(Matrix4f pm, float a) {
        BitmapFont small = FontHolder.smallFont.get();
        float cx = modelRect[0] + modelRect[2] / 2.0F;
        textCentered(pm, small, fit(small, Lang.translate("Тяните мышью, чтобы повернуть, колесо - приблизить"), 6.5F, modelRect[2] - 20f),
                cx, modelRect[1] + modelRect[3] - 15.0F, 6.5F, withAlpha(0xFFFFFF, a * 90.0F));
        text(pm, FontHolder.labelFont.get(), field_22787.field_1724.method_7334().name(),
                modelRect[0] + 10.0F, modelRect[1] + 8.0F, 8.0F, withAlpha(0xFFFFFF, a * 150.0F));
    }

    /**
     * Draws the card tiles and registers each visible card's region. It also derives maxScroll
     * from the row count, so any scroll target is clamped before it is used.
     */
    private void drawCardBackgrounds(Matrix4f pm, List<Cosmetic> items, int accent, float a, float mx, float my) {
        // Ceiling division: with 5 items in 2 columns this gives 3 rows.
        int rows = (items.size() + columns - 1) / columns;
        // With cardSize 116, each row takes 134 + 8 units, so 3 rows give 3 * 142 + 8 = 434.
        // Against a 182-unit panel, maxScroll is 252.
        float fullH = rows * (cardHeight() + 8.0F) + 8.0F;
        maxScroll = Math.max(0.0F, fullH - cardsRect[3]);
        scrollTarget = class_3532.method_15363(scrollTarget, 0.0F, maxScroll);

        // ScissorStack.pushClip takes screen pixels, so the layout rect is multiplied by guiScale.
        ScissorStack.pushClip(cardsRect[0] * guiScale, cardsRect[1] * guiScale,
                cardsRect[2] * guiScale, cardsRect[3] * guiScale);

        // A card's region is cut to the panel's vertical bounds, so a card half scrolled out
        // cannot be clicked or hovered outside the panel.
        float clipTop = cardsRect[1];
        float clipBot = cardsRect[1] + cardsRect[3];

        for (int i = 0; i < items.size(); i++) {
            float cx = cardX(i);
            float cy = cardY(i);
            if (!cardVisible(cy)) continue;
            Cosmetic c = items.get(i);
            boolean eq = wardrobe.isEquipped(c);
            String key = "card:" + c.id;
            float top = Math.max(cy, clipTop);
            float bot = Math.min(cy + cardHeight(), clipBot);
            region(key, cx, top, cardSize, bot - top, mx, my);
            float h = hover(key);
            // Worn items get a tile mixed 22% toward the accent; hover raises the tile alpha from
            // 170 up to 220.
            int tile = eq ? mix(0x1B2030, accent, 0.22f) : 0x1B2030;
            rect(pm, cx, cy, cardSize, cardHeight(), 6.0F, withAlpha(tile, a * (170.0F + h * 50.0F)));
        }

        ScissorStack.popScissor();
    }

    /**
     * Second pass over the same cards: rims, names, corner marks, and the scrollbar outside the
     * clip. It only reads the hover values that the background pass registered.
     */
    private void drawCardLabels(Matrix4f pm, List<Cosmetic> items, int accent, float a, float mx, float my) {
        BitmapFont small = FontHolder.labelFont.get();

        ScissorStack.pushClip(cardsRect[0] * guiScale, cardsRect[1] * guiScale,
                cardsRect[2] * guiScale, cardsRect[3] * guiScale);

        for (int i = 0; i < items.size(); i++) {
            float cx = cardX(i);
            float cy = cardY(i);
            if (!cardVisible(cy)) continue;
            Cosmetic c = items.get(i);
            boolean eq = wardrobe.isEquipped(c);
            float h = hover("card:" + c.id);

            // A worn card always shows a strong rim at alpha 200; other cards get a rim only while
            // hovered, scaled up to 120.
            if (eq || h > 0.01F) {
                int rim = withAlpha(accent, a * (eq ? 200.0F : h * 120.0F));
                border(pm, cx, cy, cardSize, cardHeight(), 6.0F, rim);
            }

            // The name sits 3 units below the square image area, inside the 18 extra units that
            // cardHeight adds.
            String title = fit(small, Lang.translate(c.label), 6.5F, cardSize - 10.0F);
            textCentered(pm, small, title, cx + cardSize / 2.0F, cy + cardSize + 3.0F, 6.5F,
                    withAlpha(0xFFFFFF, a * (eq ? 255.0F : 200.0F)));

            // Отметка надетой вещи в углу карточки
            if (eq) {
                // Two stacked circles make a ring mark in the top-right corner of a worn card.
                rect(pm, cx + cardSize - 15.0F, cy + 5.0F, 10.0F, 10.0F, 5.0f, withAlpha(accent, a * 255.0F));
                rect(pm, cx + cardSize - 12.5F, cy + 7.5F, 5.0F, 5.0F, 2.5f, withAlpha(0x0A0D16, a * 255.0F));
            }
            // A small yellow dot in the top-left corner marks items that have a glow option,
            // matching the glow slider shown in drawOptions.
            if (c.hasGlow()) {
                rect(pm, cx + 6.0F, cy + 6.0F, 5.0F, 5.0F, 2.5f, withAlpha(0xFFD84A, a * 200.0F));
            }
        }

        ScissorStack.popScissor();

        // The thumb height is the track times the visible share of the content, with a minimum of
        // 18. With a 182-unit panel and maxScroll 252, the track is 166 and the thumb is 166 * 182
        // / 434 ≈ 69.6. At half scroll it starts about 48 units down the track.
        if (maxScroll > 0.0F) {
            float trackH = cardsRect[3] - 16.0F;
            float thumbH = Math.max(18.0F, trackH * cardsRect[3] / (cardsRect[3] + maxScroll));
            float thumbY = cardsRect[1] + 8.0F + (trackH - thumbH) * (scrollOffset / maxScroll);
            rect(pm, cardsRect[0] + cardsRect[2] - 4.0F, thumbY, 2.0F,
                    thumbH, 1.0f, withAlpha(0xFFFFFF, a * 70.0F));
        }
    }

    /**
     * Shows a hint when the selected slot is empty. Otherwise it shows the item's name, the remove
     * button, the tint chips and presets, and the size and glow sliders, whose geometry must match
     * applySlider.
     */
    private void drawOptions(Matrix4f pm, int accent, float a, float mx, float my) {
        BitmapFont body = FontHolder.labelFont.get();
        BitmapFont small = FontHolder.smallFont.get();

        float px = optionsRect[0] + 12.0F;
        float py = optionsRect[1] + 9.0F;
        float w = optionsRect[2] - 24.0F;

        Cosmetic eq = wardrobe.getEquipped(selectedSlot);
        // The early return means no tint, preset or slider regions exist for an empty slot, which
        // is why mouseClicked checks for these keys only when an item is equipped.
        if (eq == null) {
            text(pm, body, Lang.translate(selectedSlot.displayName), px, py, 8.0F, withAlpha(0xFFFFFF, a * 200.0F));
            text(pm, small, fit(small, Lang.translate("Выберите вещь справа: цвет, размер и свечение настраиваются здесь."), 6.5F, w),
                    px, py + 16.0F, 6.5F, withAlpha(0xFFFFFF, a * 110.0F));
            return;
        }
        Wardrobe.Options o = wardrobe.getOptions(eq);

        String removeLabel = Lang.translate("Снять");
        float removeW = width(body, removeLabel, 7.0F) + 16.0F;
        // The remove button is right-aligned; the name column ends 10 units before it, or before
        // the first-person chip when that chip is shown.
        float removeX = optionsRect[0] + optionsRect[2] - 12.0F - removeW;
        float rightX = removeX - 10.0F;

        WardrobeModule mod = WardrobeModule.getInstance();
        // The first-person chip appears only on the aura tab and only when the module instance
        // exists.
        if (selectedSlot == CosmeticSlot.AURA && mod != null) {
            String chLabel = Lang.translate("От первого лица");
            float cw = width(body, chLabel, 6.5F) + 12.0F;
            float cx = removeX - 8.0F - cw;
            chip(pm, "firstperson", cx, py + 1.0F, chLabel, mod.isFirstPersonAuras(), accent, mx, my, a, body);
            rightX = cx - 10.0F;
        }

        float nameW = rightX - px;
        text(pm, body, fit(body, Lang.translate(eq.label), 8.5F, nameW), px, py, 8.5F, withAlpha(0xFFFFFF, a * 255.0F));
        text(pm, small, fit(small, eq.getDescription(), 6.0F, nameW), px, py + 12.0F, 6.0F, withAlpha(0xFFFFFF, a * 110.0F));
        button(pm, "unequip", removeX, py - 3.0F, removeW, 16.0F, removeLabel, body, 7.0F, mx, my, accent, a);

        float ty = py + 32.0F;
        float tx = px;

        // Items whose isEnabled is false get a plain note instead of tint controls, so the tint
        // chips and preset regions exist only for enabled items.
        if (eq.isEnabled()) {
            String tintLabel = Lang.translate("Цвет");
            text(pm, small, tintLabel, tx, ty + 2.0F, 6.5F, withAlpha(0xFFFFFF, a * 150.0F));
            tx += width(small, tintLabel, 6.5F) + 8.0F;
            tx = chip(pm, "tint:own", tx, ty, Lang.translate("Исходный"), o.tint == CosmeticEntry.Tint.OWN, accent, mx, my, a, body);
            tx = chip(pm, "tint:theme", tx, ty, Lang.translate("Тема"), o.tint == CosmeticEntry.Tint.THEME, accent, mx, my, a, body);
            chip(pm, "tint:custom", tx, ty, Lang.translate("Свой"), o.tint == CosmeticEntry.Tint.CUSTOM, accent, mx, my, a, body);

            float sw = 11.0F;
            float spx = px;
            float spy = ty + 17.0F;
            for (int i = 0; i < PRESET_COLORS.length; i++) {
                // Swatches take 16 units each (11 plus a 5 gap), and the loop stops before one
                // would overflow the strip width, so narrow panels show fewer presets.
                if (spx + sw > px + w) break;
                // A preset ring is lit only when the tint is custom and the stored colour equals
                // that preset exactly.
                boolean active = o.tint == CosmeticEntry.Tint.CUSTOM && o.color == PRESET_COLORS[i];
                String key = "preset:" + i;
                region(key, spx - 1.0f, spy - 1.0f, sw + 2.0f, sw + 2.0f, mx, my);
                float h = hover(key);
                rect(pm, spx, spy, sw, sw, sw / 2.0F, withAlpha(PRESET_COLORS[i], a * 255.0F));
                border(pm, spx - 1.0f, spy - 1.0f, sw + 2.0f, sw + 2.0f, sw / 2.0F + 1.0F,
                        withAlpha(0xFFFFFF, a * (active ? 230.0F : 40.0F + h * 120.0F)));
                spx += sw + 5.0F;
            }
        } else {
            text(pm, small, Lang.translate("У этой вещи свои цвета"), tx, ty + 2.0F, 6.5F, withAlpha(0xFFFFFF, a * 120.0F));
        }

        float sy = py + 70.0F;
        // Two sliders share the width with a 24-unit gap between them; applySlider recomputes
        // these same numbers from optionsRect.
        float sw2 = (w - 24.0F) / 2.0F;
        // Scale lies in 0.5..1.6, so (scale - 0.5) / 1.1 maps it to 0..1; a scale of 1.05 puts the
        // knob at t = 0.5. Glow is shown over 0..2 in the same way.
        slider(pm, 0, px, sy, sw2, Lang.translate("Размер"), (o.scale - 0.5F) / 1.1F,
                Math.round(o.scale * 100.0F) + "%", accent, a, mx, my, small);
        if (eq.hasGlow()) {
            slider(pm, 1, px + sw2 + 24.0F, sy, sw2, Lang.translate("Свечение"), o.glow / 2.0F,
                    Math.round(o.glow * 100.0F) + "%", accent, a, mx, my, small);
        }
    }

    /**
     * Draws the label, value, track, fill and knob, and registers a region that reaches 5 units
     * above the track so the thin bar is easy to grab.
     */
    private void slider(Matrix4f pm, int index, float x, float y, float w, String label, float t, String value,
                        int accent, float a, float mx, float my, BitmapFont font) {
        t = class_3532.method_15363(t, 0.0F, 1.0F);
        text(pm, font, label, x, y, 6.5F, withAlpha(0xFFFFFF, a * 150.0F));
        text(pm, font, value, x + w - width(font, value, 6.5F), y, 6.5F, withAlpha(0xFFFFFF, a * 200.0F));

        float ty = y + 12.0F;
        String key = "slider:" + index;
        region(key, x, ty - 5.0F, w, 12.0F, mx, my);
        float h = hover(key);

        rect(pm, x, ty, w, 3.0F, 1.5F, withAlpha(0xFFFFFF, a * 40.0F));
        rect(pm, x, ty, w * t, 3.0F, 1.5F, withAlpha(accent, a * 220.0F));

        // The knob grows from 7 to 9 units as hover rises and is centred on the fill's end.
        float ks = 7.0F + h * 2.0F;
        rect(pm, x + w * t - ks / 2.0F, ty + 1.5f - ks / 2.0F, ks, ks, ks / 2.0F, withAlpha(0xFFFFFF, a * 255.0F));
    }

    /**
     * Returns the x where the next chip should start (its width plus 5), so the tint chips can be
     * chained left to right.
     */
    private float chip(Matrix4f pm, String key, float x, float y, String label, boolean active, int accent,
                       float mx, float my, float a, BitmapFont font) {
        float w = width(font, label, 6.5F) + 12.0F;
        float h = 12.0F;
        region(key, x, y - 0.5f, w, h, mx, my);
        float hv = hover(key);

        rect(pm, x, y - 0.5f, w, h, 6.0F, withAlpha(active ? accent : 0x2A3040, a * (active ? 200.0F : 140.0F + hv * 60.0F)));
        text(pm, font, label, x + 6.0F, y + 2.0F, 6.5F, withAlpha(active ? 0x0A0D16 : 0xFFFFFF, a * 240.0F));
        return x + w + 5.0F;
    }

    /**
     * The border turns accent-coloured only while this very frame reports hover; the fill and
     * border alpha follow the eased hover value.
     */
    private void button(Matrix4f pm, String key, float x, float y, float w, float h, String label,
                        BitmapFont font, float size, float mx, float my, int accent, float a) {
        boolean on = region(key, x, y, w, h, mx, my);
        float hv = hover(key);
        rect(pm, x, y, w, h, 5.0F, withAlpha(0x1E2333, a * (150.0F + hv * 60.0F)));
        border(pm, x, y, w, h, 5.0F, withAlpha(on ? accent : 0x2E3446, a * (120.0F + hv * 100.0F)));
        if (label.isEmpty()) return;
        float tw = width(font, label, size);
        text(pm, font, label, x + (w - tw) / 2.0F, y + (h - size * 0.95F) / 2.0F, size, withAlpha(0xFFFFFF, a * 235.0F));
    }

    /**
     * Rotates the pose 45 degrees about the centre, then draws a vertical and a horizontal bar of
     * 8 by 1.5 units, which makes an X.
     */
    private void cross(Matrix4f pm, float cx, float cy, int color) {
        float len = 8.0F, thick = 1.5F;
        Matrix4f rm = new Matrix4f(pm).translate(cx, cy, 0.0F).rotateZ((float) Math.toRadians(45.0))
                .translate(-cx, -cy, 0.0F);
        Palette fill = new Palette(color);
        CornerRadius rr = new CornerRadius(thick / 2.0F);
        WidgetFactory.createPanel().setSize(new Dimensions(thick, len)).setShape(rr).setScale(1.0F).setColor(fill).build()
                .draw(rm, cx - thick / 2.0F, cy - len / 2.0F);
        WidgetFactory.createPanel().setSize(new Dimensions(len, thick)).setShape(rr).setScale(1.0F).setColor(fill).build()
                .draw(rm, cx - len / 2.0F, cy - thick / 2.0F);
    }

    /**
     * Shared rounded filled rectangle; most of the screen's shapes go through this helper.
     */
    private void rect(Matrix4f pm, float x, float y, float w, float h, float radius, int color) {
        WidgetFactory.createPanel().setSize(new Dimensions(w, h)).setShape(new CornerRadius(radius)).setScale(1.1F)
                .setColor(new Palette(color)).build().draw(pm, x, y);
    }

    /**
     * Rounded outline built with the button builder at a fixed scale range of 0.8.
     */
    private void border(Matrix4f pm, float x, float y, float w, float h, float radius, int color) {
        WidgetFactory.createButton().withAnchor(new Dimensions(w, h)).withShape(new CornerRadius(radius)).withAlpha(1.0F)
                .withScaleRange(0.8F, 0.8F).withPattern(new Palette(color)).build().draw(pm, x, y);
    }

    /**
     * Draws text and returns its width as computed by width, including letter spacing, so callers
     * can place the next element after it.
     */
    private float text(Matrix4f pm, BitmapFont font, String text, float x, float y, float size, int color) {
        WidgetFactory.createSlider().setIcon(font).setText(text).setWidth(size).setHeight(LETTER_SPACING).setColor(new Color(color, true)).build()
                .draw(pm, x, y);
        return width(font, text, size);
    }

    /**
     * The font width plus a spacing term: 5 characters at size 10 add 4 * 0.05 * 0.5 * 10 = 1
     * unit. An empty string adds nothing, because the gap count is floored at 0.
     */
    private static float width(BitmapFont font, String text, float size) {
        return font.getWidth(text, size) + Math.max(0, text.length() - 1) * LETTER_SPACING * 0.5F * size;
    }

    private void textCentered(Matrix4f pm, BitmapFont font, String text, float cx, float cy, float size, int color) {
        text(pm, font, text, cx - width(font, text, size) / 2.0F, cy, size, color);
    }

    /**
     * Removes the full string's spacing allowance from the limit before the font trims by its own
     * width, so the trimmed text plus spacing stays within maxWidth. The limit never goes below 0.
     */
    private static String fit(BitmapFont font, String text, float size, float maxWidth) {
        float limit = Math.max(0.0F, maxWidth - Math.max(0, text.length() - 1) * LETTER_SPACING * 0.5F * size);
        return font.trimText(text, size, limit);
    }

    /**
     * Alpha is passed on the 0..255 scale and truncated and clamped, so a * 60 with a at 0.5 gives
     * alpha 30, and values above 255 stay at 255.
     */
    private static int withAlpha(int rgb, float a) {
        int alpha = class_3532.method_15340((int) a, 0, 255);
        return alpha << 24 | rgb & 0xFFFFFF;
    }

    /**
     * Mixes two RGB colours by forcing both opaque for the lerp, then drops the alpha again.
     */
    private static int mix(int from, int to, float t) {
        return MathUtil.lerpColor(0xFF000000 | from, 0xFF000000 | to, t) & 0xFFFFFF;
    }

    /**
     * Column from index % columns, offset 8 units into the panel; row spacing in cardY uses the
     * same 8 units.
     */
    private float cardX(int index) {
        return cardsRect[0] + 8.0F + (index % columns) * (cardSize + GRID_GAP);
    }

    /**
     * Row from index / columns, shifted up by the current eased scroll; with columns 2 and
     * cardHeight 134, index 3 sits 142 units below index 0.
     */
    private float cardY(int index) {
        return cardsRect[1] + 8.0F + (index / columns) * (cardHeight() + 8.0F) - scrollOffset;
    }

    private float cardHeight() {
        return cardSize + 18.0F;
    }

    /**
     * True when any part of the card overlaps the panel vertically; cards fully above or below are
     * skipped in every pass.
     */
    private boolean cardVisible(float cy) {
        return cy + cardHeight() > cardsRect[1] && cy < cardsRect[1] + cardsRect[3];
    }

    /**
     * Edges are inclusive on all four sides, so a point exactly on the right or bottom edge still
     * counts as inside.
     */
    private static boolean hit(float mx, float my, float x, float y, float w, float h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private static boolean hit(float mx, float my, float[] r) {
        return hit(mx, my, r[0], r[1], r[2], r[3]);
    }

    private static void setRect(float[] r, float x, float y, float w, float h) {
        r[0] = x;
        r[1] = y;
        r[2] = w;
        r[3] = h;
    }

    /**
     * Left tab column width; layout places the model panel 126 units from the padding, which
     * leaves an 8-unit gap after it.
     */
    private static final float TABS_WIDTH = 118.0F;
    private static final float OPTIONS_HEIGHT = 108.0F;
    private static final float PANEL_WIDTH = 30.0F;

    private static final float GRID_GAP = 8.0F;

    private static final float SMALL_TEXT = 7.0F;

    private static final long ANIM_MILLIS = 260L;

    /**
     * Plain RGB values without alpha. The "preset:" region keys carry the array index, so
     * mouseClicked maps a click back to the same entry.
     */
    private static final int[] PRESET_COLORS = {
            0xFFFFFF, 0xFF4D5A, 0xFF8A1C, 0xFFD84A,
            0x5DE86A, 0x3FD6FF, 0x4D7CFF, 0x9B5CFF,
            0xFF7ACF, 0x1E1E24
    };

    /**
     * Chooses guiScale so the virtual screen is at least 640 by 360 units. With a 427 by 240
     * screen and scale factor 2, base is 1 and ratio is 427 / 640 ≈ 0.667, so screenWidth becomes
     * 640 and screenHeight 360.
     */
    private void updateScale() {
        float base = BASE_SCALE / field_22787.method_22683().method_4495();
        float ratio = Math.min(1.0F, Math.min(field_22789 / base / 640.0F, field_22790 / base / 360.0F));
        // Floored at 0.05 so screenWidth and screenHeight never come from dividing by zero.
        guiScale = Math.max(0.05F, base * ratio);
        screenWidth = field_22789 / guiScale;
        screenHeight = field_22790 / guiScale;
    }

    /**
     * Splits the virtual screen into the tab column on the left, the model panel in the middle,
     * and on the right the card grid above the options strip. It then derives the grid columns and
     * card size.
     */
    private void layout() {
        float top = PADDING + 38.0F;
        float bottom = screenHeight - PADDING;
        // At screenWidth 640 this gives 256, inside the 250..430 clamp, so the right column keeps
        // a usable width on any screen size.
        float width = class_3532.method_15363(screenWidth * 0.4F, 250.0F, 430.0F);
        setRect(tabsRect, PADDING, top, TABS_WIDTH, bottom - top);
        // The model panel fills what is left between the tabs and the right column: 640 - 12 - 256
        // - 8 - 138 = 226 units wide.
        setRect(modelRect, PADDING + 126.0F, top, screenWidth - PADDING - width - 8.0F - (PADDING + 126.0F),
                bottom - top);
        setRect(optionsRect, screenWidth - PADDING - width, bottom - OPTIONS_HEIGHT, width, OPTIONS_HEIGHT);
        // The card panel stops GRID_GAP above the options strip; at height 360 it is 348 - 50 -
        // 108 - 8 = 182 units tall.
        setRect(cardsRect, screenWidth - PADDING - width, top,
                width, bottom - top - OPTIONS_HEIGHT - GRID_GAP);

        // Fits columns of at least 96 units plus gaps. For width 256, (248 / 104) truncates to 2,
        // and the max keeps at least 2 columns.
        columns = Math.max(2, (int) ((width - 16.0F + GRID_GAP) / (96.0F + GRID_GAP)));
        // Whatever width is left is shared equally: (256 - 16 - 8) / 2 = 116 units per card.
        cardSize = (width - 16.0F - (columns - 1) * GRID_GAP) / columns;
    }

    // Запоминает кликабельную область кадра и сообщает, наведена ли на неё мышь
    private boolean region(String key, float x, float y, float w, float h, float mx, float my) {
        // Empty or negative rects are not stored, so cards clipped away entirely, or a picker with
        // no room, leave nothing clickable.
        if (w <= 0.0F || h <= 0.0F) {
            return false;
        }
        // When full, both arrays double together, so the coordinate array stays four times the key
        // array.
        if (regionCount == regionKeys.length) {
            regionKeys = Arrays.copyOf(regionKeys, regionCount * 2);
            regionCoords = Arrays.copyOf(regionCoords, regionCount * 8);
        }
        int i = regionCount * 4;
        regionKeys[regionCount++] = key;
        regionCoords[i] = x;
        regionCoords[i + 1] = y;
        regionCoords[i + 2] = w;
        regionCoords[i + 3] = h;
        // Nothing reports hover during a model drag or slider drag, which keeps other controls
        // from lighting up under the moving cursor.
        boolean hover = !modelDragging && sliderIndex < 0 && hit(mx, my, x, y, w, h);
        if (hover) {
            hoverKey = key;
        }
        return hover;
    }

    /**
     * Scans from the newest region backward, so where regions overlap, the one registered later in
     * the frame wins; returns an empty key when nothing matches.
     */
    private String keyAt(float mx, float my) {
        for (int i = regionCount - 1; i >= 0; i--) {
            int b = i * 4;
            if (hit(mx, my, regionCoords[b], regionCoords[b + 1], regionCoords[b + 2], regionCoords[b + 3])) {
                return regionKeys[i];
            }
        }
        return "";
    }

    /**
     * Advances the frame's eased values: model yaw toward a target or a slow idle spin, the scroll
     * offset, and every hover amount.
     */
    private void animate(float dt, float mx, float my) {
        if (!modelDragging) {
            idleTime += dt;
            if (yawAnimating) {
                // Moves 7 * dt of the remaining angle per frame, capped at the whole gap, and
                // stops once within 0.5 degrees.
                modelYaw += (targetYaw - modelYaw) * Math.min(1.0F, dt * 7.0F);
                if (Math.abs(targetYaw - modelYaw) < 0.5F) {
                    yawAnimating = false;
                }
            } else if (idleTime > 2.5F) {
                // After 2.5 s without interaction the model spins at 14 degrees per second.
                modelYaw += dt * 14.0F;
            }
        }
        // At 60 frames per second the offset closes about 22% of the gap per frame.
        scrollOffset += (scrollTarget - scrollOffset) * Math.min(1.0F, dt * 14.0F);

        for (Map.Entry<String, Float> e : hoverAnim.entrySet()) {
            float target = e.getKey().equals(hoverKey) ? 1.0F : 0.0F;
            // Each hover value eases toward 1 for the current key and 0 for all others, at a rate
            // of 12 * dt per frame.
            e.setValue(class_3532.method_16439(Math.min(1.0F, dt * 12.0F), e.getValue(), target));
        }
    }

    /**
     * Returns the eased hover value and creates a zero entry on first use, so animate starts
     * easing that key from the next frame.
     */
    private float hover(String key) {
        Float v = hoverAnim.get(key);
        if (v == null) {
            v = 0.0F;
            hoverAnim.put(key, v);
        }
        return v;
    }

    /**
     * Draws the player into the model panel less 6 units of padding and 18 units at the bottom for
     * the hint. Despite their names, w and h here are the right and bottom pixel edges.
     */
    private void drawPlayer(class_332 g, float a) {
        int pad = 6;
        int x = Math.round((modelRect[0] + pad) * guiScale);
        int y = Math.round((modelRect[1] + pad) * guiScale);
        int w = Math.round((modelRect[0] + modelRect[2] - pad) * guiScale);
        int h = Math.round((modelRect[1] + modelRect[3] - pad - 18.0F) * guiScale);
        if (w <= x || h <= y) {
            return;
        }

        // The size follows the box height, the zoom and the open animation. A 300-pixel-tall box
        // at zoom 1 and full ease gives 300 / 3.4 ≈ 88.
        float size = (h - y) / 3.4F * modelZoom * (0.85F + 0.15F * a);

        // The shot centre is given relative to the box origin, which renderShots receives as x, y.
        preview.addShot(wardrobe.getLook(), (w - x) / 2.0F, (h - y) / 2.0F, size, modelYaw, modelPitch);

        g.method_44379(x, y, w, h);
        preview.renderShots(g, x, y, w, h);
        g.method_44380();
    }

    /**
     * Adds one item shot per visible card and renders them all in a single pass clipped to the
     * card panel. Each shot's centre and clip rect are given relative to the panel's top-left
     * pixel.
     */
    private void drawCardPreviews(class_332 g, List<Cosmetic> items) {
        int cx0 = Math.round(cardsRect[0] * guiScale);
        int cy0 = Math.round(cardsRect[1] * guiScale);
        int cx1 = Math.round((cardsRect[0] + cardsRect[2]) * guiScale);
        int cy1 = Math.round((cardsRect[1] + cardsRect[3]) * guiScale);
        if (cx1 <= cx0 || cy1 <= cy0) return;

        // Read once, so every card shares the same rotation this frame.
        float spin = ItemShotEffects.getSwayAngle();
        for (int i = 0; i < items.size(); i++) {
            float cy = cardY(i);
            if (!cardVisible(cy)) continue;
            Cosmetic c = items.get(i);

            float cx = cardX(i);
            int ax0 = Math.round(cx * guiScale);
            int ay0 = Math.round(cy * guiScale);
            int ax1 = Math.round((cx + cardSize) * guiScale);
            int ay1 = Math.round((cy + cardSize) * guiScale);

            // Each card's pixel square is intersected with the panel, and cards with no overlap
            // are skipped, so partly scrolled cards are cut at the panel edge.
            int sx0 = Math.max(ax0, cx0);
            int sy0 = Math.max(ay0, cy0);
            int sx1 = Math.min(ax1, cx1);
            int sy1 = Math.min(ay1, cy1);
            if (sx1 <= sx0 || sy1 <= sy0) continue;

            preview.addItemShot(c, wardrobe.getOptions(c),
                    (ax0 + ax1) / 2.0F - cx0, (ay0 + ay1) / 2.0F - cy0,
                    ay1 - ay0, spin,
                    sx0 - cx0, sy0 - cy0, sx1 - cx0, sy1 - cy0);
        }
        g.method_44379(cx0, cy0, cx1, cy1);
        preview.renderShots(g, cx0, cy0, cx1, cy1);
        g.method_44380();
    }

    /**
     * Centre of the square image area of card i in unscaled coordinates, the same space as mouse
     * event positions; it uses the live scroll offset.
     */
    public double[] cardPoint(int i) {
        return new double[]{(cardX(i) + cardSize / 2.0F) * guiScale, (cardY(i) + cardSize / 2.0F) * guiScale};
    }

    /**
     * Centre of the model panel in the same unscaled coordinates as mouse events.
     */
    public double[] modelPoint() {
        return new double[]{(modelRect[0] + modelRect[2] / 2.0F) * guiScale,
                (modelRect[1] + modelRect[3] / 2.0F) * guiScale};
    }

    /**
     * Maps saturation to x and brightness to inverted y inside the picker square, mirroring
     * applyPick; the rect holds whatever drawPicker laid out last.
     */
    public double[] pickerPoint(float s, float b) {
        return new double[]{(pickerSvRect[0] + pickerSvRect[2] * s) * guiScale,
                (pickerSvRect[1] + pickerSvRect[3] * (1.0F - b)) * guiScale};
    }

    public float modelYaw() {
        return modelYaw;
    }

    public boolean modelDragging() {
        return modelDragging;
    }

    /**
     * Opens the picker for the equipped item of the selected slot. It forces that item's tint to
     * custom, so the colour shown is the one being edited, and reports false when the slot has no
     * item or the item's isEnabled is false.
     */
    public boolean showPicker() {
        Cosmetic equipped = wardrobe.getEquipped(selectedSlot);
        if (equipped == null || !equipped.isEnabled()) {
            return false;
        }
        Wardrobe.Options o = wardrobe.getOptions(equipped);
        o.tint = CosmeticEntry.Tint.CUSTOM;
        openPicker(o);
        wardrobe.refresh();
        return true;
    }

    /**
     * Switches slot programmatically: the picker closes only on a real change, while scroll reset
     * and the turn toward the slot's yaw always happen.
     */
    public void showSlot(CosmeticSlot slot) {
        if (slot != selectedSlot) {
            closePicker();
        }
        selectedSlot = slot;
        scrollOffset = 0.0F;
        scrollTarget = 0.0F;
        turnTo(slot);
    }

    /**
     * Left clicks are dispatched by the key under the cursor in a fixed order; tint, preset,
     * picker and slider keys are checked only when the selected slot has an item. Right clicks
     * inside the model panel reset its view.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        float mx = (float) (click.comp_4798() / guiScale);
        float my = (float) (click.comp_4799() / guiScale);
        int button = click.method_74245();

        if (button == 0) {
            // An empty key means no control is under the cursor, so none of the branches match and
            // the click falls through to the model drag check.
            String key = keyAt(mx, my);

            if (key.equals("close")) {
                click();
                method_25419();
                return true;
            }
            if (key.equals("clear")) {
                click();
                wardrobe.clearEquipped();
                return true;
            }
            if (key.equals("toggle")) {
                click();
                WardrobeModule mod = WardrobeModule.getInstance();
                if (mod != null) {
                    mod.setEnabled(!mod.isEnabled());
                }
                return true;
            }
            if (key.equals("unequip")) {
                click();
                wardrobe.unequip(selectedSlot);
                return true;
            }
            if (key.equals("firstperson")) {
                WardrobeModule mod = WardrobeModule.getInstance();
                if (mod != null) {
                    boolean on = !mod.isFirstPersonAuras();
                    mod.setFirstPersonAuras(on);
                    MagicVisualSounds.play(on ? "gui_boolean_enable" : "gui_boolean_disable", 40f);
                }
                return true;
            }
            if (key.startsWith("tab:")) {
                CosmeticSlot slot = CosmeticSlot.fromKey(key.substring(4));
                if (slot != null && slot != selectedSlot) {
                    selectedSlot = slot;
                    scrollTarget = 0.0F;
                    scrollOffset = 0.0F;
                    closePicker();
                    turnTo(slot);
                    MagicVisualSounds.play("click_left", 42f);
                }
                return true;
            }
            if (key.equals("pick:done")) {
                click();
                closePicker();
                return true;
            }
            if (key.startsWith("card:")) {
                // Card keys carry c.id, so getById must accept that same string.
                Cosmetic c = CosmeticRegistry.getById(key.substring(5));
                if (c != null) {
                    wardrobe.toggle(c);
                    MagicVisualSounds.play(wardrobe.isEquipped(c) ? "gui_boolean_enable" : "gui_boolean_disable", 40f);
                }
                return true;
            }

            // Options are looked up once here and changed in place by the branches below, which
            // then refresh the wardrobe so renders pick up the change.
            Cosmetic equipped = wardrobe.getEquipped(selectedSlot);
            if (equipped != null) {
                Wardrobe.Options o = wardrobe.getOptions(equipped);

                if (key.equals("tint:own")) {
                    o.tint = CosmeticEntry.Tint.OWN;
                    closePicker();
                    wardrobe.refresh();
                    click();
                    return true;
                }
                if (key.equals("tint:theme")) {
                    o.tint = CosmeticEntry.Tint.THEME;
                    closePicker();
                    wardrobe.refresh();
                    click();
                    return true;
                }
                if (key.equals("tint:custom")) {
                    // Clicking the custom chip while custom is already active and the picker is
                    // open closes the picker; any other case sets custom and opens it, synced to
                    // the stored colour.
                    boolean reopen = !(o.tint == CosmeticEntry.Tint.CUSTOM && pickerOpen);
                    o.tint = CosmeticEntry.Tint.CUSTOM;
                    if (reopen) {
                        openPicker(o);
                    } else {
                        closePicker();
                    }
                    wardrobe.refresh();
                    click();
                    return true;
                }
                if (key.startsWith("preset:")) {
                    o.tint = CosmeticEntry.Tint.CUSTOM;
                    // The suffix is the index the draw loop wrote into the key, so it always
                    // indexes the preset array; the picker's HSB values follow the new colour.
                    o.color = PRESET_COLORS[Integer.parseInt(key.substring(7))];
                    syncPicker(o.color);
                    wardrobe.refresh();
                    click();
                    return true;
                }
                // A press on the square or the hue bar starts a pick drag and applies the colour
                // at the press point at once.
                if (key.equals("pick:sv") || key.equals("pick:hue")) {
                    pickMode = key.equals("pick:sv") ? 1 : 2;
                    applyPick(mx, my);
                    return true;
                }
                if (key.startsWith("slider:")) {
                    sliderIndex = Integer.parseInt(key.substring(7));
                    applySlider(mx);
                    return true;
                }
            }

            // A left press that hit no control but lands in the model panel starts a rotate drag,
            // cancels any turn animation and stops the idle spin.
            if (hit(mx, my, modelRect)) {
                modelDragging = true;
                yawAnimating = false;
                lastDragX = click.comp_4798();
                lastDragY = click.comp_4799();
                idleTime = 0.0F;
                return true;
            }
        } else if (button == 1 && hit(mx, my, modelRect)) {
            yawAnimating = false;
            modelYaw = modelYawFor(selectedSlot);
            modelPitch = 6.0F;
            modelZoom = 1.0F;
            return true;
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        if (modelDragging) {
            // Movement is converted to layout units first; dragging 10 units right turns the yaw
            // by -9 degrees. Pitch moves half a degree per unit and stays within ±35.
            modelYaw -= (float) ((click.comp_4798() - lastDragX) / guiScale) * 0.9F;
            modelPitch = class_3532.method_15363(
                    modelPitch - (float) ((click.comp_4799() - lastDragY) / guiScale) * 0.5F, -35.0F, 35.0F);
            lastDragX = click.comp_4798();
            lastDragY = click.comp_4799();
            idleTime = 0.0F;
            return true;
        }
        // Slider and picker drags only need x, or x and y, in layout units; the model drag takes
        // precedence when more than one is active.
        if (sliderIndex >= 0) {
            applySlider((float) (click.comp_4798() / guiScale));
            return true;
        }
        if (pickMode != 0) {
            applyPick((float) (click.comp_4798() / guiScale), (float) (click.comp_4799() / guiScale));
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // The model drag always ends on release; a held slider is released before a picker drag,
        // and both finish with a refresh.
        modelDragging = false;
        if (sliderIndex >= 0) {
            sliderIndex = -1;
            wardrobe.refresh();
            return true;
        }
        if (pickMode != 0) {
            pickMode = 0;
            wardrobe.refresh();
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * Scrolling over the cards moves the target by 40 units per notch within 0..maxScroll. Over
     * the model it scales the zoom by 10% per notch, so 1.0 becomes 1.1, clamped to 0.6..2.2.
     */
    @Override
    public boolean method_25401(double mx, double my, double dx, double dy) {
        float smx = (float) (mx / guiScale);
        float smy = (float) (my / guiScale);
        if (hit(smx, smy, cardsRect)) {
            scrollTarget = class_3532.method_15363(scrollTarget - (float) dy * 40.0F, 0.0F, maxScroll);
            return true;
        }
        if (hit(smx, smy, modelRect)) {
            modelZoom = class_3532.method_15363(modelZoom * (1.0F + (float) dy * 0.1F), 0.6F, 2.2F);
            return true;
        }
        return super.method_25401(mx, my, dx, dy);
    }

    /**
     * Key code 256 first closes an open picker; only a second press leaves the screen.
     */
    @Override
    public boolean method_25404(class_11908 key) {
        if (key.comp_4795() == 256) {
            if (pickerOpen) {
                closePicker();
            } else {
                method_25419();
            }
            return true;
        }
        return super.method_25404(key);
    }

    /**
     * Closing always returns to the screen that opened this one.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parentScreen);
    }

    /**
     * Returning false from this override keeps the game running while the wardrobe is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Fills the card panel with a colour picker: title, item name and done button, a
     * saturation/brightness square, a hue bar, and a swatch with its hex code. It returns early,
     * with no square or hue regions, when the panel is too small.
     */
    private void drawPicker(Matrix4f pm, int accent, float a, float mx, float my) {
        BitmapFont body = FontHolder.labelFont.get();
        BitmapFont small = FontHolder.smallFont.get();

        float x = cardsRect[0] + PADDING;
        float y = cardsRect[1] + 10.0F;
        float w = cardsRect[2] - PADDING * 2.0F;

        Cosmetic eq = wardrobe.getEquipped(selectedSlot);
        float tw = text(pm, body, Lang.translate("Свой цвет"), x, y, 8.5F, withAlpha(0xFFFFFF, a * 255.0F));

        String doneLabel = Lang.translate("Готово");
        float doneW = width(body, doneLabel, 7.0F) + 16.0F;

        if (eq != null) {
            text(pm, small, fit(small, Lang.translate(eq.label), 6.5F, w - tw - doneW - 20.0F),
                    x + tw + 8.0F, y + 2.0F, 6.5F, withAlpha(0xFFFFFF, a * 120.0F));
        }
        button(pm, "pick:done", cardsRect[0] + cardsRect[2] - PADDING - doneW, y - 3.0F, doneW, 16.0F,
                doneLabel, body, 7.0F, mx, my, accent, a);

        float cy = y + 22.0F;
        float ch = cardsRect[1] + cardsRect[3] - PADDING - cy;

        float hueW = 14.0F, gap = 10.0F;
        float infoW = 64.0F;

        float svW = w - hueW - infoW - gap * 2.0F;
        // A square narrower or shorter than 40 units would be unusable, so the picker stops after
        // the header; pickerSvRect then keeps its last layout.
        if (svW < 40.0F || ch < 40.0F) {
            return;
        }
        float hueX = x + svW + gap;
        float infoX = hueX + hueW + gap;

        setRect(pickerSvRect, x, cy, svW, ch);
        setRect(pickerHueRect, hueX, cy, hueW, ch);

        float hue = hsbColor[0];
        int pure = Color.HSBtoRGB(hue, 1.0F, 1.0F);

        int white = withAlpha(0xFFFFFF, a * 255.0F);
        int colored = withAlpha(pure & 0xFFFFFF, a * 255.0F);
        // The first layer blends white toward the pure hue across the square; the second adds
        // black that grows from transparent to opaque. Together they match applyPick's
        // saturation-on-x and brightness-on-inverted-y mapping.
        WidgetFactory.createPanel().setSize(new Dimensions(svW, ch)).setShape(new CornerRadius(4.0F)).setScale(1.0F)
                .setColor(new Palette(white, white, colored, colored)).build().draw(pm, x, cy);

        int alphaT = withAlpha(0x000000, 0.0F);
        int alphaB = withAlpha(0x000000, a * 255.0F);
        WidgetFactory.createPanel().setSize(new Dimensions(svW, ch)).setShape(new CornerRadius(4.0F)).setScale(1.0F)
                .setColor(new Palette(alphaT, alphaB, alphaB, alphaT)).build().draw(pm, x, cy);
        region("pick:sv", x, cy, svW, ch, mx, my);

        // The hue bar is six gradient strips, each covering a sixth of the hue circle. All strips
        // but the last are 0.6 units taller so they overlap and leave no gap between them.
        float segH = ch / 6.0F;
        for (int s = 0; s < 6; s++) {
            int top = withAlpha(Color.HSBtoRGB(s / 6.0F, 1.0F, 1.0F) & 0xFFFFFF, a * 255.0F);
            int bot = withAlpha(Color.HSBtoRGB((s + 1) / 6.0F, 1.0F, 1.0F) & 0xFFFFFF, a * 255.0F);
            WidgetFactory.createPanel().setSize(new Dimensions(hueW, segH + (s < 5 ? 0.6F : 0.0F)))
                    .setShape(CornerRadius.DEFAULT).setScale(0.0F)
                    .setColor(new Palette(top, bot, bot, top)).build().draw(pm, hueX, cy + s * segH);
        }
        // The hue region is 3 units wider on each side than the bar, so the knob, which overhangs
        // by the same amount, can still be grabbed.
        region("pick:hue", hueX - 3.0F, cy, hueW + 6.0F, ch, mx, my);

        // The knob position comes from the stored HSB values: saturation 0.5 and brightness 0.25
        // land at the square's horizontal middle and three quarters of the way down.
        float kx = x + hsbColor[1] * svW;
        float ky = cy + (1.0F - hsbColor[2]) * ch;
        int pick = Color.HSBtoRGB(hue, hsbColor[1], hsbColor[2]) & 0xFFFFFF;
        rect(pm, kx - 5.0F, ky - 5.0F, 10.0F, 10.0F, 5.0F, withAlpha(0x000000, a * 150.0F));
        rect(pm, kx - 4.0F, ky - 4.0F, 8.0F, 8.0F, 4.0F, withAlpha(0xFFFFFF, a * 255.0F));
        rect(pm, kx - 2.8f, ky - 2.8f, 5.6f, 5.6f, 2.8f, withAlpha(pick, a * 255.0F));

        // Hue 0 sits at the top of the bar and the position grows linearly with hue; applyPick
        // caps hue at 0.999, so the knob never reaches the very bottom edge.
        float hy = cy + hue * ch;
        rect(pm, hueX - 3.0F, hy - 2.5f, hueW + 6.0F, 5.0F, 2.5f, withAlpha(0x000000, a * 150.0F));
        rect(pm, hueX - 2.0F, hy - 1.5f, hueW + 4.0F, 3.0F, 1.5f, withAlpha(0xFFFFFF, a * 255.0F));

        rect(pm, infoX, cy, infoW, 38.0F, 6.0F, withAlpha(pick, a * 255.0F));
        border(pm, infoX, cy, infoW, 38.0F, 6.0F, withAlpha(0xFFFFFF, a * 60.0F));
        // The colour is shown as six hex digits of its RGB value, for example #FF8A1C.
        textCentered(pm, body, String.format("#%06X", pick), infoX + infoW / 2.0F, cy + 46.0F,
                7.0F, withAlpha(0xFFFFFF, a * 220.0F));

        float hintY = cy + 62.0F;
        // Hint lines are stacked 8.5 units apart and cut off once the next one would pass the
        // bottom of the picker.
        for (String line : wrap(small, Lang.translate("Тяните по квадрату и полосе"), 6.0F, infoW)) {
            if (hintY + 7.0F > cy + ch) {
                break;
            }
            textCentered(pm, small, line, infoX + infoW / 2.0F, hintY, 6.0F, withAlpha(0xFFFFFF, a * 110.0F));
            hintY += 8.5F;
        }
    }

    /**
     * Greedy word wrap on single spaces. A word wider than maxWidth still gets a line of its own
     * rather than being split, and an empty input gives an empty list because an empty line is
     * never added.
     */
    private static List<String> wrap(BitmapFont font, String text, float size, float maxWidth) {
        List<String> result = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && width(font, line + " " + word, size) > maxWidth) {
                result.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            result.add(line.toString());
        }
        return result;
    }

    /**
     * Opening always reloads the HSB values from the stored colour, so the knobs show the item's
     * current custom colour.
     */
    private void openPicker(Wardrobe.Options o) {
        pickerOpen = true;
        syncPicker(o.color);
    }

    /**
     * Also ends any pick drag, so a later mouse move cannot keep changing the colour through a
     * hidden picker.
     */
    private void closePicker() {
        pickerOpen = false;
        pickMode = 0;
    }

    /**
     * Splits the RGB integer into its three bytes and lets RGBtoHSB write straight into hsbColor.
     */
    private void syncPicker(int color) {
        Color.RGBtoHSB(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, hsbColor);
    }

    /**
     * Updates hue (mode 2) or saturation and brightness (mode 1) from the mouse, then stores the
     * result as the custom colour and rebuilds. A press 30% across and 40% down the square gives
     * saturation 0.3 and brightness 0.6.
     */
    private void applyPick(float mx, float my) {
        Cosmetic eq = wardrobe.getEquipped(selectedSlot);
        if (eq == null || pickMode == 0) {
            return;
        }
        if (pickMode == 1) {
            hsbColor[1] = class_3532.method_15363((mx - pickerSvRect[0]) / pickerSvRect[2], 0.0F, 1.0F);
            hsbColor[2] = 1.0F - class_3532.method_15363((my - pickerSvRect[1]) / pickerSvRect[3], 0.0F, 1.0F);
        } else {
            hsbColor[0] = class_3532.method_15363((my - pickerHueRect[1]) / pickerHueRect[3], 0.0F, 0.999F);
        }
        Wardrobe.Options o = wardrobe.getOptions(eq);
        o.tint = CosmeticEntry.Tint.CUSTOM;
        o.color = Color.HSBtoRGB(hsbColor[0], hsbColor[1], hsbColor[2]) & 0xFFFFFF;
        wardrobe.rebuildAndNotify();
    }

    /**
     * Slots with an angle of 90 or more face the model the other way round (205 degrees); all
     * others use 25.
     */
    public static float modelYawFor(CosmeticSlot slot) {
        return slot.angle >= 90.0F ? 205.0F : 25.0F;
    }

    /**
     * Wrapping the difference makes the turn take the short way without unwinding accumulated
     * spin. From a yaw of 400 toward 25, the difference -375 wraps to -15, so the target is 385.
     */
    private void turnTo(CosmeticSlot slot) {
        targetYaw = modelYaw + class_3532.method_15393(modelYawFor(slot) - modelYaw);
        yawAnimating = true;
        idleTime = 0.0F;
    }

    /**
     * Rebuilds the same slider geometry as drawOptions from optionsRect, maps the mouse x to t in
     * 0..1, and snaps the result. Size is 0.5 + 1.1t in 0.05 steps, so t = 0.3 gives 0.85; glow is
     * 2t in 0.1 steps, so t = 0.33 gives 0.7.
     */
    private void applySlider(float mx) {
        Cosmetic eq = wardrobe.getEquipped(selectedSlot);
        if (eq == null) {
            return;
        }
        Wardrobe.Options o = wardrobe.getOptions(eq);
        float x = optionsRect[0] + PADDING;
        float w = optionsRect[2] - PADDING * 2.0F;
        float half = (w - 24.0F) / 2.0F;
        float start = sliderIndex == 1 ? x + half + 24.0F : x;
        float t = class_3532.method_15363((mx - start) / half, 0.0F, 1.0F);
        if (sliderIndex == 0) {
            o.scale = Math.round((0.5F + t * 1.1F) * 20.0F) / 20.0F;
        } else {
            o.glow = Math.round(t * 2.0F * 10.0F) / 10.0F;
        }
        wardrobe.rebuildAndNotify();
    }

    /**
     * Shared click sound for plain buttons; the toggle actions that choose a sound by state call
     * the player directly.
     */
    private void click() {
        MagicVisualSounds.play("click_left", 42.0F);
    }
}
