package app.hud;

/**
 * Player input. Key events carry the key code and the GLFW action; the movement
 * event carries forward, sideways (max), jump (fixed) and sneak (sprinting).
 */
public class InputEvent extends FlagState {
    private int key;
    private int action;
    private float forward;
    private float max;
    private boolean fixed;
    private boolean sprinting;

    protected InputEvent(int key, int action) {
        this.key = key;
        this.action = action;
    }

    protected InputEvent(float forward, float max, boolean fixed, boolean sprinting) {
        this.forward = forward;
        this.max = max;
        this.fixed = fixed;
        this.sprinting = sprinting;
    }

    public final int getKey() {
        return this.key;
    }

    public final int getAction() {
        return this.action;
    }

    public final float getForward() {
        return this.forward;
    }

    public final float getMax() {
        return this.max;
    }

    public final boolean isFixed() {
        return this.fixed;
    }

    public final boolean isSprinting() {
        return this.sprinting;
    }

    public final void setSneak(boolean sneak) {
        this.sprinting = sneak;
    }
}
