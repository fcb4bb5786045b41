package app.hud;

/** BackEaseAnimation under the name its callers use. */
public final class TimedAnimation extends BackEaseAnimation {
    public TimedAnimation(int duration, double amount, float sharpness, Direction direction) {
        super(duration, amount, sharpness, direction);
    }
}
