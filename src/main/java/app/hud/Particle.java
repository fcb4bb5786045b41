/*
 * Simulates one particle step by step: tick applies gravity, an optional sinusoidal wobble, air
 * drag and a speed cap, then moves axis by axis against a Solids callback, bouncing, applying
 * ground friction and spinning the orientation quaternion. moveTo sets the position directly
 * instead, while still aging and spinning. Both first copy position and orientation into the prev
 * fields, so a renderer can blend the two states with the same partial tick that getScale takes.
 * Tuning fields such as size, maxAge, gravity and bounce start at zero and must be set by the
 * caller; with maxAge 0 the particle is never alive.
 */
package app.hud;

import org.joml.Quaternionf;

public final class Particle {
    public static final double WALL_FRICTION = 0.78;
    public static final float ENTRY_DURATION = 4.0f;
    public static final float FADE_TICKS = 8.0f;
    public static final float ROLL_DAMPING = 0.82f;
    public static final float SPIN_DAMPING = 0.65f;
    public static final float ROLL_FACTOR = 0.20f;
    public static final float PHASE_STEP = 0.09f;
    public static final int AXIS_X = 1;
    public static final int AXIS_Y = 2;
    public static final float HALF_SIZE_FACTOR = 0.72f;
    public static final double MIN_BOUNCE_SPEED = 0.035;
    public static final double DRAG = 0.82;
    public static final double MAX_SPEED = 0.85;
    public static final int MAX_BOUNCES = 4;
    public static final int MIN_WALL_TICKS = 3;

    public final int id;
    public final Source source;
    public double x;
    public double y;
    public double z;
    public double velX;
    public double velY;
    public double velZ;
    public final Quaternionf orientation = new Quaternionf();
    public final Quaternionf previousOrientation = new Quaternionf();
    public float rollAmount;
    public float spinX;
    public float spinY;
    public float spinZ;
    public float wobbleStrength;
    public float phase;
    /**
     * Bit flags choosing which local axes alignToAxis may stand upright: AXIS_X is 1, AXIS_Y is 2,
     * and 4 selects Z.
     */
    public int rotationMask;
    public float spawnScale;
    public float bounce;
    public float gravity;
    public float airDrag = 1.0F;
    public float size;
    public int maxAge;
    public int age;
    public boolean grounded;
    public double prevX;
    public double prevY;
    public double prevZ;
    /**
     * Scratch box filled by Solids.intersects and reused on every probe; the resolve methods read
     * indices 0 to 2 as the low x, y, z faces and 3 to 5 as the high ones.
     */
    private final double[] collisionBox = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private final Quaternionf tempRotation = new Quaternionf();
    public int wallTicks;

    public Particle(Source source, int id, double x, double y, double z) {
        this.source = source;
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
    }

    public enum Source {
        HIT,
        MOVE,
        AMBIENT,
        JUMP;
    }

    public float getScale(float t) {
        float a = this.age + t;
        if (a <= 0.0f) {
            return 0.0f;
        }
        float grow = 1.0f;
        if (a < ENTRY_DURATION) {
            float f = a / ENTRY_DURATION - 1.0f;
            // Ease-out-back growth that overshoots before settling: with ENTRY_DURATION 4, a of 1
            // gives about 0.82 and a of 2 gives about 1.09.
            grow = Math.max(0.0f, 1.0f + 2.70158f * f * f * f + 1.70158f * f * f);
        }
        float k = (this.maxAge - a) / FADE_TICKS;
        // Smoothstep fade over the last FADE_TICKS: with maxAge 40 and a of 36, k is 0.5 and the
        // factor is 0.5.
        float a2 = k >= 1.0f ? 1.0f : (k <= 0.0f ? 0.0f : k * k * (3.0f - 2.0f * k));
        return grow * a2;
    }

    public boolean isAlive() {
        return this.age < this.maxAge;
    }

    public void tick(Solids solids) {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        this.previousOrientation.set(this.orientation);

        this.age++;
        this.velY -= this.gravity;
        if (this.wobbleStrength != 0.0f) {
            float a = this.phase + this.age * 0.09f;
            this.velX += Math.cos(a) * this.wobbleStrength;
            this.velZ += Math.sin(a * 0.8f) * this.wobbleStrength;
        }

        this.velX *= this.airDrag;
        this.velY *= this.airDrag;
        this.velZ *= this.airDrag;

        double speed2 = this.velX * this.velX + this.velY * this.velY + this.velZ * this.velZ;
        // The cap rescales the whole vector, keeping its direction: velocity (0.9, 0, 1.2) has
        // speed 1.5 and becomes (0.51, 0, 0.68).
        if (speed2 > MAX_SPEED * MAX_SPEED) {
            double scale = MAX_SPEED / Math.sqrt(speed2);
            this.velX *= scale;
            this.velY *= scale;
            this.velZ *= scale;
        }

        // Collision runs only when the centre starts outside solids; a particle already inside one
        // moves freely and is marked airborne until it leaves. Y is resolved first so the X and Z
        // probes use the settled height.
        if (solids != null && !solids.intersects(this.x, this.y, this.z, this.collisionBox)) {
            this.resolveY(solids);
            this.resolveX(solids);
            this.resolveZ(solids);
        } else {
            this.x += this.velX;
            this.y += this.velY;
            this.z += this.velZ;
            this.grounded = false;
        }

        if (this.grounded) {
            this.wallTicks++;
            this.velX *= WALL_FRICTION;
            this.velZ *= WALL_FRICTION;
            this.spinX *= ROLL_DAMPING;
            this.spinY *= ROLL_DAMPING;
            this.spinZ *= ROLL_DAMPING;
        } else {
            this.wallTicks = 0;
        }

        // JOML integrate treats the spin values as angular velocity over one step; normalizing
        // afterwards keeps repeated steps from drifting off unit length.
        this.orientation.integrate(1.0f, this.spinX, this.spinY, this.spinZ);
        if (this.grounded && this.wallTicks >= MIN_WALL_TICKS && this.rotationMask != 0) {
            this.alignToAxis();
        }

        this.orientation.normalize();
    }

    public void moveTo(double newX, double newY, double newZ) {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        this.previousOrientation.set(this.orientation);

        this.x = newX;
        this.y = newY;
        this.z = newZ;

        this.age++;

        this.orientation.integrate(1.0f, this.spinX, this.spinY, this.spinZ);
        this.orientation.normalize();
    }

    private void resolveX(Solids solids) {
        if (this.velX == 0.0) {
            return;
        }
        double newX = this.x + this.velX;
        // The probe looks ahead by the half size in the direction of travel, so the particle stops
        // when its edge, not its centre, would reach a solid.
        double probeX = newX + (this.velX > 0.0 ? this.size * HALF_SIZE_FACTOR : -this.size * HALF_SIZE_FACTOR);
        if (!solids.intersects(probeX, this.y, this.z, this.collisionBox)) {
            this.x = newX;
            return;
        }

        // Max and min keep the particle from being pushed backward: it may advance up to the face
        // but never retreats, and then its velocity is reflected and scaled by bounce.
        if (this.velX > 0.0) {
            this.x = Math.max(this.x, this.collisionBox[0] - this.getHalfSize());
        } else {
            this.x = Math.min(this.x, this.collisionBox[3] + this.getHalfSize());
        }
        this.velX = -this.velX * this.bounce;

        this.dampSpin();
    }

    private void resolveY(Solids solids) {
        if (this.velY == 0.0) {
            return;
        }
        double newY = this.y + this.velY;
        double probe = newY + (this.velY > 0.0 ? this.size * HALF_SIZE_FACTOR : -this.size * HALF_SIZE_FACTOR);
        if (!solids.intersects(this.x, probe, this.z, this.collisionBox)) {
            this.y = newY;
            // Only a free downward move clears grounded; a resting particle with zero vertical
            // velocity returns early above and stays grounded.
            if (this.velY < 0.0) {
                this.grounded = false;
            }
            return;
        }

        if (this.velY < 0.0) {
            this.y = Math.min(this.y, this.collisionBox[4] + this.size * HALF_SIZE_FACTOR);
            this.grounded = true;
        } else {
            this.y = Math.max(this.y, this.collisionBox[1] - this.size * HALF_SIZE_FACTOR);
        }
        this.velY = -this.velY * this.bounce;
        // Small rebounds are cut to zero so the particle settles: velY -0.1 with bounce 0.3 gives
        // 0.03, below 0.035, so it stops.
        if (Math.abs(this.velY) < MIN_BOUNCE_SPEED) {
            this.velY = 0.0;
        }

        this.dampSpin();
    }

    private void resolveZ(Solids solids) {
        if (this.velZ == 0.0) {
            return;
        }
        double newZ = this.z + this.velZ;
        double probeZ = newZ + (this.velZ > 0.0 ? this.getHalfSize() : -this.getHalfSize());
        if (!solids.intersects(this.x, this.y, probeZ, this.collisionBox)) {
            this.z = newZ;
            return;
        }

        if (this.velZ > 0.0) {
            this.z = Math.max(this.z, this.collisionBox[2] - this.getHalfSize());
        } else {
            this.z = Math.min(this.z, this.collisionBox[5] + this.getHalfSize());
        }
        this.velZ = -this.velZ * this.bounce;

        this.dampSpin();
    }

    private double getHalfSize() {
        return this.size * HALF_SIZE_FACTOR;
    }

    /**
     * Runs on every collision, vertical ones included, so a landing also slows horizontal motion
     * by DRAG along with the spin.
     */
    private void dampSpin() {
        this.spinX *= SPIN_DAMPING;
        this.spinY *= SPIN_DAMPING;
        this.spinZ *= SPIN_DAMPING;
        this.velX *= DRAG;
        this.velZ *= DRAG;
    }

    // Tilts the resting particle a step toward laying its most upright allowed axis vertical.
    private void alignToAxis() {
        float axisX = 0.0f;
        float axisY = 0.0f;
        float axisZ = 0.0f;
        float bestDot = -1.0f;

        float xx = this.orientation.x * this.orientation.x;
        float xy = this.orientation.x * this.orientation.y;
        float xz = this.orientation.x * this.orientation.z;
        float yy = this.orientation.y * this.orientation.y;
        float yz = this.orientation.y * this.orientation.z;
        float zz = this.orientation.z * this.orientation.z;
        float wx = this.orientation.w * this.orientation.x;
        float wy = this.orientation.w * this.orientation.y;
        float wz = this.orientation.w * this.orientation.z;

        // Each candidate is a column of the rotation matrix, the particle's local axis in world
        // space; the one with the largest absolute world Y wins, and the -1 start means the first
        // allowed axis is always taken.
        if ((this.rotationMask & AXIS_X) != 0) {
            float ay = Math.abs(2.0f * (xy + wz));
            if (ay > bestDot) {
                axisX = 1.0f - 2.0f * (yy + zz);
                axisY = 2.0f * (xy + wz);
                axisZ = 2.0f * (xz - wy);
                bestDot = Math.abs(axisY);
            }
        }
        if ((this.rotationMask & AXIS_Y) != 0) {
            float ay = Math.abs(1.0f - 2.0f * (xx + zz));
            if (ay > bestDot) {
                axisX = 2.0f * (xy - wz);
                axisY = 1.0f - 2.0f * (xx + zz);
                axisZ = 2.0f * (yz + wx);
                bestDot = Math.abs(axisY);
            }
        }
        if ((this.rotationMask & 4) != 0) {
            float ay = Math.abs(2.0f * (yz - wx));
            if (ay > bestDot) {
                axisX = 2.0f * (xz + wy);
                axisY = 2.0f * (yz - wx);
                axisZ = 1.0f - 2.0f * (xx + yy);
            }
        }

        // The rotation axis is the chosen axis crossed with world up, flipped by sign so the end
        // already pointing up is the one raised; a length below 1e-4 means it is already upright.
        float sign = axisY >= 0.0f ? 1.0f : -1.0f;
        float px = -axisZ * sign;
        float pz = axisX * sign;
        float len = (float) Math.sqrt(px * px + pz * pz);
        if (len < 1.0E-4f) {
            return;
        }

        // The angle is the tilt from vertical, and only ROLL_FACTOR of it is applied per call: a
        // 30 degree tilt turns 6 degrees, leaving 24. premul applies the turn in world space.
        float rightness = (float) Math.atan2(len, Math.abs(axisY));
        tempRotation.rotationAxis(rightness * ROLL_FACTOR, px / len, 0.0f, pz / len);
        this.orientation.premul(tempRotation);
    }

    public void shortenLifetime(int ticks) {
        // Can only shorten the life and always leaves at least one more step: age 10, maxAge 50
        // and ticks 0 give maxAge 11.
        this.maxAge = Math.min(this.maxAge, this.age + Math.max(1, ticks));
    }

    public interface Solids {
        /**
         * Reports whether the point lies inside a solid and is expected to fill box with that
         * solid's bounds in the order the resolve methods read.
         */
        boolean intersects(double x, double y, double z, double[] box);
    }
}
