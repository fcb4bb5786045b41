package app.hud;

/** {@link FlagState} under the name PacketWrapper extends. */
public class BaseEvent extends FlagState {
}
