package app.hud;

/** A client state event handled through onEvent(ClientEvent). */
public class ClientEvent extends FlagState {
}
