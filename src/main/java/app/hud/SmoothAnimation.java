package app.hud;

/** EaseOutAnimation under the name its callers use. */
public final class SmoothAnimation extends EaseOutAnimation {
    public SmoothAnimation(int duration, double amount) {
        super(duration, amount);
    }
}
