/*
 * Spawns, moves and draws 3D particles around the local player from three sources: attack hits,
 * horizontal movement and ambient spawning within a radius. onEvent(HitEvent) feeds spawnHit,
 * onTick advances and culls the particles before spawning movement and ambient ones, and
 * handleEvent(RenderContext) colours them and passes them to an InstanceBatch for drawing. All
 * spawners share one particles list and three per-source counters, which addParticle and
 * removeParticle keep in step. The list, the counters and the movement tracking are cleared by
 * resetIfWorldChanged, by onDisable and by the tick branch that finds no player or world. Spawners
 * pick shapes from activeShapes, so updateActiveShapes must run before them.
 */
package gne;

import app.hud.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class ParticlesModule extends ToggleModule implements RenderListener, TickListener, ClientAccess, Disableable, ClientEventHandler {

    /**
     * Hard cap on live particles of all sources; maxParticles halves it to 210 while
     * ModuleOverrides reports the controller enabled.
     */
    private static final int MAX_PARTICLES = 420;
    /**
     * ATTACK_OPTION and MOVE_OPTION are passed to triggers.isSettingEnabled and equal the display
     * names given to the first two toggles in triggers, so the two must stay identical.
     */
    private static final String ATTACK_OPTION = "Атака";
    private static final String MOVE_OPTION = "Движение";
    private static final String SNOW_OPTION = "Снегопад";
    /**
     * SWELL_OPTION and SHORT_OPTION are used as case labels in spawnAmbientParticles, so they must
     * stay compile-time constants; any other ambient mode value takes the snow branch.
     */
    private static final String SWELL_OPTION = "Подъём";
    private static final String SHORT_OPTION = "Парение";
    private static final String THEME_COLOR_OPTION = "Цвет темы";
    private static final String CUSTOM_COLOR_OPTION = "Свой цвет";
    private static final String RAINBOW_OPTION = "Радуга";
    private static final String RANDOM_OPTION = "Как везде";
    /**
     * A particle's shape is stored as an index into this array; activeShapes, resolveHitShape and
     * resolveSprite all use the same indexing.
     */
    private static final ShapeMeshes.Shape[] SHAPES = ShapeMeshes.Shape.values();
    private static final LightingRenderer.Material[] MATERIALS = LightingRenderer.Material.values();

    /**
     * One toggle per shape, labelled by the shape's label, with only STAR on at start;
     * updateActiveShapes reads it each tick and before each hit burst.
     */
    private final BooleanGroupSetting shapeSetting = new BooleanGroupSetting().withDisplayName("Формы").setSettings(createTriggers());
    /**
     * Shown only while customShapeActive is true; its text is the name handed to
     * ParticleImageLoader when the CUSTOM sprite is resolved.
     */
    private final TextSetting customImageSetting = new TextSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.customShapeActive();
        }
    }.withDisplayName("Файл своей картинки").withValue("custom.png");
    /**
     * The third toggle gates ambient spawning and is looked up by its literal label in several
     * places rather than through a constant.
     */
    private final BooleanGroupSetting triggers = new BooleanGroupSetting().withDisplayName("Триггеры").setSettings(new Toggle().withDisplayName("Атака").withToggled(true), new Toggle().withDisplayName("Движение").withToggled(true), new Toggle().withDisplayName("Окружение").withToggled(false));
    /**
     * Options are the MATERIALS labels; selectedMaterial maps the chosen label back and falls back
     * to GLOSSY.
     */
    private final SelectorWidget materialSetting = new SelectorWidget().withDisplayName("Материал").setValueChained(LightingRenderer.Material.GLOSSY.getLabel()).setOptions(materialNames());
    /**
     * Passed as the flag argument of renderGlow each frame.
     */
    private final Toggle eagleOption = new Toggle().withDisplayName("Ореол").withToggled(true);
    private final SelectorWidget colorSetting = new SelectorWidget().withDisplayName("Окраска").setValueChained(THEME_COLOR_OPTION).setOptions(THEME_COLOR_OPTION, CUSTOM_COLOR_OPTION, RAINBOW_OPTION);
    /**
     * The default colour (0, 190, 255) packs to 0*65536 + 190*256 + 255 = 48895, the same value
     * themeColor returns when no colour is set.
     */
    private final ColorSetting customColorSetting = new ColorSetting() {
        @Override
        public final boolean isEnabled() {
            return CUSTOM_COLOR_OPTION.equals(ParticlesModule.this.colorSetting.getValue());
        }
    }.withDisplayName("Цвет частиц").withColor(new Color(0, 190, 255));
    /**
     * 100 is the neutral speed because handleEvent divides by 100: at 100 the hue completes one
     * cycle every 6000 ms, at 400 every 1500 ms.
     */
    private final FloatSetting rainbowSpeedSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return RAINBOW_OPTION.equals(ParticlesModule.this.colorSetting.getValue());
        }
    }.withDisplayName("Скорость радуги").withValue(100.0f).withMin(10.0f).withMax(400.0f).withStep(10.0f);
    /**
     * Of each FloatSetting, this class only reads getValue, and uses it as the setting's value.
     */
    private final FloatSetting sizeSetting = new FloatSetting().withDisplayName("Размер").withValue(0.18f).withMin(0.05f).withMax(0.6f).withStep(0.01f);
    /**
     * Read in seconds: spawnHit multiplies by 20 to get ticks, spawnMoveParticles by 10 (half as
     * long), and ambient modes divide by the 2.5 default to get a scale factor.
     */
    private final FloatSetting lifetimeSetting = new FloatSetting().withDisplayName("Время жизни, сек").withValue(2.5f).withMin(0.5f).withMax(8.0f).withStep(0.1f);
    /**
     * Multiplies the spin speed set in createParticle; 0 leaves particles at their random starting
     * orientation.
     */
    private final FloatSetting rotationSetting = new FloatSetting().withDisplayName("Вращение").withValue(1.0f).withMin(0.0f).withMax(3.0f).withStep(0.1f);
    /**
     * Scales the base gravity of hit particles (0.04) and move particles (0.022); ambient
     * particles get no gravity assigned in this class.
     */
    private final FloatSetting gravitySetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled(ATTACK_OPTION) || ParticlesModule.this.triggers.isSettingEnabled(MOVE_OPTION);
        }
    }.withDisplayName("Гравитация").withValue(1.0f).withMin(0.0f).withMax(2.0f).withStep(0.1f);
    /**
     * When off, onTick passes a null probe to Particle.tick instead of blockCollider.
     */
    private final Toggle collisionSetting = new Toggle().withDisplayName("Столкновения с блоками").withToggled(true);
    /**
     * Options are RANDOM_OPTION followed by every shape label, as built by shapeNames.
     */
    private final SelectorWidget shapeOnHitSetting = new SelectorWidget() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled(ATTACK_OPTION);
        }
    }.withDisplayName("Форма при ударе").setValueChained(RANDOM_OPTION).setOptions(shapeNames());
    /**
     * Rounded in spawnHit and raised to at least 1.
     */
    private final FloatSetting countPerHitSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled(ATTACK_OPTION);
        }
    }.withDisplayName("Частиц за удар").withValue(12.0f).withMin(1.0f).withMax(40.0f).withStep(1.0f);
    /**
     * Multiplies the 0.1 to 0.3 initial speed of each hit particle.
     */
    private final FloatSetting breakForceSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled(ATTACK_OPTION);
        }
    }.withDisplayName("Сила разлёта").withValue(1.0f).withMin(0.2f).withMax(3.0f).withStep(0.1f);
    private final SelectorWidget ambientModeSetting = new SelectorWidget() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled("Окружение");
        }
    }.withDisplayName("Режим окружения").setValueChained(SNOW_OPTION).setOptions(SNOW_OPTION, SWELL_OPTION, SHORT_OPTION);
    /**
     * Limit on live ambient particles, halved when the controller override is on.
     */
    private final FloatSetting ambientCountSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled("Окружение");
        }
    }.withDisplayName("Частиц вокруг").withValue(40.0f).withMin(5.0f).withMax(150.0f).withStep(5.0f);
    /**
     * Radius of the disc ambient particles spawn in; onTick also culls ambient particles beyond
     * this radius plus 8 blocks.
     */
    private final FloatSetting radius = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return ParticlesModule.this.triggers.isSettingEnabled("Окружение");
        }
    }.withDisplayName("Радиус вокруг").withValue(16.0f).withMin(4.0f).withMax(40.0f).withStep(1.0f);
    /**
     * Order is not kept, because removeParticle fills a gap with the last element.
     */
    private final List<Particle> particles = new ArrayList<>(128);
    private final Random random = new Random();
    /**
     * Live counts per source, raised in addParticle and lowered in removeParticle; spawnHit stops
     * at 240 hit particles and spawnMoveParticles at 90 move particles.
     */
    private int hitCount;
    private int moveCount;
    private int ambientCount;
    /**
     * Marks whether lastX and lastZ hold the player's previous horizontal position; while false,
     * the next movement tick only records the position.
     */
    private boolean hasLastPosition;
    /**
     * Fractional movement particles carried from tick to tick so that slow walking still spawns
     * some.
     */
    private float moveCarry;
    private double lastX;
    private double lastZ;
    /**
     * Only the first activeShapeCount entries are valid; each is a SHAPES index of an enabled
     * shape.
     */
    private final int[] activeShapes = new int[SHAPES.length];
    private int activeShapeCount;
    private final CollisionProbe blockCollider = new CollisionProbe();
    /**
     * Scratch array handed to blockCollider.intersects on every ambient spawn attempt.
     */
    private final double[] collisionBuffer = new double[6];
    private final InstanceBatch renderer = new InstanceBatch();
    /**
     * Filled from the base colour in handleEvent and read by InstanceBatch.computeColor inside the
     * colour lambda.
     */
    private final float[] hsb = new float[3];
    /**
     * Per-frame caches for the two parts of the CUSTOM sprite; handleEvent nulls them before each
     * batch so a changed file name is reloaded on the next frame.
     */
    private TriangleMesh customSprite;
    private TriangleMesh secondaryCustomSprite;
    /**
     * Compared by reference to detect a new world object.
     */
    private class_638 lastWorld;

    public final int particleCount() {
        return this.particles.size();
    }

    /**
     * Bursts particles from center, biased horizontally along (moveX, moveZ), which onEvent sets
     * to the vector from the player to the target. The loop stops at the per-hit count, at 240
     * live hit particles or at the global cap, whichever comes first.
     */
    public final void spawnHit(class_243 center, double moveX, double moveZ) {
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }
        resetIfWorldChanged(world);
        updateActiveShapes();
        // Below 0.001 the direction is treated as zero, so there is no bias and no division by a
        // near-zero length.
        double length = Math.sqrt((moveX * moveX) + (moveZ * moveZ));
        double dirX = length < 0.001d ? 0.0d : moveX / length;
        double dirZ = length < 0.001d ? 0.0d : moveZ / length;
        int count = Math.max(1, Math.round(this.countPerHitSetting.getValue()));
        float force = this.breakForceSetting.getValue();
        float ticks = this.lifetimeSetting.getValue() * 20.0f;
        int i = 0;
        while (i < count && this.hitCount < 240 && this.particles.size() < maxParticles()) {
            // Normalising three Gaussian samples gives a uniformly random direction on the unit
            // sphere.
            double randomX = this.random.nextGaussian();
            double randomY = this.random.nextGaussian();
            double randomZ = this.random.nextGaussian();
            double randomLength = Math.sqrt((randomX * randomX) + (randomY * randomY) + (randomZ * randomZ));
            // A near-zero vector would divide by zero, so the direction becomes straight up.
            if (randomLength < 1.0E-6d) {
                randomLength = 1.0d;
                randomY = 1.0d;
            }
            // Adds 0.45 of the hit direction horizontally; the vertical part is the absolute value
            // times 0.9 plus 0.35, so before normalising it lies between 0.35 and 1.25 and always
            // points up.
            double sprayX = (randomX / randomLength) + (dirX * 0.45d);
            double sprayY = (Math.abs(randomY / randomLength) * 0.9d) + 0.35d;
            double sprayZ = (randomZ / randomLength) + (dirZ * 0.45d);
            // sprayY is at least 0.35, so this length is never zero.
            double sprayLength = Math.sqrt((sprayX * sprayX) + (sprayY * sprayY) + (sprayZ * sprayZ));
            // With force 1, a draw of 0.5 gives 0.1 + 0.5*0.2 = 0.2 blocks per tick.
            double speed = (0.1d + (this.random.nextDouble() * 0.2d)) * force;
            // Each start point is jittered within ±0.15 blocks of the center.
            double sprayStartX = center.field_1352 + ((this.random.nextDouble() - 0.5d) * 0.3d);
            double sprayStartY = center.field_1351 + ((this.random.nextDouble() - 0.5d) * 0.3d);
            double sprayStartZ = center.field_1350 + ((this.random.nextDouble() - 0.5d) * 0.3d);
            Particle particle = createParticle(Particle.Source.HIT, resolveHitShape(), sprayStartX, sprayStartY, sprayStartZ, 1.0f, 0.15f + (this.random.nextFloat() * 0.3f));
            particle.velX = (sprayX / sprayLength) * speed;
            particle.velY = (sprayY / sprayLength) * speed;
            particle.velZ = (sprayZ / sprayLength) * speed;
            particle.gravity = 0.04f * this.gravitySetting.getValue();
            particle.airDrag = 0.96f;
            particle.bounce = 0.45f;
            // With the default lifetime of 2.5 s, ticks is 50 and the factor lies in 0.75..1.25,
            // giving ages of about 38 to 62 ticks; the floor of 10 only applies to very short
            // settings.
            particle.maxAge = Math.max(10, Math.round(ticks * (0.75f + (this.random.nextFloat() * 0.5f))));
            addParticle(particle);
            i++;
        }
    }

    /**
     * Makes at most three spawn attempts per tick and returns as soon as the ambient limit or the
     * global cap is reached. A candidate inside a block or out of sight is dropped, not retried.
     */
    private void spawnAmbientParticles(class_746 player) {
        int limit = Math.round(this.ambientCountSetting.getValue());
        if (ModuleOverrides.isControllerEnabled()) {
            limit /= 2;
        }
        float spread = this.radius.getValue();
        String mode = this.ambientModeSetting.getValue();
        float lifeFactor = this.lifetimeSetting.getValue() / 2.5f;
        for (int i = 0; i < 3; i++) {
            if (this.ambientCount >= limit) {
                return;
            }
            if (this.particles.size() >= maxParticles()) {
                return;
            }
            double angle = this.random.nextDouble() * 3.141592653589793d * 2.0d;
            // The square root spreads points evenly over the disc's area; drawing distance
            // linearly would crowd them toward the player.
            double distance = Math.sqrt(this.random.nextDouble()) * spread;
            double startX = player.method_23317() + (Math.cos(angle) * distance);
            double startZ = player.method_23321() + (Math.sin(angle) * distance);
            // Heights relative to the player's Y: the SWELL mode uses -0.4 to 2.1, the SHORT mode
            // 0.2 to 3.7, and the snow default 3 to 12.
            double startY = switch (mode) {
                case SWELL_OPTION -> player.method_23318() - 0.4d + (this.random.nextDouble() * 2.5d);
                case SHORT_OPTION -> player.method_23318() + 0.2d + (this.random.nextDouble() * 3.5d);
                default -> player.method_23318() + 3.0d + (this.random.nextDouble() * 9.0d);
            };
            if (!this.blockCollider.intersects(startX, startY, startZ, this.collisionBuffer) && hasLineOfSight(player, startX, startY, startZ)) {
                Particle particle = createParticle(Particle.Source.AMBIENT, randomShapeIndex(), startX, startY, startZ, 1.0f, 0.03f + (this.random.nextFloat() * 0.07f));
                particle.phase = this.random.nextFloat() * 6.2831855f;
                particle.bounce = 0.3f;
                switch (mode) {
                    case SWELL_OPTION:
                        particle.velY = 0.02d + (this.random.nextDouble() * 0.03d);
                        particle.wobbleStrength = 0.003f;
                        // 70 to 129 ticks scaled by lifeFactor; a 5 s lifetime gives a factor of
                        // 2, so 140 to 258 ticks.
                        particle.maxAge = Math.round((70 + this.random.nextInt(60)) * lifeFactor);
                        break;
                    case SHORT_OPTION:
                        particle.velX = (this.random.nextDouble() - 0.5d) * 0.02d;
                        particle.velY = (this.random.nextDouble() - 0.5d) * 0.01d;
                        particle.velZ = (this.random.nextDouble() - 0.5d) * 0.02d;
                        particle.wobbleStrength = 0.002f;
                        particle.maxAge = Math.round((90 + this.random.nextInt(80)) * lifeFactor);
                        break;
                    default:
                        particle.velY = -(0.025d + (this.random.nextDouble() * 0.03d));
                        particle.wobbleStrength = 0.0035f;
                        // Snow uses a fixed 300 ticks and ignores the lifetime setting.
                        particle.maxAge = 300;
                        break;
                }
                // Floor for short lifetimes: at 0.5 s the factor is 0.2, so swell ages of 14 to 26
                // become at least 20.
                particle.maxAge = Math.max(20, particle.maxAge);
                addParticle(particle);
            }
        }
    }

    /**
     * Spawns particles trailing behind the player, in proportion to how far they moved
     * horizontally since the previous call. The first call after a reset only records the
     * position.
     */
    private void spawnMoveParticles(class_746 player) {
        double px = player.method_23317();
        double pz = player.method_23321();
        if (!this.hasLastPosition) {
            this.hasLastPosition = true;
            this.lastX = px;
            this.lastZ = pz;
            return;
        }
        double dx = px - this.lastX;
        double dz = pz - this.lastZ;
        this.lastX = px;
        this.lastZ = pz;
        double distance = Math.sqrt((dx * dx) + (dz * dz));
        // Ignore standing still and teleport-sized jumps
        if (distance < 0.03d || distance > 3.0d) {
            // Dropping the carry keeps a teleport or a pause from releasing particles saved
            // earlier.
            this.moveCarry = 0.0f;
            return;
        }
        // Each tick adds five times the distance, capped at 2.5; the whole part is spawned and the
        // fraction is kept. At 0.1 blocks per tick that is 0.5, one particle every other tick; at
        // 0.6 blocks the cap gives 2 now with 0.5 carried over.
        this.moveCarry += (float) Math.min(2.5d, distance * 5.0d);
        int count = (int) this.moveCarry;
        this.moveCarry -= count;
        double dirX = dx / distance;
        double dirZ = dz / distance;
        float width = player.method_17681();
        float height = player.method_17682();
        // Movement particles live half as long as hit particles: 2.5 s gives 25 ticks, scaled by
        // 0.8 to 1.2.
        float ticks = this.lifetimeSetting.getValue() * 10.0f;
        for (int i = 0; i < count && this.moveCount < 90 && this.particles.size() < maxParticles(); i++) {
            // Start points are spread across the player's width, shifted 0.3 blocks opposite the
            // direction of travel, and lie between 0.1 and 0.1 + 0.65 × height above the feet.
            double startX = px + ((this.random.nextDouble() - 0.5d) * width) - (dirX * 0.3d);
            double startY = player.method_23318() + 0.1d + (this.random.nextDouble() * height * 0.65d);
            double startZ = pz + ((this.random.nextDouble() - 0.5d) * width) - (dirZ * 0.3d);
            Particle particle = createParticle(Particle.Source.MOVE, randomShapeIndex(), startX, startY, startZ, 0.8f, 0.08f + (this.random.nextFloat() * 0.2f));
            // Besides a small random drift, velocity points backward in proportion to the distance
            // moved, so faster movement throws particles farther behind.
            particle.velX = ((this.random.nextDouble() - 0.5d) * 0.05d) - (dirX * distance * 0.12d);
            particle.velY = 0.02d + (this.random.nextDouble() * 0.05d);
            particle.velZ = ((this.random.nextDouble() - 0.5d) * 0.05d) - (dirZ * distance * 0.12d);
            particle.gravity = 0.022f * this.gravitySetting.getValue();
            particle.airDrag = 0.94f;
            particle.bounce = 0.35f;
            particle.maxAge = Math.max(8, Math.round(ticks * (0.8f + (this.random.nextFloat() * 0.4f))));
            addParticle(particle);
        }
    }

    /**
     * Shared setup for every source: size is the size setting times sizeMul times 0.8 to 1.2, the
     * orientation is random, and the spin axis is a random unit vector scaled by spinStrength
     * times the rotation setting. Callers then set velocity, physics and maxAge.
     */
    private Particle createParticle(Particle.Source source, int shapeIndex, double x, double y, double z, float sizeMul, float spinStrength) {
        Particle particle = new Particle(source, shapeIndex, x, y, z);
        // The rotation mask comes from the shape's getLevel value.
        particle.rotationMask = SHAPES[shapeIndex].getLevel();
        particle.size = this.sizeSetting.getValue() * sizeMul * (0.8f + (this.random.nextFloat() * 0.4f));
        float angle = 6.2831855f;
        particle.orientation.rotationXYZ(this.random.nextFloat() * angle, this.random.nextFloat() * angle, this.random.nextFloat() * angle);
        // previousOrientation starts equal to orientation, so both hold the same rotation at
        // spawn.
        particle.previousOrientation.set(particle.orientation);
        double rotX = this.random.nextGaussian();
        double rotY = this.random.nextGaussian();
        double rotZ = this.random.nextGaussian();
        double rotLength = Math.sqrt((rotX * rotX) + (rotY * rotY) + (rotZ * rotZ));
        // Same zero-length guard as in spawnHit: the axis falls back to straight up.
        if (rotLength < 1.0E-6d) {
            rotLength = 1.0d;
            rotY = 1.0d;
        }
        float spin = spinStrength * this.rotationSetting.getValue();
        particle.spinX = (float) (rotX / rotLength) * spin;
        particle.spinY = (float) (rotY / rotLength) * spin;
        particle.spinZ = (float) (rotZ / rotLength) * spin;
        // rollAmount lies within ±0.04 and is also read by rainbowColor as a per-particle hue
        // offset.
        particle.rollAmount = (this.random.nextFloat() - 0.5f) * 0.08f;
        particle.spawnScale = (this.random.nextFloat() * 2.0f) - 1.0f;
        return particle;
    }

    /**
     * Every insertion must go through here, or the per-source limits in the spawners drift from
     * the real list contents.
     */
    private void addParticle(Particle particle) {
        this.particles.add(particle);
        switch (particle.source) {
            case HIT:
                this.hitCount++;
                return;
            case MOVE:
                this.moveCount++;
                return;
            case AMBIENT:
                this.ambientCount++;
                return;
            default:
                return;
        }
    }

    // Swap-remove: the last particle takes the removed slot
    private void removeParticle(int index) {
        // The particle is read before its slot is overwritten, so the counter that is lowered
        // matches the removed particle and not the one moved into its place.
        int last = this.particles.size() - 1;
        Particle particle = this.particles.get(index);
        if (index != last) {
            this.particles.set(index, this.particles.get(last));
        }
        this.particles.remove(last);
        switch (particle.source) {
            case HIT:
                this.hitCount--;
                return;
            case MOVE:
                this.moveCount--;
                return;
            case AMBIENT:
                this.ambientCount--;
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds activeShapes with the enabled shape indices in SHAPES order; with nothing enabled
     * the count is 0.
     */
    private void updateActiveShapes() {
        int count = 0;
        for (int i = 0; i < SHAPES.length; i++) {
            if (this.shapeSetting.isSettingEnabled(SHAPES[i].getLabel())) {
                this.activeShapes[count] = i;
                count++;
            }
        }
        this.activeShapeCount = count;
    }

    /**
     * With no shape enabled, STAR is used.
     */
    private int randomShapeIndex() {
        if (this.activeShapeCount == 0) {
            return ShapeMeshes.Shape.STAR.ordinal();
        }
        return this.activeShapes[this.random.nextInt(this.activeShapeCount)];
    }

    /**
     * A null selection, RANDOM_OPTION or a label that matches no shape all fall back to a random
     * enabled shape.
     */
    private int resolveHitShape() {
        String selection = this.shapeOnHitSetting.getValue();
        if (selection == null || RANDOM_OPTION.equals(selection)) {
            return randomShapeIndex();
        }
        for (int i = 0; i < SHAPES.length; i++) {
            if (SHAPES[i].getLabel().equals(selection)) {
                return i;
            }
        }
        return randomShapeIndex();
    }

    /**
     * The first call after a reset also clears, because lastWorld is null then.
     */
    private void resetIfWorldChanged(class_638 world) {
        if (world == this.lastWorld) {
            return;
        }
        this.particles.clear();
        this.hitCount = 0;
        this.moveCount = 0;
        this.ambientCount = 0;
        this.hasLastPosition = false;
        this.moveCarry = 0.0f;
        this.lastWorld = world;
    }

    private boolean hasLineOfSight(class_746 player, double x, double y, double z) {
        class_243 eye = player.method_33571();
        double dx = x - eye.field_1352;
        double dy = y - eye.field_1351;
        double dz = z - eye.field_1350;
        // Points farther than 128 blocks are never visible
        if ((dx * dx) + (dy * dy) + (dz * dz) > 16384.0d) {
            return false;
        }
        // Casts from the player's eye to the point with the player as the context entity; the
        // point counts as visible only when the result type is field_1333.
        return client.field_1687.method_17742(new class_3959(eye, new class_243(x, y, z), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333;
    }

    private int maxParticles() {
        return ModuleOverrides.isControllerEnabled() ? 210 : MAX_PARTICLES;
    }

    /**
     * Drives the visibility of customImageSetting: true when the CUSTOM shape is toggled on or
     * chosen as the hit shape.
     */
    private boolean customShapeActive() {
        return this.shapeSetting.isSettingEnabled(ShapeMeshes.Shape.CUSTOM.getLabel()) || ShapeMeshes.Shape.CUSTOM.getLabel().equals(this.shapeOnHitSetting.getValue());
    }

    /**
     * RANDOM_OPTION is placed first, so the shape at SHAPES index i appears at option i + 1.
     */
    private static String[] shapeNames() {
        String[] names = new String[SHAPES.length + 1];
        names[0] = RANDOM_OPTION;
        for (int i = 0; i < SHAPES.length; i++) {
            names[i + 1] = SHAPES[i].getLabel();
        }
        return names;
    }

    private static String[] materialNames() {
        String[] names = new String[MATERIALS.length];
        for (int i = 0; i < MATERIALS.length; i++) {
            names[i] = MATERIALS[i].getLabel();
        }
        return names;
    }

    /**
     * Builds the per-shape toggles for shapeSetting, with only STAR switched on.
     */
    private static Toggle[] createTriggers() {
        Toggle[] toggles = new Toggle[SHAPES.length];
        for (int i = 0; i < SHAPES.length; i++) {
            toggles[i] = new Toggle().withDisplayName(SHAPES[i].getLabel()).withToggled(SHAPES[i] == ShapeMeshes.Shape.STAR);
        }
        return toggles;
    }

    @Override
    public final void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player != null && world != null) {
            resetIfWorldChanged(world);
            if (client.method_1493()) {
                return;
            }
            updateActiveShapes();
            CollisionProbe collisionProbe = this.collisionSetting.isToggled() ? this.blockCollider : null;
            double cullDistance = this.radius.getValue() + 8.0d;
            double cullDistanceSq = cullDistance * cullDistance;
            double playerX = player.method_23317();
            double playerZ = player.method_23321();
            // Iterating backwards keeps swap-remove correct: the element moved into slot i comes
            // from a higher index that has already been processed this tick.
            for (int i = this.particles.size() - 1; i >= 0; i--) {
                Particle particle = this.particles.get(i);
                particle.tick(collisionProbe);
                if (particle.source == Particle.Source.AMBIENT) {
                    // When wallTicks equals 1 after the tick, an ambient particle's lifetime is
                    // shortened by a call with 30.
                    if (particle.wallTicks == 1) {
                        particle.shortenLifetime(30);
                    }
                    double dx = particle.x - playerX;
                    double dz = particle.z - playerZ;
                    // With the default radius of 16, ambient particles more than 24 blocks away
                    // horizontally (576 squared) have their lifetime shortened by a call with 8
                    // instead of being removed at once.
                    if ((dx * dx) + (dz * dz) > cullDistanceSq) {
                        particle.shortenLifetime(8);
                    }
                }
                if (!particle.isAlive()) {
                    removeParticle(i);
                }
            }
            if (this.triggers.isSettingEnabled(MOVE_OPTION)) {
                spawnMoveParticles(player);
            } else {
                // Clearing this when the movement trigger is off stops a re-enable from measuring
                // a jump from a stale position.
                this.hasLastPosition = false;
            }
            if (this.triggers.isSettingEnabled("Окружение")) {
                spawnAmbientParticles(player);
                return;
            }
            return;
        }
        // With no player or world everything is dropped, and lastWorld is cleared so the next
        // world starts fresh.
        this.particles.clear();
        this.hitCount = 0;
        this.moveCount = 0;
        this.ambientCount = 0;
        this.hasLastPosition = false;
        this.moveCarry = 0.0f;
        this.lastWorld = null;
    }

    @Override
    public final void handleEvent(RenderContext event) {
        if (this.particles.isEmpty() || client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        String colorMode = this.colorSetting.getValue();
        boolean rainbow = RAINBOW_OPTION.equals(colorMode);
        int color = themeColor(colorMode);
        // Unpacks the 24-bit RGB into hue, saturation and brightness for computeColor.
        Color.RGBtoHSB((color >> 16) & 255, (color >> 8) & 255, color & 255, this.hsb);
        // Dividing milliseconds by 6000 and scaling by speed/100 makes the hue wrap once every
        // 6000 ms at the default speed.
        double speed = System.currentTimeMillis() / 6000.0d;
        float hue = (float) (((speed * this.rainbowSpeedSetting.getValue()) / 100.0d) % 1.0d);
        if (this.renderer.collect(event, this.particles, particle -> {
            return rainbow ? rainbowColor(particle, hue) : InstanceBatch.computeColor(this.hsb, particle);
        }) == 0) {
            return;
        }
        LightingRenderer.Material material = selectedMaterial();
        // Clearing the sprite caches here means resolveSprite loads the custom image at most once
        // per part per frame.
        this.secondaryCustomSprite = null;
        this.customSprite = null;
        this.renderer.renderBatch(material, this::resolveSprite);
        this.renderer.renderGlow(material, this.eagleOption.isToggled(), null);
    }

    @Override
    public final void onEvent(HitEvent event) {
        class_1297 target = event.getEntity();
        if (target == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        if (!this.triggers.isSettingEnabled(ATTACK_OPTION)) {
            return;
        }
        // The horizontal vector from the player to the target sets the spray bias in spawnHit.
        spawnHit(targetCenter(target), target.method_23317() - client.field_1724.method_23317(), target.method_23321() - client.field_1724.method_23321());
    }

    @Override
    public final void onDisable() {
        this.particles.clear();
        this.hitCount = 0;
        this.moveCount = 0;
        this.ambientCount = 0;
        this.hasLastPosition = false;
        this.moveCarry = 0.0f;
        this.lastWorld = null;
    }

    private int themeColor(String colorMode) {
        if (CUSTOM_COLOR_OPTION.equals(colorMode)) {
            Color chosen = this.customColorSetting.getColor();
            // The alpha byte is masked off, so the result is plain RGB; 48895 matches the custom
            // colour's default.
            return chosen == null ? 48895 : chosen.getRGB() & 16777215;
        }
        return Client.instance.getThemeManager().getCurrentTheme().getAccentColor().getRGB() & 16777215;
    }

    /**
     * Shifts the shared hue by up to ±0.1 per particle and wraps the result into 0..1. An offset
     * of -0.05 floors to -1, giving 0.95.
     */
    private static int rainbowColor(Particle particle, float hue) {
        float offset = (particle.rollAmount * 2.5f) + hue;
        float fraction = offset - ((float) Math.floor(offset));
        return Color.HSBtoRGB(fraction, 0.8f, 1.0f) & 16777215;
    }

    private LightingRenderer.Material selectedMaterial() {
        String selected = this.materialSetting.getValue();
        for (LightingRenderer.Material material : MATERIALS) {
            if (material.getLabel().equals(selected)) {
                return material;
            }
        }
        return LightingRenderer.Material.GLOSSY;
    }

    /**
     * colorIndex is a SHAPES index. LOGO and CUSTOM meshes come from ParticleImageLoader, the
     * custom one cached separately for part 0 and for every other part, which loads part 1; all
     * other shapes use ShapeMeshes.
     */
    private TriangleMesh resolveSprite(int colorIndex, int meshPart) {
        ShapeMeshes.Shape shape = SHAPES[colorIndex];
        if (shape == ShapeMeshes.Shape.LOGO) {
            return ParticleImageLoader.getLogo(meshPart);
        }
        if (shape == ShapeMeshes.Shape.CUSTOM) {
            if (meshPart == 0) {
                if (this.customSprite == null) {
                    this.customSprite = ParticleImageLoader.getParticleImage(this.customImageSetting.getText(), 0);
                }
                return this.customSprite;
            }
            if (this.secondaryCustomSprite == null) {
                this.secondaryCustomSprite = ParticleImageLoader.getParticleImage(this.customImageSetting.getText(), 1);
            }
            return this.secondaryCustomSprite;
        }
        return ShapeMeshes.getMesh(shape, meshPart);
    }

    private static class_243 targetCenter(class_1297 target) {
        // When the crosshair target is an entity hit on this target, the exact hit point is used;
        // otherwise the point from method_73189 is raised by half of method_17682.
        if (client.field_1765 instanceof class_3966 hit && hit.method_17782() == target) {
            return hit.method_17784();
        }
        return target.method_73189().method_1031(0.0d, target.method_17682() * 0.5d, 0.0d);
    }

    public ParticlesModule() {
        super(new ModuleInfo("Particles", ModuleCategory.RENDER, "Объёмные частицы с физикой: разлетаются от ударов, сыплются со следа и кружат вокруг игрока."));
        // The settings are registered in this order.
        addSettings(this.shapeSetting, this.customImageSetting, this.triggers, this.materialSetting, this.eagleOption, this.colorSetting, this.customColorSetting, this.rainbowSpeedSetting, this.sizeSetting, this.lifetimeSetting, this.rotationSetting, this.gravitySetting, this.collisionSetting, this.shapeOnHitSetting, this.countPerHitSetting, this.breakForceSetting, this.ambientModeSetting, this.ambientCountSetting, this.radius);
    }
}
