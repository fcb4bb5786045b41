package app.hud;

/** Handles key presses. */
public interface KeyEventListener {
    default void onKeyEvent(KeyEvent event) {}
}
