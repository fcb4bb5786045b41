package app.hud;

/** {@link KeyInput} under a second name; mouse buttons are 1330 + button. */
public class KeyPressEvent extends KeyInput {
    public KeyPressEvent(int key, int action) {
        super(key, action);
    }
}
