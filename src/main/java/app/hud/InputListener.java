package app.hud;

/** Handles player input events. */
public interface InputListener {
    default void onKey(InputEvent event) {}

    default void onKeyEvent(InputEvent event) {}
}
