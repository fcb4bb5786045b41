/*
 * Turns successive position, yaw and state samples, given to update with the elapsed time, into
 * smoothed motion values. Each rate is a position delta divided by the clamped time step, blended
 * toward its old value by an exponential factor, so the public fields lag instead of jumping.
 * airTime, groundTime and the landing values grow or decay by the same step. isFallingFast and
 * isAirborne read the fields left by the last update.
 */
package app.hud;

import hud.MathUtil;

public final class MotionTracker {
    private static final float SMOOTHING_RATE = 12.0F;

    public float speed;
    public float lateralSpeed;
    public float swayX;
    public float swayY;
    public float yawRate;
    public float lean;

    public boolean grounded;
    public boolean onGround;
    public boolean swimming;
    public boolean climbing;
    public boolean flying;
    public boolean gliding;
    public boolean sneaking;
    public boolean inWater;
    public boolean sliding;
    public float groundTime;

    public float walkPhase;
    public float landingImpact;
    public float landingSquash;
    private float airTime;

    private double lastX;
    private double lastY;
    private double lastZ;
    private float lastYaw;
    private boolean initialized;
    private boolean wasGrounded;

    public final void update(
            double posX,
            double posY,
            double posZ,
            float playerYaw,
            boolean isGrounded,
            boolean isOnGround,
            boolean isSwimming,
            boolean isSliding,
            boolean isClimbing,
            boolean isFlying,
            boolean isGliding,
            boolean isSneaking,
            boolean isInWater,
            float deltaTime
    ) {
        // A non-positive dt becomes 0.001, and the cap of 0.25 keeps one long stall from
        // flattening the rates or jumping the timers.
        float dt = deltaTime <= 0.0F ? 0.001F : deltaTime;
        float safeDt = Math.min(dt, 0.25F);

        // The first call sets the last values to the current sample so that its deltas are zero.
        if (!initialized) {
            initialized = true;
            lastX = posX;
            lastY = posY;
            lastZ = posZ;
            lastYaw = playerYaw;
            wasGrounded = isGrounded;
        }

        double deltaX = posX - lastX;
        double deltaY = posY - lastY;
        double deltaZ = posZ - lastZ;
        lastX = posX;
        lastY = posY;
        lastZ = posZ;

        // Скачок больше 8 блоков за раз считается телепортом.
        boolean teleported = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > 64.0;

        // On a teleport the samples are zero, so the smoothed values decay instead of spiking.
        float horizontalSpeed = teleported ? 0.0F : (float) (Math.sqrt(deltaX * deltaX + deltaZ * deltaZ) / safeDt);
        float verticalSpeed = teleported ? 0.0F : (float) (deltaY / safeDt);
        // blend = 1 - e^(-12·dt); for dt 0.05 this is about 0.451 of the gap closed per call.
        float blend = 1.0F - (float) Math.exp(-safeDt * SMOOTHING_RATE);

        speed += (horizontalSpeed - speed) * blend;
        // Despite its name, lateralSpeed is blended toward the vertical speed sample.
        lateralSpeed += (verticalSpeed - lateralSpeed) * blend;

        float sinYaw = MathUtil.sinF(playerYaw);
        float cosYaw = MathUtil.cosF(playerYaw);
        // The X/Z delta is rotated by playerYaw; swayX follows localX and swayY follows localZ.
        float localX = teleported ? 0.0F : (float) ((-deltaX * sinYaw + deltaZ * cosYaw) / safeDt);
        float localZ = teleported ? 0.0F : (float) ((-deltaX * cosYaw - deltaZ * sinYaw) / safeDt);
        swayX += (localX - swayX) * blend;
        swayY += (localZ - swayY) * blend;

        float deltaYaw = playerYaw - lastYaw;
        // Wraps the yaw change into [-π, π]: 3.0 minus -3.0 gives 6.0, which becomes about -0.283.
        while (deltaYaw > (float) Math.PI) {
            deltaYaw -= 2.0F * (float) Math.PI;
        }
        while (deltaYaw < -(float) Math.PI) {
            deltaYaw += 2.0F * (float) Math.PI;
        }
        lastYaw = playerYaw;
        // The yaw rate sample is clamped to ±12 per unit of time.
        float yawRateSample = MathUtil.clamp(deltaYaw / safeDt, -12.0F, 12.0F);
        yawRate += (yawRateSample - yawRate) * blend;

        grounded = isGrounded;
        onGround = isOnGround;
        swimming = isSwimming;
        climbing = isClimbing;
        flying = isFlying;
        gliding = isGliding;
        sneaking = isSneaking;
        inWater = isInWater;

        // airTime grows only while the player is not grounded, climbing or gliding.
        if (isGrounded || isClimbing || isGliding) {
            airTime = 0.0F;
        } else {
            airTime += safeDt;
        }
        // Example: after 0.7 s airborne with |lateralSpeed| 1.5 and not climbing or gliding,
        // sliding turns true.
        sliding = isSliding || (airTime > 0.6F && Math.abs(lateralSpeed) < 2.0F && !isClimbing && !isGliding);

        // groundTime counts time without motion: it resets whenever the horizontal sample exceeds
        // 0.15 or the vertical one exceeds 0.5 in size.
        groundTime = horizontalSpeed > 0.15F || Math.abs(verticalSpeed) > 0.5F ? 0.0F : groundTime + safeDt;

        // The lean target reaches 1 at a speed of 5.6.
        float leanTarget = MathUtil.clamp01(speed / 5.6F);
        lean += (leanTarget - lean) * blend;

        // walkPhase is wrapped at 1000 to keep float precision.
        walkPhase += speed * safeDt * 4.2F;
        if (walkPhase > 1000.0F) {
            walkPhase -= 1000.0F;
        }

        // landingImpact is set when the player leaves the ground moving upward faster than 2.
        if (wasGrounded && !isGrounded && verticalSpeed > 2.0F) {
            landingImpact = 1.0F;
        }
        if (!wasGrounded && isGrounded) {
            // Example: a lateralSpeed of -6 on touchdown gives 0.5 + 0.25 = 0.75, and max keeps
            // any larger squash still decaying.
            landingSquash = Math.max(landingSquash, MathUtil.clamp01(-lateralSpeed / 12.0F + 0.25F));
        }
        wasGrounded = isGrounded;

        // landingImpact falls from 1 to 0 in about 0.385 s, and landingSquash loses 1 in about
        // 0.556 s.
        landingImpact = Math.max(0.0F, landingImpact - safeDt * 2.6F);
        landingSquash = Math.max(0.0F, landingSquash - safeDt * 1.8F);
    }

    public final boolean isFallingFast() {
        return !grounded && !sliding && !climbing && !gliding && lateralSpeed < -6.0F;
    }

    public final boolean isAirborne() {
        return !grounded && !gliding && !inWater;
    }
}
