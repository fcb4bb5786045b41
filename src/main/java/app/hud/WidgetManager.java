/*
 * Keeps an ordered list of draggable HUD widgets and drives their moving and drawing while the
 * screen checked by isChatOpen is shown. mouseClicked hands a click to widgets in list order until
 * one claims it. update, called each frame with the cursor, clamps a dragging widget to the
 * screen, snaps it to the edges, the centre or a 10-unit grid, and then draws a guide grid.
 * renderOverlay draws a knob for each bound widget and, while one is pressed, a value label. When
 * that screen is closed, update stops every drag and clicks are ignored.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

/**
 * Координатор перемещаемых HUD-виджетов.
 *
 * Отвечает за обработку событий ввода, фильтрацию координат
 * и виртуальную сетку прилипания (магниты).
 */
public final class WidgetManager {
    /**
     * This is the distance in GUI units, beyond the knob's own size, over which the knob fades.
     * With the 7-unit knob, a cursor 7 units from the knob's centre gives factor 1, 24 units gives
     * 0.5, and 41 or more gives 0.
     */
    private static final float FALLOFF_RADIUS = 34.0F;
    /**
     * This is the resting opacity of an unhovered knob far from the cursor. It also scales the
     * knob's dark fill, so that layer peaks at 0.42 alpha.
     */
    private static final float INACTIVE_OPACITY = 0.42F;
    /**
     * Order matters: mouseClicked gives earlier widgets first claim on a click, and update draws
     * the grid for the last pressed or dragging widget. Every loop skips null entries.
     */
    private final List<Draggable> widgets = new ArrayList<>();

    public final void addWidget(Draggable widget) {
        widgets.add(widget);
    }

    // The hub's callers know this manager as DraggableManager and use these names.
    public final void register(Draggable widget) {
        this.addWidget(widget);
    }

    public final void addDraggable(Draggable widget) {
        this.addWidget(widget);
    }

    public final List<Draggable> getDraggables() {
        return this.getWidgets();
    }

    public final void render(int mouseX, int mouseY, class_332 context) {
        this.update(mouseX, mouseY, context);
    }

    public final void renderDraggables() {
        this.renderOverlay();
    }

    /**
     * This gates all input and overlay work. It is true only while the client's field_1755 holds a
     * class_408, and a null client yields false.
     */
    public static boolean isChatOpen() {
        return class_310.method_1551() != null
                && class_310.method_1551().field_1755 instanceof class_408;
    }

    // region Публичное API

    public final void mouseClicked(int mouseButton, double mouseX, double mouseY) {
        if (!WidgetManager.isChatOpen()) {
            return;
        }

        // The loop walks widgets in list order and skips any that are already dragging or hidden.
        // Each widget gets the click position and button before handleClick. The loop stops at the
        // first widget that ends up pressed or contains the point, so widgets later in the list
        // under an overlap never see the click.
        for (Draggable widget : this.widgets) {
            if (widget != null && !widget.isDragging() && widget.isVisible()) {
                widget.setClickX(mouseX);
                widget.setClickY(mouseY);
                widget.setMouseButton(mouseButton);
                widget.handleClick();

                if (widget.isPressed() ||
                        RectMath.containsPoint(
                                widget.getX(),
                                widget.getY(),
                                widget.getScaledWidth(),
                                widget.getScaledHeight(),
                                mouseX,
                                mouseY)) {
                    return;
                }
            }
        }
    }

    public final void update(int mouseX, int mouseY, class_332 context) {
        boolean chatOpen = WidgetManager.isChatOpen();
        Draggable gridWidget = null;
        // The screen size is read once per frame and used both to clamp positions and for
        // setBaseSize.
        int screenWidth = class_310.method_1551().method_22683().method_4486();
        int screenHeight = class_310.method_1551().method_22683().method_4502();

        for (Draggable widget : this.widgets) {
            if (widget == null) {
                continue;
            }

            // A hidden widget has any drag ended and takes no further part this frame.
            if (!widget.isVisible()) {
                widget.stopDragging();
                continue;
            }

            // The cursor is stored before the chat check, so widgets get it even while the screen
            // is closed.
            widget.setMouseY(mouseY);
            widget.setMouseX(mouseX);

            if (!chatOpen) {
                widget.stopDragging();
                continue;
            }

            // A pressed widget moves through its own onDrag instead of the clamp-and-snap path
            // below, but it still becomes the grid target.
            if (widget.isPressed()) {
                widget.onDrag(mouseX, mouseY);
                gridWidget = widget;
                continue;
            }

            if (!widget.isDragging()) {
                continue;
            }

            // The last dragging or pressed widget in list order wins, so at most one grid is drawn
            // per frame.
            gridWidget = widget;

            // This keeps the widget fully on screen by holding the cursor minus the grab offset
            // within 0 to screen minus scaled size. For example, screen 320, width 100, cursor 300
            // and offset 20 give 280, which is clamped to 220.
            int rawX = clamp(
                    mouseX - widget.getOffsetX(),
                    0,
                    screenWidth - widget.getScaledWidth());
            int rawY = clamp(
                    mouseY - widget.getOffsetY(),
                    0,
                    screenHeight - widget.getScaledHeight());

            // Snapping runs after clamping, so its input is already in range. X and Y are snapped
            // independently.
            widget.setX(snapCoordinate(
                    rawX,
                    widget.getScaledWidth(),
                    screenWidth));
            widget.setY(snapCoordinate(
                    rawY,
                    widget.getScaledHeight(),
                    screenHeight));
            widget.setBaseSize(screenWidth, screenHeight);
        }

        if (gridWidget != null) {
            drawGrid(context, gridWidget, screenWidth, screenHeight);
        }
    }

    public final void renderOverlay() {
        if (!WidgetManager.isChatOpen()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return;
        }

        float guiScale = HudOverlay.getGuiScale();
        double mouseX = client.field_1729.method_68879(client.method_22683());
        double mouseY = client.field_1729.method_68883(client.method_22683());
        boolean drawnAny = false;

        for (Draggable widget : this.widgets) {
            if (widget != null && widget.isBound() && widget.isVisible()) {
                // GL state is saved lazily, on the first bound and visible widget. A frame with
                // nothing to draw therefore skips both the save and the flush and restore below.
                if (!drawnAny) {
                    GuiRenderContext.saveGlState();
                    drawnAny = true;
                }
                WidgetManager.drawWidget(widget, mouseX, mouseY, guiScale);
            }
        }

        if (!drawnAny) {
            return;
        }

        // The shared context's states are flushed before the state saved above is restored. These
        // calls must stay paired with saveGlState.
        RenderContextHolder.get().flushStates();
        GuiRenderContext.restoreGlState();
    }

    public final void stopDragging() {
        for (Draggable widget : this.widgets) {
            if (widget != null) {
                widget.stopDragging();
            }
        }
    }

    /**
     * The new base size is forwarded to every widget. Unlike update, this does not clamp or snap
     * positions.
     */
    public final void resizeWidgets(int baseWidth, int baseHeight) {
        for (Draggable widget : this.widgets) {
            if (widget != null) {
                widget.onScreenResize(baseWidth, baseHeight);
            }
        }
    }

    /**
     * This returns the live list, not a copy, so changes made by callers affect which widgets are
     * handled.
     */
    public final List<Draggable> getWidgets() {
        return this.widgets;
    }

    // endregion

    private static void drawGrid(class_332 context, Draggable widget, int width, int height) {
        // Guide lines every 10 units start at 10, so no line sits on the 0 edge. With width 320,
        // vertical lines fall at 10 through 310.
        int spacing = 10;

        int gridColor = 406818047;   // тонкая сетка
        int centerColor = -1604540161;   // центральные оси
        int outlineColor = -796146177;   // рамка виджета

        for (int verticalX = spacing; verticalX < width; verticalX += spacing) {
            context.method_25294(verticalX, 0, verticalX + 1, height, gridColor);
        }
        for (int horizontalY = spacing; horizontalY < height; horizontalY += spacing) {
            context.method_25294(0, horizontalY, width, horizontalY + 1, gridColor);
        }

        // The centre axes use integer halves, so an odd width of 321 puts the axis at 160.
        context.method_25294(width / 2, 0, width / 2 + 1, height, centerColor);
        context.method_25294(0, height / 2, width, height / 2 + 1, centerColor);

        int rectLeft = widget.getX();
        int rectTop = widget.getY();
        int rectRight = rectLeft + widget.getScaledWidth();
        int rectBottom = rectTop + widget.getScaledHeight();

        // Each edge's arguments reach one unit past rectRight or rectBottom, so the corner pixels
        // at those coordinates are covered.
        context.method_25294(rectLeft, rectTop, rectRight + 1, rectTop + 1, outlineColor);
        context.method_25294(rectLeft, rectBottom, rectRight + 1, rectBottom + 1, outlineColor);
        context.method_25294(rectLeft, rectTop, rectLeft + 1, rectBottom + 1, outlineColor);
        context.method_25294(rectRight, rectTop, rectRight + 1, rectBottom + 1, outlineColor);
    }

    /**
     * The cursor position is in GUI units.
     * Geometry is computed unscaled and multiplied at draw time.
     */
    private static void drawWidget(Draggable widget, double mouseX, double mouseY, float scale) {
        // The knob is a 7-unit square at the widget's knob origin.
        float baseSize = 7.0F;
        float x = widget.getKnobMinX();
        float y = widget.getKnobMinY();
        boolean pressed = widget.isPressed();
        boolean hovered = pressed || widget.contains(mouseX, mouseY);

        double distance = Math.hypot(mouseX - (x + baseSize / 2.0F), mouseY - (y + baseSize / 2.0F));
        float normalizedDistance = (float) Math.max(0.0,
                Math.min(1.0, (1.0 - (distance - baseSize) / FALLOFF_RADIUS)));

        // A hovered or pressed knob is fully opaque. Otherwise opacity rises from 0.42 toward 1 as
        // the cursor nears. For example, factor 0.5 gives 0.42 + 0.58 × 0.5 = 0.71.
        float inactiveOpacity = hovered ? 1.0F : INACTIVE_OPACITY + (1.0F - INACTIVE_OPACITY) * normalizedDistance;
        int accentColor = ColorUtils.getAccentColor();

        float scaledX = x * scale;
        float scaledY = y * scale;
        float scaledSize = baseSize * scale;

        float borderRadius = scaledSize * 0.45F;
        float innerRadius = scaledSize * 0.2F;

        float cornerRadius = widget.getClampedCornerRadius() * scale;
        // Outline thickness grows with scale but never drops below 0.6. At scale 2 it is 1.1.
        float edgeMultiplier = Math.max(0.6F, 0.55F * scale);

        // Three layers share one position, size and set of radii. The first is a dark fill. The
        // second is a tint in the accent colour when pressed and the gradient colour otherwise.
        // The third is an accent outline drawn with edgeMultiplier.
        DrawUtil.drawRoundedRectCorners(
                scaledX,
                scaledY,
                scaledSize,
                scaledSize,
                ColorUtils.grayWithAlphaFraction(0, INACTIVE_OPACITY * inactiveOpacity),
                borderRadius,
                innerRadius,
                cornerRadius,
                innerRadius);

        int outerColor = pressed
                ? accentColor
                : ColorUtils.getGradientColor();
        float outerOpacity = pressed ? 0.72F : 0.5F;

        DrawUtil.drawRoundedRectCorners(
                scaledX,
                scaledY,
                scaledSize,
                scaledSize,
                ColorUtils.withAlpha(outerColor, outerOpacity * inactiveOpacity),
                borderRadius,
                innerRadius,
                cornerRadius,
                innerRadius);

        DrawUtil.drawRoundedRectCornered(
                scaledX,
                scaledY,
                scaledSize,
                scaledSize,
                edgeMultiplier,
                ColorUtils.withAlpha(accentColor, (pressed ? 0.9F : 0.45F) * inactiveOpacity),
                borderRadius,
                innerRadius,
                cornerRadius,
                innerRadius);

        float armOffset = 1.2F * scale;
        float armHeight = 0.95F * scale;
        float armWidthStep = 1.9F * scale;

        // At full opacity the grip alpha is (0.55 + 0.45) × 1 = 1. At the resting 0.42 it is about
        // 0.739 × 0.42 ≈ 0.31.
        int gripColor = ColorUtils.grayWithAlphaFraction(255, (0.55F + 0.45F * inactiveOpacity) * inactiveOpacity);

        // Two nested L shapes sit in the bottom-right corner. The first has arms 4.3 units long
        // and the second has arms 2.2 units long, shifted 1.9 units further inward on both axes.
        // Each L is a horizontal bar and a vertical bar that meet at startX, startY.
        for (int gripIndex = 0; gripIndex < 2; gripIndex++) {
            float gripLength = (4.3F - gripIndex * 2.1F) * scale;
            float startX = scaledX + scaledSize - armOffset - gripIndex * armWidthStep;
            float startY = scaledY + scaledSize - armOffset - gripIndex * armWidthStep;

            DrawUtil.drawRoundedRect(
                    startX - gripLength,
                    startY - armHeight,
                    gripLength,
                    armHeight,
                    gripColor,
                    armHeight * 0.5F, 1.0F, 1.0F);

            DrawUtil.drawRoundedRect(
                    startX - armHeight,
                    startY - gripLength,
                    armHeight,
                    gripLength,
                    gripColor,
                    armHeight * 0.5F, 1.0F, 1.0F);
        }

        // Only hovered or pressed knobs outline the whole widget bounds. The value label appears
        // only while a knob is pressed and is anchored at the widget's scaled bottom-right corner.
        if (!hovered) {
            return;
        }

        float rectLeft = widget.getX() * scale;
        float rectTop = widget.getY() * scale;
        float rectWidth = widget.getScaledWidth() * scale;
        float rectHeight = widget.getScaledHeight() * scale;

        float sizeLabelX = (widget.getX() + widget.getScaledWidth()) * scale;
        float sizeLabelY = (widget.getY() + widget.getScaledHeight()) * scale;

        DrawUtil.drawRoundedRectFade(
                rectLeft,
                rectTop,
                rectWidth,
                rectHeight,
                edgeMultiplier,
                ColorUtils.withAlpha(accentColor, pressed ? 0.55F : 0.3F),
                widget.getScaledCornerRadius() * scale);

        if (pressed) {
            drawLabel(widget, sizeLabelX, sizeLabelY, scale);
        }
    }

    private static void drawLabel(Draggable widget, float rightX, float bottomY, float scale) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_22683() == null) {
            return;
        }

        String text = Math.round(widget.getValue()) + widget.getSuffix();
        // At scale 2 the font size is 7 × 2 × 0.86 = 12.04, which gives a box about 19.3 high. The
        // 0.9 × font padding is split evenly, because the text starts 0.45 × font in from the
        // left.
        float fontSize = 7.0F * scale * 0.86F;
        float textWidth = TextRenderers.textRenderer.getTextWidth(text, fontSize);
        float paddingX = fontSize * 0.9F;
        float targetWidth = textWidth + paddingX;
        float targetHeight = fontSize * 1.6F;

        // The screen size is scaled like the widget coordinates, so the fit checks below compare
        // values in the same units.
        float screenWidth = client.method_22683().method_4486() * scale;
        float screenHeight = client.method_22683().method_4502() * scale;
        float margin = fontSize * 0.45F;

        // The box is right-aligned to the widget's right edge but kept inside the screen. A box
        // wider than the screen is pinned at 0.
        float targetX = Math.max(0.0F, Math.min(rightX - targetWidth, screenWidth - targetWidth));
        float targetY = bottomY + margin;
        // If the box would run past the bottom of the screen, it flips to sit above the widget's
        // top edge with the same margin.
        if (targetY + targetHeight > screenHeight) {
            targetY = widget.getY() * scale - margin - targetHeight;
        }

        float radius = targetHeight * 0.32F;

        DrawUtil.drawRoundedRect(
                targetX,
                targetY,
                targetWidth,
                targetHeight,
                ColorUtils.withAlpha(ColorUtils.getGradientColor(), 0.88F),
                radius, 1.0F, 1.0F);

        DrawUtil.drawRoundedRectFade(
                targetX,
                targetY,
                targetWidth,
                targetHeight,
                Math.max(0.6F, 0.5F * scale),
                ColorUtils.withAlpha(
                        ColorUtils.getAccentColor(),
                        0.5F),
                radius);

        TextRenderers.textRenderer.drawRawText(
                text,
                targetX + fontSize * 0.45F,
                targetY + targetHeight / 2.0F - fontSize * TextRenderers.textRenderer.getCenterRatio(),
                fontSize,
                ColorUtils.grayWithAlphaFraction(255, 1.0F));
    }

    private static int clamp(int value, int min, int max) {
        // An empty range, as when a widget is bigger than the screen, returns min, so the widget
        // is pinned at 0 rather than given a negative position.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Выравнивает координату по виртуальной сетке (сетке прилипания).
     */
    private static int snapCoordinate(int coordinate, int targetSize, int span) {
        // Snapping is checked in this order: left edge, centre, right edge, each within 5 units,
        // then the 10-unit grid within 2 units. With span 320 and size 100, the far edge is 220
        // and the centre 110. Then 4 snaps to 0, 113 to 110, 217 to 220 and 48 to 50, while 47
        // stays at 47 because 50 is 3 away.
        int maxClampedCoordinate = Math.max(0, span - targetSize);
        int center = maxClampedCoordinate / 2;

        if (Math.abs(coordinate) <= 5) {
            return 0;
        } else if (Math.abs(coordinate - center) <= 5) {
            return center;
        } else if (Math.abs(coordinate - maxClampedCoordinate) <= 5) {
            return maxClampedCoordinate;
        }

        int alignedToDefaultSize = Math.round((float) coordinate / 10.0F) * 10;
        return Math.abs(coordinate - alignedToDefaultSize) <= 2
                ? clamp(alignedToDefaultSize, 0, maxClampedCoordinate)
                : coordinate;
    }

}
