package app.hud;

/** Posted each frame while the death screen is shown. */
public final class DeathScreenEvent extends ClientEvent {
}
