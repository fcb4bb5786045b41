/*
 * Drives ten chained segments whose heights and sideways offsets follow targets built from a
 * MotionTracker's movement flags and sway values, using damped springs. update must run each
 * frame. Its first call seeds state from the tracker unless initialize already marked it ready. It
 * then splits dt into sub-steps of at most 0.02 s, each passed to simulateStep. A step eases
 * intensity, advances a wrapping phase and walks the segments base to tip, feeding each segment's
 * leftover error into the next one's spring target; callers read the public phase, intensity,
 * heights and offsets.
 */
package app.hud;

import hud.MathUtil;

public final class ShulkerWaveSimulator {

    public static final int SEGMENT_COUNT = 10;

    /**
     * After every step heights stay within MIN_HEIGHT..MAX_HEIGHT and offsets within plus or minus
     * MAX_OFFSET.
     */
    private static final float MAX_HEIGHT = 2.3f;
    private static final float MIN_HEIGHT = 0.02f;
    private static final float MAX_OFFSET = 0.75f;
    /**
     * 40π is a multiple of 2π for both phase and phase * 0.5, so the sine terms do not jump at the
     * wrap while phase stays small.
     */
    private static final float PHASE_WRAP = (float) (Math.PI * 40.0);

    private boolean initialized;
    public float phase;
    public float intensity;
    public final float[] heights = new float[SEGMENT_COUNT];
    public final float[] offsets = new float[SEGMENT_COUNT];
    private final float[] heightVelocities = new float[SEGMENT_COUNT];
    private final float[] offsetVelocities = new float[SEGMENT_COUNT];

    public void update(MotionTracker tracker, float dt) {
        if (!this.initialized) {
            this.initialized = true;
            initFromState(tracker);
        }
        // Sub-step the simulation so each spring step lasts at most 0.02 s
        final float MAX_DT = 0.02f;
        // Example: dt 0.05 gives ceil(2.5) = 3 steps of about 0.0167 s each; dt 0 still runs one
        // zero-length step.
        int steps = Math.max(1, (int) Math.ceil(dt / MAX_DT));
        float subDt = dt / steps;
        for (int i = 0; i < steps; i++) {
            simulateStep(tracker, subDt);
        }
    }

    private void simulateStep(MotionTracker tracker, float dt) {
        float velocityIntensity = MathUtil.clamp01(
                (Math.max(0.0f, tracker.swayX) + Math.abs(tracker.swayY) * 0.35f) / 7.0f);
        // Exponential easing that does not depend on step length; with dt 0.02, 1 - e^-0.1 closes
        // about 9.5% of the gap per step.
        float intensityRate = 1.0f - (float) Math.exp(-dt * 5.0f);
        float targetIntensity = isActiveState(tracker) ? Math.max(velocityIntensity, 0.55f) : velocityIntensity;
        this.intensity += (targetIntensity - this.intensity) * intensityRate;

        float timeScale = tracker.gliding ? 0.45f : 1.0f;
        this.phase += dt * (1.6f + 9.0f * this.intensity) * timeScale;
        if (this.phase > PHASE_WRAP) {
            this.phase -= PHASE_WRAP;
        }

        float targetHeight = getBaseTarget(tracker);
        float targetOffset = MathUtil.clamp(tracker.yawRate * 0.13f - tracker.swayY * 0.045f, -MAX_OFFSET, MAX_OFFSET);
        float groundBoost = getEdgeBoost(tracker);

        // Ripple amplitude grows with intensity, landingSquash and gliding; it is later scaled by
        // t, so the tip swings most.
        float wave = 0.025f + 0.15f * this.intensity + 0.12f * tracker.landingSquash + (tracker.gliding ? 0.1f : 0.0f);
        float heightStrength = wave;

        // Wave travels toward the tip each frame (subtract from phase)
        float spatialFreqH = 5.5f;

        float damping = tracker.gliding ? 11.0f : 7.5f;
        float previousHeightError = 0.0f;
        float previousOffsetError = 0.0f;

        for (int index = 0; index < SEGMENT_COUNT; index++) {
            // t runs from 0.1 at the first segment to 1.0 at the tip, scaling every per-segment
            // term.
            float t = (index + 1) / (float) SEGMENT_COUNT;
            // Subtracting t * 5.5 from phase delays each later segment, so crests move toward the
            // tip as phase grows. groundBoost lifts the base most: at t 0.1 a segment gets 0.915
            // of it, the tip only 0.15.
            float segmentHeightTarget = targetHeight * (0.8f + 0.35f * t)
                    + groundBoost * (1.0f - 0.85f * t)
                    + heightStrength * t * MathUtil.sinF(this.phase - t * spatialFreqH);
            float segmentOffsetTarget = targetOffset * (0.35f + 0.9f * t)
                    + 0.02f * t * MathUtil.sinF(this.phase * 0.5f + index * 0.4f);

            // Part of the previous segment's miss (55% for height, 35% for offset) shifts this
            // segment's target, so lag spreads along the chain; the first segment sees zero.
            float springHeightTarget = segmentHeightTarget + previousHeightError * 0.55f;
            float springOffsetTarget = segmentOffsetTarget + previousOffsetError * 0.35f;

            // Stiffness drops from 60 * 0.945 = 56.7 at the first segment to 27 at the tip before
            // timeScale, making the tip looser.
            float localStiffness = 60.0f * (1.0f - 0.55f * t) * timeScale;

            // Velocity is updated first and the new velocity then moves the position, which keeps
            // the spring stable at these step sizes.
            heightVelocities[index] += ((springHeightTarget - heights[index]) * localStiffness - heightVelocities[index] * damping) * dt;
            offsetVelocities[index] += ((springOffsetTarget - offsets[index]) * localStiffness - offsetVelocities[index] * damping) * dt;

            heights[index] += heightVelocities[index] * dt;
            offsets[index] += offsetVelocities[index] * dt;

            // Clamping also zeroes any velocity that points further out of range, so a segment
            // does not keep pressing against the limit.
            if (heights[index] < MIN_HEIGHT) {
                heights[index] = MIN_HEIGHT;
                if (heightVelocities[index] < 0.0f) {
                    heightVelocities[index] = 0.0f;
                }
            } else if (heights[index] > MAX_HEIGHT) {
                heights[index] = MAX_HEIGHT;
                if (heightVelocities[index] > 0.0f) {
                    heightVelocities[index] = 0.0f;
                }
            }

            offsets[index] = MathUtil.clamp(offsets[index], -MAX_OFFSET, MAX_OFFSET);
            // Errors are taken after clamping, so a clamped segment passes its shortfall on to the
            // next.
            previousHeightError = heights[index] - segmentHeightTarget;
            previousOffsetError = offsets[index] - segmentOffsetTarget;
        }
    }

    /**
     * Sets every segment straight to its rest target without the wave term and zeroes velocities,
     * so the first frames do not spring up from zero-filled arrays.
     */
    private void initFromState(MotionTracker tracker) {
        float targetHeight = getBaseTarget(tracker);
        float targetOffset = MathUtil.clamp(tracker.yawRate * 0.13f - tracker.swayY * 0.045f, -MAX_OFFSET, MAX_OFFSET);
        float groundBoost = getEdgeBoost(tracker);

        float velocityIntensity = MathUtil.clamp01(
                (Math.max(0.0f, tracker.swayX) + Math.abs(tracker.swayY) * 0.35f) / 7.0f);
        this.intensity = velocityIntensity;

        for (int index = 0; index < SEGMENT_COUNT; index++) {
            float t = (index + 1) / (float) SEGMENT_COUNT;
            this.heights[index] = MathUtil.clamp(
                    targetHeight * (0.8f + 0.35f * t)
                            + groundBoost * (1.0f - 0.85f * t),
                    MIN_HEIGHT, MAX_HEIGHT);
            this.offsets[index] = targetOffset * (0.35f + 0.9f * t);
            this.heightVelocities[index] = 0.0f;
            this.offsetVelocities[index] = 0.0f;
        }
    }

    /**
     * Swimming takes priority, then flying or climbing; otherwise the base rises with intensity
     * from 0.1 towards 0.95.
     */
    private static float getBaseTarget(MotionTracker tracker) {
        if (tracker.swimming) {
            return 0.03f;
        }
        if (isActiveState(tracker)) {
            return 0.14f;
        }

        float velocityIntensity = MathUtil.clamp01(
                (Math.max(0.0f, tracker.swayX) + Math.abs(tracker.swayY) * 0.35f) / 7.0f);
        float base = 0.1f + 0.85f * (float) Math.pow(velocityIntensity, 1.3);
        if (tracker.gliding) {
            base = Math.max(base, 0.34f);
        }
        if (tracker.inWater) {
            base = Math.max(base, 0.26f);
        }

        if (!tracker.grounded && !tracker.gliding) {
            if (tracker.lateralSpeed < 0.0f) {
                // Airborne without gliding, negative lateralSpeed adds up to 2.1, reached at -26
                // or below; positive lateralSpeed subtracts up to 0.07, reached at 8 or above.
                // Example: lateralSpeed -13 adds 2.1 * 0.5^1.4 ≈ 0.80.
                base += 2.1f * (float) Math.pow(MathUtil.clamp01(-tracker.lateralSpeed / 26.0f), 1.4);
            } else {
                base -= 0.07f * MathUtil.clamp01(tracker.lateralSpeed / 8.0f);
            }
        }
        if (tracker.swayX < 0.0f) {
            base -= 0.07f * MathUtil.clamp01(-tracker.swayX / 4.0f);
        }
        return MathUtil.clamp(base, MIN_HEIGHT, MAX_HEIGHT);
    }

    private static float getEdgeBoost(MotionTracker tracker) {
        return tracker.onGround && !isActiveState(tracker) ? 0.4f : 0.0f;
    }

    private static boolean isActiveState(MotionTracker tracker) {
        return tracker.flying || tracker.climbing;
    }

    /**
     * Seeds a fixed resting shape from seed instead of from a tracker and marks the state
     * initialized, so the next update skips initFromState; different seeds give different phases
     * and ripple shapes.
     */
    public void initialize(float seed) {
        this.initialized = true;
        this.intensity = 0.18f;
        this.phase = seed * 2.2f;
        for (int index = 0; index < SEGMENT_COUNT; index++) {
            float t = (index + 1) / (float) SEGMENT_COUNT;
            this.heights[index] = 0.17f + 0.1f * t + 0.05f * t * MathUtil.sinF(seed * 1.3f - t * 2.4f);
            this.offsets[index] = 0.05f * t * MathUtil.sinF(seed * 0.9f - t * 1.5f);
            this.heightVelocities[index] = 0.0f;
            this.offsetVelocities[index] = 0.0f;
        }
    }

}
