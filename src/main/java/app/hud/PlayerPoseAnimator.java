/*
 * Computes body and arm pose values from a MotionTracker each frame. update picks targets from the
 * first matching movement state and adds an occasional bounce and a walk cycle. It then moves
 * bodyBob and bodyDrop with damped springs and the five arm values with exponential smoothing.
 * reset seeds the body values from a walk value and zeroes both spring velocities; the public
 * fields hold the result.
 */
package app.hud;

import hud.MathUtil;

public final class PlayerPoseAnimator {
    public float bodyBob;
    private float walkPhase;
    private float bobVelocity;
    public float bodyDrop;
    private float dropVelocity;
    public float armRoll;
    public float armSwing;
    public float armSway;
    public float armLift;
    public float armCurl;
    private float bounceThreshold = 7.0F;
    private float bounceTimer;
    private float bounceStrength;

    public void reset(float walk) {
        this.bodyBob = 0.72F + MathUtil.sinF(walk * 1.1F) * 0.06F;
        this.bodyDrop = 0.18F + MathUtil.sinF(walk * 1.1F + 0.8F) * 0.1F;
        this.armRoll = 0.0F;
        this.armSwing = 0.05F;
        this.armSway = 0.0F;
        this.armLift = 0.1F;
        this.armCurl = 0.0F;
        this.bobVelocity = 0.0F;
        this.dropVelocity = 0.0F;
    }

    public void update(MotionTracker t, float dt) {
        float targetBob;
        float targetDrop;
        float targetRoll = 0.0F;
        float targetSwing = 0.0F;
        float targetSway = 0.0F;
        float targetLift = 0.0F;
        float targetCurl = 0.0F;
        boolean cycle = false;
        float cycleSpeed = 0.0F;
        float cycleAmp = 0.0F;
        // The states are tested in priority order: sneaking, gliding, sliding, fast fall, then the
        // rest. Because gliding was caught earlier, the final else covers flying.
        if (t.sneaking) {
            targetBob = 0.0F;
            targetDrop = -0.2F;
        } else if (t.gliding) {
            targetBob = 1.0F;
            targetDrop = 0.12F;
            // Roll opposes the turn rate: yawRate 1 gives -0.35, and the result is clamped to
            // ±0.7.
            targetRoll = MathUtil.clamp(-t.yawRate * 0.35F, -0.7F, 0.7F);
            targetSway = MathUtil.clamp01(t.speed / 25.0F);
            targetLift = 0.35F;
            targetCurl = 1.0F;
        } else if (t.sliding) {
            targetBob = 0.9F;
            cycle = true;
            // Above speed 4 the slide cycle runs faster and deeper (1.9 and 0.55 instead of 1.25
            // and 0.35).
            cycleSpeed = t.speed > 4.0F ? 1.9F : 1.25F;
            cycleAmp = t.speed > 4.0F ? 0.55F : 0.35F;
            targetDrop = 0.15F;
            targetRoll = MathUtil.clamp(-t.yawRate * 0.25F, -0.5F, 0.5F);
            targetSwing = MathUtil.clamp01(t.speed / 14.0F) * 0.4F;
            targetCurl = 0.7F + MathUtil.clamp01(t.speed / 10.0F) * 0.3F;
        } else if (t.isFallingFast()) {
            targetBob = 1.0F;
            targetDrop = 0.28F;
            targetSway = MathUtil.clamp01(-t.lateralSpeed / 20.0F);
            targetLift = 0.25F;
            targetCurl = 0.75F;
            cycle = true;
            cycleSpeed = 0.8F;
            cycleAmp = 0.12F;
        } else if (!t.flying && !t.gliding) {
            if (t.onGround) {
                targetBob = 0.04F;
                targetDrop = -0.32F;
                targetSwing = 0.3F;
            } else if (!t.swimming && !(t.speed > 6.5F)) {
                if (t.lean > 0.05F) {
                    targetBob = 0.16F + t.lean * 0.1F;
                    targetDrop = -0.05F + MathUtil.sinF(t.walkPhase) * 0.07F * t.lean;
                    targetSwing = 0.25F * t.lean;
                } else {
                    float breath = MathUtil.sinF(t.groundTime * 1.35F) * 0.5F + 0.5F;
                    targetBob = 0.12F + breath * 0.05F;
                    targetDrop = -0.08F + breath * 0.05F;
                    if (t.isAirborne()) {
                        targetBob += 0.15F;
                    }
                }
            } else {
                targetBob = 0.14F;
                targetDrop = -0.15F + MathUtil.sinF(t.walkPhase) * 0.05F;
                targetSwing = 0.75F;
                targetSway = 0.35F;
            }
        } else {
            targetBob = 0.05F;
            targetDrop = -0.25F;
            targetSwing = 0.6F;
        }

        // Occasional bounce: fires once groundTime passes a pseudo-random threshold.
        if (t.groundTime > this.bounceThreshold && this.bounceTimer <= 0.0F) {
            this.bounceTimer = 2.4F;
            // The next bounce is scheduled 6 plus 8 times a hash of the current groundTime beyond
            // it, so the spacing varies between bounces.
            this.bounceThreshold = t.groundTime + 6.0F + MathUtil.hashToUnitFloat((int)(t.groundTime * 97.0F)) * 8.0F;
        }
        // When groundTime drops back near zero, the threshold is reseeded from the current walk
        // phase.
        if (t.groundTime < 0.05F) this.bounceThreshold = 6.0F + MathUtil.hashToUnitFloat((int)(this.walkPhase * 31.0F)) * 6.0F;
        if (this.bounceTimer > 0.0F) {
            this.bounceTimer -= dt;
            // Strength follows sin(bt·π) over 2.4 units of dt; with 1.2 left, bt is 0.5 and
            // strength peaks at 1.
            float bt = MathUtil.clamp01(1.0F - this.bounceTimer / 2.4F);
            this.bounceStrength = MathUtil.sinF(bt * 3.1415927F);
        } else this.bounceStrength = 0.0F;

        // During a bounce, bob is raised to at least 0.55 times the strength, and drop is offset
        // by 0.25 times it.
        targetBob = Math.max(targetBob, this.bounceStrength * 0.55F);
        targetDrop += this.bounceStrength * 0.25F;
        if (cycle) {
            // Cycling adds cycleSpeed full turns per unit of dt. When not cycling, the phase eases
            // to the nearest multiple of 2π so the next cycle starts from rest.
            this.walkPhase += dt * cycleSpeed * 6.2831855F;
            targetDrop += MathUtil.sinF(this.walkPhase) * cycleAmp;
        } else this.walkPhase = MathUtil.lerp(MathUtil.clamp01(dt * 4.0F), this.walkPhase, Math.round(this.walkPhase / 6.2831855F) * 6.2831855F);

        // Damped springs towards the target bob and drop.
        this.bobVelocity += ((targetBob - this.bodyBob) * 24.0F - this.bobVelocity * 7.5F) * dt;
        // Landing impact and squash kick the spring velocity before it is integrated; the clamp
        // then keeps bob within 0 to 1.15.
        this.bobVelocity += t.landingImpact * 5.0F * dt + t.landingSquash * 3.0F * dt;
        this.bodyBob += this.bobVelocity * dt;
        this.bodyBob = MathUtil.clamp(this.bodyBob, 0.0F, 1.15F);

        this.dropVelocity += ((targetDrop - this.bodyDrop) * 60.0F - this.dropVelocity * 9.0F) * dt;
        // Squash pushes the drop down while impact pushes it up, and the result is clamped to -1
        // to 1.1.
        this.dropVelocity += t.landingImpact * 14.0F * dt - t.landingSquash * 18.0F * dt;
        this.bodyDrop += this.dropVelocity * dt;
        this.bodyDrop = MathUtil.clamp(this.bodyDrop, -1.0F, 1.1F);

        // The fraction of the gap closed depends on dt rather than on frame count; dt 0.05 gives 1
        // - e^-0.25 ≈ 0.22.
        float poseResponse = 1.0F - (float)Math.exp(-dt * 5.0F);
        this.armRoll += (targetRoll - this.armRoll) * poseResponse;
        this.armSwing += (targetSwing - this.armSwing) * poseResponse;
        this.armSway += (targetSway - this.armSway) * poseResponse;
        this.armLift += (targetLift - this.armLift) * poseResponse;
        this.armCurl += (targetCurl - this.armCurl) * poseResponse;
    }
}
