/*
 * Per-frame hand motion driven by a MotionTracker. update() steps a pose animator and a wave
 * simulator, then two damped springs for sway and bounce and an eased climb factor, and copies the
 * springs into body. reset() seeds the same state from a time value.
 */
package app.hud;

import hud.MathUtil;

public final class HandSway {
    public final PlayerPoseAnimator pose = new PlayerPoseAnimator();
    public float pendulumAngle;
    public float sway;
    public float bounce;
    /**
     * Spring velocities, which reset() leaves unchanged.
     */
    private float velocityX;
    private float velocityY;
    public final ShulkerWaveSimulator wave = new ShulkerWaveSimulator();
    /**
     * Eases towards 1 while sliding or climbing and towards 0 otherwise.
     */
    public float endValue;
    public void reset(float time) {
        this.pose.reset(time);
        this.wave.initialize(time);
        this.sway = MathUtil.sinF(time * 1.7F) * 0.08F;
        this.bounce = MathUtil.cosF(time * 1.3F) * 0.06F;
        this.endValue = 0.0F;
    }
    public void update(MotionTracker motion, float delta) {
        // Bounds each step of the explicit spring integration.
        delta = MathUtil.clamp(delta, 0.001F, 0.1F);
        this.pose.update(motion, delta);
        this.wave.update(motion, delta);
        // Example: lean 0 and lateralSpeed 2.5 give -0.1·0.5 = -0.05; a negative lateral speed
        // adds nothing.
        float targetX = -motion.lean * 0.35F + (motion.lateralSpeed > 0.0F ? -0.1F : 0.0F) * MathUtil.clamp01(Math.abs(motion.lateralSpeed) / 5.0F);
        // A yawRate of 10 gives 1.2, which is clamped to 0.6.
        float targetY = MathUtil.clamp(motion.yawRate * 0.12F, -0.6F, 0.6F);
        float stiffness = 38.0F;
        float damping = 6.0F;
        // Damped spring pulling the sway towards its target
        this.velocityX += ((targetX - this.sway) * stiffness - this.velocityX * damping) * delta;
        this.velocityY += ((targetY - this.bounce) * stiffness - this.velocityY * damping) * delta;
        // Landing impact pushes the sway velocity positive and squash pulls it negative.
        this.velocityX += motion.landingImpact * 6.0F * delta - motion.landingSquash * 9.0F * delta;
        this.sway += this.velocityX * delta;
        this.bounce += this.velocityY * delta;
        float climbTarget = !motion.sliding && !motion.climbing ? 0.0F : 1.0F;
        // Easing by exp keeps the rate steady across frame lengths: at delta 0.1 it closes about
        // 26% of the gap.
        this.endValue += (climbTarget - this.endValue) * (1.0F - (float)Math.exp(-delta * 3.0F));
        this.body.pitch = this.bounce;
        this.body.roll = this.sway;
    }
    public HandSway() {
    }

    /** Body tilt from the sway: pitch follows bounce, roll follows sway. */
    public final Body body = new Body();

    public static final class Body {
        public float pitch;
        public float roll;
    }

    public PlayerPoseAnimator getPose() { return this.pose; }



    /**
     * Same as update().
     */
    public void apply(MotionTracker motion, float delta) {
        update(motion, delta);
    }
}
