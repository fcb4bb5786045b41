package app.hud;

/** Posted with each movement input update; a listener may force sneaking with setSneak. */
public final class MovementInputEvent extends InputEvent {
    public MovementInputEvent(float forward, float sideways, boolean jump, boolean sneak) {
        super(forward, sideways, jump, sneak);
    }
}
