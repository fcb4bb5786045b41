package app.hud;

/** Handles key presses. */
public interface KeyInputListener {
    default void onKeyInput(KeyEvent event) {}
}
