/*
 * Draggable HUD element for the media bar that forwards drag positions and left clicks to
 * HudOverlay rather than moving itself.
 */
package app.hud;

public final class MediaPlayer extends Draggable {
    private double dragOffsetX;
    private double dragOffsetY;

    public MediaPlayer() {
        super("MediaPlayer", 10, 52, 150, 18);
    }

    @Override
    public final void onDrag(double mouseX, double mouseY) {
        if (!isPressed()) return;
        // The press offset keeps the grabbed point fixed relative to the bar's bottom-right
        // corner; e.g. pressing 4 px left of that corner makes later drags pass mouseX + 4.
        HudOverlay.updateMediaBar(mouseX - dragOffsetX, mouseY - dragOffsetY, posX, getDisplayY());
    }

    @Override
    public final void press(double mouseX, double mouseY) {
        super.press(mouseX, mouseY);
        // Offsets are only recorded when the base press accepted the click.
        if (!isPressed()) return;
        dragOffsetX = mouseX - (posX + getScaledWidth());
        dragOffsetY = mouseY - (getDisplayY() + getScaledHeight());
    }

    @Override
    public final void handleClick() {
        // A left click (button 0) consumed by the media bar skips the base click handling.
        if (mouseButton == 0 && HudOverlay.handleMediaClick(mouseX, mouseY)) {
            return;
        }
        super.handleClick();
    }
}
