/*
 * Animates a ring of shape particles that orbit a moving point while gathering, then either launch
 * outward in a burst or fade. The constructor lays the particles out on a disc, and update runs
 * once per tick through the GATHER, BURST and FADE phases. Callers read the particles through
 * collectActive and isFinished. The phase only ever leaves GATHER, so startBurst and startFade
 * each run at most once and never both. The horizontal plane pairs x with the values named centerY
 * and targetY, which hold z, while radius holds the base height.
 */
package app.hud;

import java.util.List;
import java.util.Random;

import app.hud.ShapeMeshes.Shape;

public final class ParticleBurst {
    public static final int MAX_GATHER_TICKS = 200;

    private static final float RADIUS_SCALE = 7f;
    private static final float SPREAD = 2.4f;
    private static final float SCALE_BASE = 1.35f;
    private static final float PARTICLE_SCALE = 0.045f;
    private static final float BOB_AMPLITUDE = 0.035f;
    private static final double MAX_DISTANCE = 1.4;
    private static final double HEIGHT_BIAS = 0.07;
    private static final double PULSE_DAMP = 0.18;
    private static final double GATHER_RATE = 0.55;
    private static final double SMOOTHING = 0.5;
    private static final double ARRIVAL_SCALE = 0.3;
    /**
     * About 2.39996 radians; stepping each particle by this angle spreads the particles without
     * lining them up into spokes.
     */
    private static final double GOLDEN_ANGLE = Math.PI * (3.0 - Math.sqrt(5.0));
    private static final float JITTER = 0.7f;

    private static final Shape[] SHAPES = Shape.values();

    private final Particle[] particles;
    private final float[] angles;
    private final float[] distances;
    private final float[] phaseOffsets;
    private final float[] scaleJitter;
    private final int[] arrivalTicks;
    private final Style style;
    private final Random random;

    private Phase phase = Phase.GATHER;
    private int tick;
    private int burstTick = -1;
    private double radius;
    private double burstY;
    private double rotation;
    private double centerX;
    private double centerY;
    private double burstX;
    private double burstZ;
    /**
     * An eased 0..1 closeness to the surface that speeds the rotation, shrinks the orbit and lifts
     * the particles.
     */
    private float proximity;

    public ParticleBurst(Style style, double x, double y, double z, Random random) {
        this.style = style;
        this.random = random;
        int total = Math.max(1, style.count());
        this.particles = new Particle[total];
        this.distances = new float[total];
        this.angles = new float[total];
        this.phaseOffsets = new float[total];
        this.scaleJitter = new float[total];
        this.arrivalTicks = new int[total];
        this.centerX = x;
        this.centerY = z;
        this.radius = y;
        double baseAngle = random.nextDouble() * Math.PI * 2.0;

        for (int i = 0; i < total; i++) {
            // The square root of the evenly spaced index gives each particle an equal share of the
            // disc's area; with 4 particles the distances run from about 0.35 to 0.94 of the style
            // radius.
            this.distances[i] = (float) Math.sqrt((i + 0.5) / total);
            this.angles[i] = (float) (baseAngle + i * GOLDEN_ANGLE);
            this.phaseOffsets[i] = random.nextFloat() * (float) (Math.PI * 2.0);
            this.scaleJitter[i] = random.nextFloat() * JITTER;

            int[] compatible = style.shapes();
            // An empty shapes array falls back to STAR; otherwise each entry is used as a Shape
            // ordinal.
            int sid = compatible.length == 0 ? Shape.STAR.ordinal() : compatible[random.nextInt(compatible.length)];
            Particle p = new Particle(Particle.Source.JUMP, sid, x, y, z);
            p.rotationMask = SHAPES[sid].getLevel();
            p.size = style.size() * (0.8f + random.nextFloat() * 0.4f);
            p.orientation.rotationXYZ(
                    random.nextFloat() * (float) (Math.PI * 2.0),
                    random.nextFloat() * (float) (Math.PI * 2.0),
                    random.nextFloat() * (float) (Math.PI * 2.0));
            randomizeSpin(p, random, 0.03f + random.nextFloat() * 0.05f);
            p.rollAmount = (random.nextFloat() - 0.5f) * 0.08f;
            p.spawnScale = (random.nextFloat() * 2.0f) - 1.0f;
            // Keeps the age limit far off while gathering; launchParticle later replaces it
            // relative to the current age.
            p.maxAge = Integer.MAX_VALUE / 2;
            // Starts the age below zero by the ring distance times 7, so an outer particle at 0.94
            // begins at -7 and an inner one at 0.35 begins at -2.
            p.age = -Math.round(this.distances[i] * RADIUS_SCALE);
            this.particles[i] = p;

            p.x = this.centerX + Math.cos(this.angles[i] + this.rotation) * computeOrbitRadius(i);
            p.y = computeParticleY(i);
            p.z = this.centerY + Math.sin(this.angles[i] + this.rotation) * computeOrbitRadius(i);
            p.prevX = p.x;
            p.prevY = p.y;
            p.prevZ = p.z;
            p.previousOrientation.set(p.orientation);
        }
    }

    public final void update(double targetX,
                double targetY,
                double trailOffsetX,
                double trailOffsetZ,
                double surfaceDistance,
                double autojumpDistance,
                boolean pointJumping,
                double centerY,
                boolean autojumpActive,
                Particle.Solids solids) {
        tick++;

        if (phase == Phase.GATHER) {
            // Closes 55% of the remaining gap each tick: going from 0 toward a target of 10, the
            // center moves to 5.5 and then to about 7.98.
            this.centerX += (targetX + trailOffsetX - this.centerX) * GATHER_RATE;
            this.centerY += (targetY + trailOffsetZ - this.centerY) * GATHER_RATE;
            if (!Double.isNaN(centerY)) {
                this.radius += (centerY - this.radius) * SMOOTHING;
            }

            double approach = surfaceDistance - this.radius;
            // Proximity only builds while autojumpDistance is negative. An approach of 0.7 gives a
            // target of 0.5, and an approach of 1.4 or more gives 0.
            float targetProximity = autojumpDistance < 0.0
                    ? (float) Math.clamp(1.0 - (approach / MAX_DISTANCE), 0.0, 1.0)
                    : 0f;
            this.proximity += (targetProximity - this.proximity) * SMOOTHING;

            double trigger = this.radius + style.size() * SPREAD;
            boolean near = surfaceDistance <= trigger;
            boolean autoJump = autojumpDistance <= 0.0 && near;
            // The first two ticks never burst. After that, a point jump, or an autojump with the
            // surface within radius plus 2.4 times the style size, starts the burst; losing
            // autojump or passing 200 ticks starts the fade instead.
            if (tick > 2 && (pointJumping || autoJump)) {
                startBurst(targetX, targetY, centerY);
            } else if (!autojumpActive || tick > MAX_GATHER_TICKS) {
                startFade();
            }
        }

        // Turns 0.035 radians per tick at rest and up to 0.1225 at full proximity; it keeps
        // advancing in every phase, so particles that have not yet launched still orbit during the
        // burst.
        this.rotation += BOB_AMPLITUDE * (1f + 2.5f * this.proximity);

        switch (phase) {
            case GATHER, FADE -> {
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i].isAlive()) {
                        particles[i].moveTo(
                                this.centerX + Math.cos(this.angles[i] + this.rotation) * computeOrbitRadius(i),
                                computeParticleY(i),
                                this.centerY + Math.sin(this.angles[i] + this.rotation) * computeOrbitRadius(i));
                    }
                }
            }
            case BURST -> updateBurst(solids);
        }
    }

    public final boolean isFinished() {
        for (Particle particle : particles) {
            if (particle.isAlive()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends to out without clearing it, so several bursts can fill one list.
     */
    public final void collectActive(List<Particle> out) {
        for (Particle particle : particles) {
            if (particle.isAlive()) {
                out.add(particle);
            }
        }
    }

    private void startFade() {
        phase = Phase.FADE;
        for (Particle p : particles) {
            // Every particle, alive or not, has its lifetime shortened by a random 8 to 12.
            p.shortenLifetime(8 + random.nextInt(5));
        }
    }

    private void startBurst(double targetX, double targetY, double centerY) {
        phase = Phase.BURST;
        burstTick = 0;
        // Snaps the base height to centerY unless centerY is NaN, and fixes the burst point at
        // that height.
        if (!Double.isNaN(centerY)) {
            this.radius = centerY;
        }
        this.burstX = targetX;
        this.burstY = this.radius;
        this.burstZ = targetY;

        for (int i = 0; i < particles.length; i++) {
            double dx = particles[i].x - targetX;
            double dz = particles[i].z - targetY;
            // The launch delay is one tick per 0.3 units of horizontal distance from the target: a
            // particle 0.9 away launches on burst tick 3, so the nearest particles go first.
            arrivalTicks[i] = (int) Math.round(Math.sqrt(dx * dx + dz * dz) / ARRIVAL_SCALE);
        }
    }

    private void updateBurst(Particle.Solids solids) {
        for (int i = 0; i < particles.length; i++) {
            Particle particle = particles[i];
            if (!particle.isAlive()) {
                continue;
            }

            int arrivalTick = arrivalTicks[i];

            // Before its arrival tick a particle keeps orbiting. On that tick it is launched and
            // then simulated within the same update, and burstTick only rises after the loop, so
            // arrival tick 0 launches on the first burst update.
            if (burstTick < arrivalTick) {
                placeParticle(i);
                continue;
            }

            if (burstTick == arrivalTick) {
                launchParticle(particle);
            }

            particle.tick(solids);
        }

        burstTick++;
    }

    private void placeParticle(int i) {
        Particle particle = particles[i];
        particle.moveTo(
                centerX + Math.cos(angles[i] + rotation) * computeOrbitRadius(i),
                computeParticleY(i),
                centerY + Math.sin(angles[i] + rotation) * computeOrbitRadius(i));
    }

    private void launchParticle(Particle particle) {
        double x = particle.x - burstX;
        double z = particle.z - burstZ;
        double distance = Math.sqrt(x * x + z * z);
        // A particle almost on the burst point gets a random unit direction, so the division below
        // stays finite.
        if (distance < 0.001) {
            double fallbackAngle = random.nextDouble() * Math.PI * 2.0;
            x = Math.cos(fallbackAngle);
            z = Math.sin(fallbackAngle);
            distance = 1.0;
        }

        // Closer particles fly harder: with style radius 1 and distance 0.5, close is 0.6, so at
        // power 1 the horizontal speed is 0.196 to 0.256 and the vertical speed is 0.336 to 0.416.
        double close = 1.0 - Math.min(1.0, distance / (style.radius() + 0.25));
        float power = style.power();
        double horizontal = power * (0.1 + close * 0.16 + random.nextDouble() * 0.06);
        particle.velX = (x / distance) * horizontal;
        particle.velZ = (z / distance) * horizontal;
        particle.velY = power * (0.18 + close * 0.26 + random.nextDouble() * 0.08);
        particle.gravity = 0.045f;
        particle.airDrag = 0.955f;
        particle.bounce = 0.5f;
        randomizeSpin(particle, random, 0.25f + random.nextFloat() * 0.3f);
        // Life after launch is burstTicks scaled by 0.8 to 1.2, never under 10 ticks, counted from
        // the current age.
        particle.maxAge = particle.age + Math.max(10, Math.round(style.burstTicks() * (0.8f + random.nextFloat() * 0.4f)));
    }

    private double computeOrbitRadius(int i) {
        // Pulses the orbit by 5% either way over about 42 ticks and shrinks it by up to 18% at
        // full proximity; distance 0.5, radius 2, proximity 1 and a pulse of 1 give 0.82.
        double pulse = 1.0 + 0.05 * Math.sin(tick * 0.15);
        return distances[i] * style.radius() * pulse * (1.0 - PULSE_DAMP * proximity);
    }

    private double computeParticleY(int i) {
        double size = particles[i].size * (SCALE_BASE + scaleJitter[i]);
        // The height is the base plus the particle size scaled by 1.35 up to 2.05, lifted by up to
        // 0.07 with proximity, plus a 0.035 bob offset by each particle's phase.
        return radius + size +
                HEIGHT_BIAS * proximity +
                Math.sin(tick * 0.18 + phaseOffsets[i]) * 0.035;
    }

    private static void randomizeSpin(Particle particle, Random random, float magnitude) {
        // Normalising three Gaussian samples gives a uniformly random axis; a near-zero vector
        // falls back to the y axis.
        double x = random.nextGaussian();
        double y = random.nextGaussian();
        double z = random.nextGaussian();
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-6) {
            y = 1.0;
            length = 1.0;
        }

        particle.spinX = (float) (x / length) * magnitude;
        particle.spinY = (float) (y / length) * magnitude;
        particle.spinZ = (float) (z / length) * magnitude;
    }

    public final double getBurstX() {
        return burstX;
    }

    public final double getRadius() {
        return radius;
    }

    public final double getBurstY() {
        return burstY;
    }

    public final double getBurstZ() {
        return burstZ;
    }

    public final int getBurstTick() {
        return burstTick;
    }

    public final int getArrivalTick(int index) {
        // Every entry is 0 until the burst starts.
        return arrivalTicks[index];
    }

    public final int getParticleCount() {
        return particles.length;
    }

    public final Particle getParticle(int index) {
        return particles[index];
    }

    public final Phase getPhase() {
        return phase;
    }

    public final Style getStyle() {
        return style;
    }

    public enum Phase {
        GATHER,
        BURST,
        FADE
    }

    /**
     * shapes holds Shape ordinals; a count below 1 still yields one particle.
     */
    public record Style(int count, float size, float radius, float power, int burstTicks, int[] shapes) {
    }
}
