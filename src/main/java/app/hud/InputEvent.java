package app.hud;

/**
 * Player input. Key events carry the key code as width and the GLFW action as height; the movement
 * event carries forward, sideways (max), jump (fixed) and sneak (sprinting).
 */
public class InputEvent extends FlagState {
    private int width;
    private int height;
    private float forward;
    private float max;
    private boolean fixed;
    private boolean sprinting;

    protected InputEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected InputEvent(float forward, float max, boolean fixed, boolean sprinting) {
        this.forward = forward;
        this.max = max;
        this.fixed = fixed;
        this.sprinting = sprinting;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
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
