package app.hud;

/**
 * The key event as posted (keyboard keys and mouse buttons alike); being the last of the chain, it
 * reaches handlers written for InputEvent, KeyInput, KeyPressEvent and KeyEvent.
 */
public final class KeyEvent extends KeyPressEvent {
    public KeyEvent(int key, int action) {
        super(key, action);
    }
}
