package app.hud;

/** Posted once per client tick. */
public final class TickEvent extends FlagState {
}
