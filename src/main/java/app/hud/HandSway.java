package app.hud;

public final class HandSway {
    public final PlayerPoseAnimator pendulum = new PlayerPoseAnimator();
    public float pendulumAngle;
    public float swayX;
    public float swayY;
    private float velocityX;
    private float velocityY;
    public final ShulkerWaveSimulator arm = new ShulkerWaveSimulator();
    public float climbBlend;
    public void reset(float time) {
        this.pendulum.reset(time);
        this.arm.initialize(time);
        this.swayX = MathUtil.sinF(time * 1.7F) * 0.08F;
        this.swayY = MathUtil.cosF(time * 1.3F) * 0.06F;
        this.climbBlend = 0.0F;
    }
    public void update(MotionTracker motion, float delta) {
        // Bounds the spring step, so a long frame cannot overshoot badly.
        delta = MathUtil.clamp(delta, 0.001F, 0.1F);
        this.pendulum.update(motion, delta);
        this.arm.update(motion, delta);
        // The lateral offset applies only for positive speed and reaches -0.1 at speed 5.
        float targetX = -motion.lean * 0.35F + (motion.lateralSpeed > 0.0F ? -0.1F : 0.0F) * MathUtil.clamp01(Math.abs(motion.lateralSpeed) / 5.0F);
        float targetY = MathUtil.clamp(motion.yawRate * 0.12F, -0.6F, 0.6F);
        float stiffness = 38.0F;
        float damping = 6.0F;
        // Damped spring pulling the sway towards its target
        this.velocityX += ((targetX - this.swayX) * stiffness - this.velocityX * damping) * delta;
        this.velocityY += ((targetY - this.swayY) * stiffness - this.velocityY * damping) * delta;
        // Landing impact pushes the sway one way, and squash pulls it the other.
        this.velocityX += motion.landingImpact * 6.0F * delta - motion.landingSquash * 9.0F * delta;
        this.swayX += this.velocityX * delta;
        this.swayY += this.velocityY * delta;
        float climbTarget = !motion.sliding && !motion.climbing ? 0.0F : 1.0F;
        // Frame-rate independent smoothing: at delta 0.1 the blend moves about 26% of the way to
        // its target.
        this.climbBlend += (climbTarget - this.climbBlend) * (1.0F - (float)Math.exp(-delta * 3.0F));
    }
    public HandSway() {
    }
}
