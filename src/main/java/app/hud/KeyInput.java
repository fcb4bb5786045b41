package app.hud;

/** A key or mouse button press: getWidth() is the code, getHeight() the GLFW action. */
public class KeyInput extends InputEvent {
    public KeyInput(int key, int action) {
        super(key, action);
    }
}
