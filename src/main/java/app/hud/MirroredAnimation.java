package app.hud;

/** BackEaseAnimation under the name its callers use. */
public final class MirroredAnimation extends BackEaseAnimation {
    public MirroredAnimation(int duration, double amount, float sharpness, Direction direction) {
        super(duration, amount, sharpness, direction);
    }
}
