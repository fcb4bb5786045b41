package app.hud;

import hud.MathUtil;

public final class AuraState {
    public MotionTracker timer = new MotionTracker();
    public HandSway tween = new HandSway();
    public float amplitude = 1.0f;
    public float progress;
    public float size;
    public float seconds;
    public float quality;
    public float glow;
    public int tintColor;
    public int seed;
    public boolean reversed;
    public boolean looping;
    public boolean visible;

    /**
     * Size, glow, quality and amplitude all start at 1.
     */
    public AuraState() {
        this.glow = 1.0f;
        this.quality = 1.0f;
        this.size = 1.0f;
    }

    public final int apply(int color) {
        // tintColor 0 returns the color unchanged. Any other tint goes to
        // MathUtil.blendPerceptual with the amplitude.
        return this.tintColor == 0 ? color : MathUtil.blendPerceptual(color, this.tintColor, this.amplitude);
    }

    /** The wearer's motion springs; the same object as tween. */
    public final HandSway wearer = tween;

    public float size() { return size; }
    public int seed() { return seed; }
    public float seconds() { return seconds; }
    public float glow() { return glow; }
    public float progress() { return progress; }
    public boolean looping() { return looping; }
    public float getSize() { return size; }
    public int getSeed() { return seed; }
    public float getSeconds() { return seconds; }
    public float getGlow() { return glow; }
    public HandSway getTween() { return tween; }

    public final int applyIf(int color, boolean condition) {
        return condition ? this.apply(color) : color;
    }
}
