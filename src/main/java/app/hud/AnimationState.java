package app.hud;

public final class AnimationState {
    public MotionTracker timer = new MotionTracker();
    public HandSway tween = new HandSway();
    public float amplitude = 1.0f;
    public float progress;
    public float alpha;
    public float speed;
    public float scaleX;
    public float scaleY;
    public int easingMode;
    public int delay;
    public boolean reversed;
    public boolean looping;
    public boolean visible;

    /**
     * Scales, alpha and amplitude all start at 1.
     */
    public AnimationState() {
        this.scaleY = 1.0f;
        this.scaleX = 1.0f;
        this.alpha = 1.0f;
    }

    public final int apply(int color) {
        // easingMode 0 returns the color unchanged. Any other mode goes to
        // ColorMath.blendPerceptual with the amplitude.
        return this.easingMode == 0 ? color : ColorMath.blendPerceptual(color, this.easingMode, this.amplitude);
    }

    public final int applyIf(int color, boolean condition) {
        return condition ? this.apply(color) : color;
    }
}
