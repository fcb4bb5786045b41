package app.hud;

/** EaseOutAnimation under the name its callers use. */
public final class DirectionalAnimation extends EaseOutAnimation {
    public DirectionalAnimation(int duration, double amount, Direction direction) {
        super(duration, amount, direction);
    }
}
