package app.hud;

/**
 * A key or mouse button press as posted: getWidth() is the code (mouse buttons are 1330 + button),
 * getHeight() the GLFW action.
 */
public final class KeyEvent extends InputEvent {
    public KeyEvent(int key, int action) {
        super(key, action);
    }
}
