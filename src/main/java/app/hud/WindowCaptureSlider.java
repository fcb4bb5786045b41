/*
 * Adapts a Slider to a WindowCaptureWidget controller. refresh copies the capture box size into
 * the slider, and a click goes to the controller first, so only unclaimed presses inside the
 * header reach the Slider's own handling. Without a controller, clicks get plain Slider handling.
 */
package app.hud;

import net.minecraft.class_310;

public final class WindowCaptureSlider extends Slider {

    /**
     * Null until setController is called.
     */
    private WindowCaptureWidget controller;

    public WindowCaptureSlider(String name, int x, int y, int width, int height) {
        super(name, x, y, width, height);
    }

    public final void setController(WindowCaptureWidget widget) {
        this.controller = widget;
    }

    /** Takes the box size from the capture before each draw. */
    public final void refresh() {
        if (this.controller != null) {
            setWidth(this.controller.getBoxWidth());
            setHeight(this.controller.getBoxHeight());
        }
        // markActivity runs even without a controller.
        markActivity();
    }

    @Override
    public final void release() {
        if (this.controller != null) {
            this.controller.clearPressed();
        }
        super.release();
    }

    @Override
    public final void handleClick() {
        if (this.controller == null) {
            super.handleClick();
            return;
        }
        // An inactive capture collapses the slider to zero size and consumes the click.
        if (!this.controller.isActive()) {
            setWidth(0);
            setHeight(0);
            return;
        }
        // No click handling while class_310.method_1551().field_1755 is set.
        if (class_310.method_1551().field_1755 != null) {
            return;
        }
        // Only button 0 can hit the close button, and a hit ends handling.
        if (this.mouseButton == 0 && this.controller.pressCloseButton(this.mouseX, this.mouseY)) {
            return;
        }
        if (this.controller.handleMousePressed(this.mouseX, this.mouseY, this.mouseButton)) {
            return;
        }
        // Any remaining click outside the header is dropped.
        if (this.controller.isInsideHeader(this.mouseX, this.mouseY)) {
            super.handleClick();
        }
    }
}
