package app.hud;

/** BackEaseAnimation under the name its callers use. */
public final class SlideAnimation extends BackEaseAnimation {
    public SlideAnimation(int duration, double amount, float sharpness, Direction direction) {
        super(duration, amount, sharpness, direction);
    }
}
