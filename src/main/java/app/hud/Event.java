package app.hud;

/** The general event type EventCallback names. */
public class Event extends FlagState {
}
