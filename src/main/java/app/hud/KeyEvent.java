package app.hud;

/**
 * A key or mouse button press as posted: getKey() is the code (mouse buttons are 1330 + button),
 * getAction() the GLFW action.
 */
public final class KeyEvent extends InputEvent {
    public KeyEvent(int key, int action) {
        super(key, action);
    }
}
