/*
 * Keeps a HUD box's position, size and scale, and also works as a knob that scales a bound value.
 * Callers store mouse coordinates and the button through the setters, then handleClick either
 * presses the small bottom-right knob area or starts dragging the whole box. After a press, onDrag
 * turns the pointer's distance from the box's top-left into a new value and passes it to the
 * onChange callback. Hit tests and rendering use getDisplayY, which adds the scroll offset to
 * posY. onScreenResize keeps the box in the same third of the screen when the viewport changes,
 * then clamps it inside.
 */
package app.hud;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
/** A movable HUD box with a size knob; positions are saved to draggables.json. */
public class Draggable {

    public static final int DEFAULT_WIDTH = 270;
    public static final int DEFAULT_HEIGHT = 480;
    public static final int PADDING = 7;
    /**
     * startValue and startDistance are captured by press and form the ratio that onDrag scales
     * from.
     */
    private double startValue;
    /**
     * minValue and maxValue bound what onDrag passes to onChange; both stay 1 until configure sets
     * them.
     */
    private double minValue = 1f;
    private double startDistance;
    private boolean pressed;
    private DoubleSupplier valueSupplier;
    private DoubleConsumer onChange;
    public int prevX;
    public int posX;
    public int posY;
    private String name;
    public int mouseX;
    public int mouseY;
    public int mouseButton;
    private double maxValue = 1f;
    private boolean dragging;
    /**
     * Set through setClickX and setClickY, separately from mouseX and mouseY; handleClick derives
     * the grab offsets from these two.
     */
    private double clickY;
    public int offsetX;
    public int offsetY;
    private double clickX;
    public int height;
    private long lastActive;
    public int width;
    /**
     * Viewport size last seen by onScreenResize; zero means it has not been seeded yet.
     */
    private int baseWidth, baseHeight;
    private boolean restored;
    /**
     * Added to posY to give the displayed Y; setScrollOffset keeps it at 0 or above.
     */
    private int scrollOffset;
    private float cornerRadius;
    private float scale = 1f;
    private boolean savedPosition;

    public final void setCornerRadius(float radius) {
        // Negative radii are stored as 0, so getKnobPosition takes its first branch and returns 0
        // for them.
        this.cornerRadius = Math.max(0, radius);
    }

    private String suffix = "%";


    public final void setX(int x) {
        // The old X is kept in prevX before the move.
        this.prevX = posX;
        this.posX = x;
    }


    /**
     * Moves one axis to follow a viewport change from oldSize to newSize, judged by the box's
     * centre. A centre in the left third stays put, one in the right third shifts by the full size
     * change so its distance to the far edge is kept, and a middle one shifts by half. Example:
     * oldSize 900, newSize 1200, position 800, length 60 gives centre 830 > 600, so 1100; position
     * 400 gives centre 430, so round(400 + 150) = 550.
     */
    private static int snap(int position, int length, int oldSize, int newSize) {
        float c = position + (length / 2f);
        if (c < oldSize / 3f) {
            return position;
        }

        if (c > oldSize * 2f / 3f) {
            return position + (newSize - oldSize);
        }

        return Math.round(position + ((newSize - oldSize) / 2f));
    }

    private static double distance(double x, double y) {
        return Math.sqrt((x * x) + (y * y));
    }

    public Draggable(String name, int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.name = name;
        this.prevX = x;
    }

    /**
     * Reads the stored mouse fields, not arguments. A left click on the knob starts a value press.
     * Otherwise a left click inside the displayed box folds the scroll offset into posY, so the
     * box stays where it was drawn, and starts a drag. The grab offsets are recomputed from clickX
     * and clickY on every non-knob click, even when no drag starts.
     */
    public void handleClick() {
        if (this.mouseButton == 0 && this.contains(mouseX, mouseY)) {
            this.press(this.mouseX, this.mouseY);
        } else {
            if (RectMath.containsPoint(this.posX, this.getDisplayY(), getScaledWidth(), getScaledHeight(), mouseX, mouseY) && this.mouseButton == 0) {
                this.posY = this.getDisplayY();
                this.scrollOffset = 0;
                dragging = true;
            }

            this.offsetX = (int) (clickX - this.posX);
            this.offsetY = (int) (clickY - this.posY);
        }
    }

    public final boolean isVisible() {
        return true;
    }


    public final void setScale(float scale) {
        // Zero or negative scales fall back to 1, which keeps the scaled sizes positive.
        this.scale = scale <= 0f ? 1f : scale;
    }

    public final float getKnobPosition() {
        float radius = getScaledCornerRadius();
        // The result is 0.25 whenever the scaled radius is between 0.1 and 3.5, and it only grows
        // beyond 3.5. Example: radius 5 at scale 1 gives 1.5 * 0.293 + 0.25 = 0.6895.
        return radius <= 0.1f ? 0f : (radius - getClampedCornerRadius()) * 0.293f + 0.25f;
    }

    public final float getKnobMinX() {
        // Example: posX 10, scaled width 270 and knob position 0 give 273, so the knob covers the
        // last 7 pixels of the box.
        return posX + getScaledWidth() - PADDING - getKnobPosition();
    }

    public void release() {
        dragging = false;
        pressed = false;
    }

    public final boolean isDragging() {
        return dragging;
    }

    public final void setMouseX(int mouseX) {
        this.mouseX = mouseX;
    }

    public final double getValue() {
        return this.valueSupplier == null ? 0D : this.valueSupplier.getAsDouble();
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * The knob area runs from (getKnobMinX, getKnobMinY) to the box's bottom-right corner at the
     * displayed Y, with the edges included. An unbound box has no knob, so this is false for it.
     */
    public final boolean contains(double x, double y) {
        if (!this.isBound()) {
            return false;
        } else {
            float minX = this.getKnobMinX();
            float maxX = this.posX + this.getScaledWidth();
            float minY = this.getKnobMinY();
            float maxY = this.getDisplayY() + this.getScaledHeight();
            return x >= minX && x <= maxX && y >= minY && y <= maxY;
        }
    }

    public final int getY() {
        return this.posY;
    }

    public final int getScaledWidth() {
        // Rounded, and never below 1, even for a zero width.
        return Math.max(1, Math.round(this.width * this.scale));
    }

    public final void setScrollOffset(int offset) {
        // Forced to 0 while dragging and floored at 0 otherwise, so the displayed box never sits
        // above posY.
        this.scrollOffset = dragging ? 0 : Math.max(0, offset);
    }

    public final void configure(
            DoubleSupplier valueSupplier,
            DoubleConsumer onChange,
            double minValue,
            double maxValue,
            String editSuffix) {
        this.valueSupplier = valueSupplier;
        this.onChange = onChange;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A null suffix becomes empty; the four-argument overload passes "%".
        this.suffix = editSuffix == null ? "" : editSuffix;
    }

    public void press(double mouseX, double mouseY) {
        // Does nothing when unbound, so onDrag then has no press to act on.
        if (isBound()) {
            this.pressed = true;
            this.startValue = this.valueSupplier.getAsDouble();
            // The distance from the box's top-left is floored at 6, so onDrag never divides by
            // zero and a press right at the corner keeps the ratio bounded.
            this.startDistance = Math.max(6D, distance(mouseX - posX, mouseY - getDisplayY()));
        }
    }

    public final void markActivity() {
        lastActive = System.currentTimeMillis();
    }


    public final float getClampedCornerRadius() {
        return Math.min(getScaledCornerRadius(), 3.5f);
    }

    public final float getScaledCornerRadius() {
        return cornerRadius * scale;
    }

    public final int getMouseX() {
        return this.mouseX;
    }

    public final int getMouseY() {
        return this.mouseY;
    }

    /** Sets posY from draggables.json; the box then counts as placed by the player. */
    public final void setSavedY(int posY) {
        this.posY = posY;
        this.savedPosition = true;
    }

    public final boolean hasSavedPosition() {
        return this.savedPosition;
    }

    public final float getKnobMinY() {
        return this.getDisplayY() + this.getScaledHeight() - PADDING - this.getKnobPosition();
    }

    public final void setMouseButton(int button) {
        this.mouseButton = button;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final String getName() {
        return this.name;
    }

    public final int getX() {
        return this.posX;
    }

    public final void setClickY(double mouseY) {
        this.clickY = mouseY;
    }

    public final int getBaseWidth() {
        return baseWidth;
    }

    public final int getScaledHeight() {
        return Math.max(1, Math.round(this.height * this.scale));
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getBaseHeight() {
        return baseHeight;
    }

    public final void setClickX(double mouseX) {
        this.clickX = mouseX;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void configure(DoubleSupplier valueSupplier, DoubleConsumer onChange, double minValue, double maxValue) {
        this.configure(valueSupplier, onChange, minValue, maxValue, "%");
    }

    public final void setMouseY(int mouseY) {
        this.mouseY = mouseY;
    }

    public final void onScreenResize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Non-positive sizes are ignored. The first valid call only records the size and clamps.
        // An unchanged size returns before clamping. A box being dragged is not snapped, but its
        // base size is still updated and it is still clamped.
        if (this.baseWidth <= 0 || this.baseHeight <= 0) {
            // Seed the layout reference before any relative snapping can happen on the first resize.
            this.setBaseSize(width, height);
        } else {
            if (this.baseWidth == width && this.baseHeight == height) {
                return;
            }
            if (!this.dragging) {
                this.posX = snap(this.posX, this.getScaledWidth(), this.baseWidth, width);
                this.posY = snap(this.posY, this.getScaledHeight(), this.baseHeight, height);
            }

            this.setBaseSize(width, height);
        }

        this.clampToBounds(width, height);
    }

    public final boolean isBound() {
        return this.valueSupplier != null && this.onChange != null;
    }

    public final boolean isPressed() {
        return this.pressed;
    }

    public final void setBaseSize(int w, int h) {
        this.baseWidth = Math.max(0, w);
        this.baseHeight = Math.max(0, h);
    }

    public final void setLayoutHeight(int height) {
        this.height = height;
    }

    public final void clampToBounds(int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return;
        }

        // Recomputed the same way as the scaled getters, then capped at the viewport, so a box
        // larger than the screen is pinned at 0. Example: maxWidth 800, scaled width 270 and posX
        // 700 give posX 530.
        int scaledWidth = Math.max(1, Math.round(this.width * this.scale));
        int scaledHeight = Math.max(1, Math.round(this.height * this.scale));
        scaledWidth = Math.min(scaledWidth, maxWidth);
        scaledHeight = Math.min(scaledHeight, maxHeight);

        // Keep the actual rendered drawer inside the current viewport, not only the base screen.
        this.posX = Math.max(0, Math.min(this.posX, maxWidth - scaledWidth));
        this.posY = Math.max(0, Math.min(this.posY, maxHeight - scaledHeight));
    }

    public final boolean isRestored() {
        return this.restored;
    }

    public final boolean isRecentlyActive() {
        // lastActive starts at 0, so this is false until markActivity or update runs, then true
        // for 500 ms after each call.
        return System.currentTimeMillis() - lastActive < 500;
    }

    public final int getDisplayY() {
        // posY stays the stored position; the offset only shifts where the box is shown and
        // hit-tested.
        return this.posY + this.scrollOffset;
    }

    public final void markRestored() {
        this.restored = true;
    }

    public void onDrag(double mouseX, double mouseY) {
        if (isPressed()) {
            // Scales startValue by how much farther the pointer now is from the box's top-left
            // than at press time, then clamps the result to [minValue, maxValue]. Example:
            // startValue 1.0, startDistance 200 and distance 300 give 1.5. It acts only after a
            // press on a bound box.
            double distance = Math.max(6D, distance(mouseX - posX, mouseY - getDisplayY()));
            double newValue = startValue * distance / startDistance;

            this.onChange.accept(Math.max(minValue, Math.min(maxValue, newValue)));
        }
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final void clampToScreen(int maxWidth, int maxHeight) {
        clampToBounds(maxWidth, maxHeight);
    }

    public final int getRenderX() {
        return this.posX;
    }

    public final int getRenderY() {
        return getDisplayY();
    }

    public final void update() {
        markActivity();
    }

    public final void stopDragging() {
        release();
    }

    public final void setY(int posY) {
        this.posY = posY;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getMinY() {
        return getDisplayY();
    }

    public final void bind(DoubleSupplier valueSupplier, DoubleConsumer onChange, double minValue, double maxValue, String suffix) {
        configure(valueSupplier, onChange, minValue, maxValue, suffix);
    }
}
