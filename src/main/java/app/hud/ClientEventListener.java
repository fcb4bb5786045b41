package app.hud;

/** Handles client events (the death screen). */
public interface ClientEventListener {
    default void onEvent(ClientEvent event) {}
}
