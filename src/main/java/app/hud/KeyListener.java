package app.hud;

/** Gives its implementers the game client (ClientAccess); the key handlers they write. */
public interface KeyListener extends ClientAccess {
    default void onKey(KeyEvent event) {}

    default void onKeyInput(KeyEvent event) {}
}
