/*
 * Draws ground effects around the local player when it leaves or touches the ground: flat rotating
 * rings, a wave that outlines nearby block tops, or puffs of 3D particles with ground flashes and
 * glow. onTick compares the player's onGround flag with the previous tick's, and on a change adds
 * a Circle or a ParticleBurst, then expires old circles and advances the bursts. The circles and
 * bursts lists are shared between onTick, which fills and prunes them, and the render callbacks,
 * which only read them. onRenderEvent draws the rings, and onRender draws the wave and the
 * particles. The current mode decides which path runs. onDisable clears all of this state so the
 * next tick starts fresh.
 */
package app.hud;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_418;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class JumpCircle extends Module implements TickHandler, RenderListener, Disableable, ToggleListener, KeyListener {

    /**
     * The four event and mode labels below are matched with equals against the selector values, so
     * renaming a constant's text also changes which stored setting values still match.
     */
    private static final String MODE_LANDING = "Приземление";
    private static final String MODE_JUMP = "Прыжок";
    private static final String MODE_BOTH = "Оба";
    private static final String MODE_PARTICLES = "Частицы";
    private final SelectorWidget eventSetting;
    /**
     * Defaults to MODE_RINGS. Any value that neither isWaveMode nor isParticleMode accepts counts
     * as the splash (ring) mode, so an unknown stored value falls back to rings.
     */
    private final SelectorWidget modeSetting = new SelectorWidget()
            .withDisplayName("Режим")
            .setValueChained(MODE_RINGS)
            .setOptions(MODE_RINGS, MODE_WAVE, MODE_PARTICLES);

    /**
     * These are compile-time constant strings, so the modeSetting initializer above can use them
     * even though they are declared later.
     */
    private static final String MODE_RINGS = "Кольца";
    private static final String MODE_WAVE = "Волна";
    private static final String MODE_MIX = "Смесь";
    /**
     * Number of straight segments per ring. emitRing loops from 0 to this value inclusive, so a
     * ring has 49 points and the last one lands back on the first.
     */
    private static final int RING_SEGMENTS = 48;

    private final BooleanSetting fromFirstPerson;
    private final FloatSetting radius;
    private final FloatSetting ringThickness;
    private final FloatSetting lifeMillis;
    private final FloatSetting ringCount;
    private final FloatSetting ringStep;
    private final BooleanSetting growEnabled;
    private final FloatSetting growFactor;
    private final BooleanSetting fadeEnabled;
    private final BooleanSetting fillEnabled;
    private final FloatSetting fillDensity;
    private final FloatSetting rotationSpeed;
    private final BooleanSetting useThemeColor;
    private final ColorSetting customColor;
    private final FloatSetting waveRadius;
    private final FloatSetting waveThickness;
    private final SelectorWidget particleShapeSetting;
    private final FloatSetting particlesPerPuff;
    private final FloatSetting particleSize;
    private final FloatSetting sparkForce;
    private final FloatSetting spreadTime;
    private final SelectorWidget materialSetting;
    private final BooleanSetting orbEnabled;
    private final BooleanSetting ringOnTouch;
    /**
     * Filled by onTick in ring and wave modes and read by both drawRings and drawCircles. Each
     * entry is removed once it is older than lifeMillis.
     */
    private final List<JumpCircle.Circle> circles = new ArrayList<>();
    /**
     * The previous tick's onGround value. A change against it is the only thing that triggers a
     * circle or a particle puff.
     */
    private boolean wasOnGround = true;
    /**
     * The Y of the last tick spent on the ground. It stays NaN until such a tick is seen, and jump
     * circles then fall back to the floored current Y.
     */
    private double lastGroundY = Double.NaN;
    /**
     * Divisor in particleProgress for the ground flash. The flash is visible while (burstTick - 1
     * + delta) / 12 is below 1, which is roughly the first 12 ticks of the burst phase.
     */
    private static final float BURST_RANGE = 12.0f;
    private static final float GLOW_RANGE = 8.0f;
    /**
     * Held weakly so that a replaced player object is noticed by identity without being kept
     * alive. A new object resyncs wasOnGround and drops lastGroundY.
     */
    private WeakReference<class_746> lastPlayer = new WeakReference<>(null);
    private final List<ParticleBurst> bursts = new ArrayList<>();
    private final CollisionProbe collisionProbe = new CollisionProbe();
    private final InstanceBatch particleRenderer = new InstanceBatch();
    /**
     * Reused every frame to collect the active particles of all bursts. It is cleared before and
     * after use, so it never holds particles between frames.
     */
    private final List<Particle> scratchList = new ArrayList<>(64);
    private final float[] hsbBuffer = new float[3];
    private final Random random = new Random();
    /**
     * The world the current bursts were spawned in. A world change detected in spawnParticleGroup
     * or updateParticles discards every burst.
     */
    private class_638 lastWorld;
    private static final ShapeMeshes.Shape[] SHAPES = ShapeMeshes.Shape.values();
    /**
     * Shape ordinals used when the shape setting is the mix option, is null, or matches no shape.
     */
    private static final int[] DEFAULT_SHAPES = {
            ShapeMeshes.Shape.STAR.ordinal(),
            ShapeMeshes.Shape.DIAMOND.ordinal(),
            ShapeMeshes.Shape.CRYSTAL.ordinal(),
            ShapeMeshes.Shape.SPHERE.ordinal(),
            ShapeMeshes.Shape.HEART.ordinal(),
    };
    private static final LightingRenderer.Material[] MATERIALS = LightingRenderer.Material.values();
    /**
     * Minimum upward velocity at take-off for a particle puff. A plain step off a ledge, with a
     * velocity at or below 0.2, spawns nothing.
     */
    private static final double FALL_THRESHOLD = 0.2;
    /**
     * At most four bursts live at once. spawnParticleGroup drops the oldest first.
     */
    private static final int MAX_GROUPS = 4;

    public JumpCircle() {
        super(new ModuleInfo("JumpCircle", ModuleCategory.RENDER,
                "Рисует кольца, волну или подушку из объёмных частиц при прыжке и приземлении"));
        // Hidden in particle mode because that mode reacts only to take-offs, which onTick decides
        // without this setting.
        this.eventSetting = new SelectorWidget() {
            @Override
            public final boolean isVisible() {
                return !JumpCircle.this.isParticleMode();
            }
        }.withDisplayName("Событие")
                .setValueChained(MODE_JUMP)
                .setOptions(MODE_JUMP, MODE_LANDING, MODE_BOTH);
        this.fromFirstPerson = new BooleanSetting()
                .withDisplayName("От первого лица")
                .withToggled(true);

        // Shown in ring and particle modes. In particle mode it becomes the burst style's ground
        // radius, which also sizes the touch flash and the glow sprites.
        this.radius = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return !JumpCircle.this.isWaveMode();
            }
        }.withDisplayName("Радиус")
                .withValue(0.8f).withMin(0.2f)
                .withMax(3.0f).withStep(0.05f);
        this.ringThickness = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode();
            }
        }.withDisplayName("Толщина")
                .withValue(2.0f).withMin(0.5f)
                .withMax(6.0f).withStep(0.1f);
        this.lifeMillis = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return !JumpCircle.this.isParticleMode();
            }
        }.withDisplayName("Время жизни (мс)")
                .withValue(900.0f).withMin(200.0f)
                .withMax(3000.0f).withStep(50.0f);
        // A float setting stepped by 1. onRenderEvent rounds it and clamps it to at least 1.
        this.ringCount = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return JumpCircle.this.isSplashMode();
            }
        }.withDisplayName("Колец")
                .withValue(1.0f).withMin(1.0f)
                .withMax(5.0f).withStep(1.0f);
        // Spacing between successive rings, added per ring index before growth is applied. It only
        // matters when more than one ring is drawn.
        this.ringStep = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode() && JumpCircle.this.ringCount.getValue() > 1.0f;
            }
        }.withDisplayName("Шаг колец")
                .withValue(0.22f).withMin(0.05f)
                .withMax(1.0f).withStep(0.01f);
        this.growEnabled = new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode();
            }
        }.withDisplayName("Рост")
                .withToggled(true);
        this.growFactor = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode() && JumpCircle.this.growEnabled.isToggled();
            }
        }.withDisplayName("Во сколько раз вырастет")
                .withValue(2.0f).withMin(1.1f)
                .withMax(4.0f).withStep(0.1f);
        this.fadeEnabled = new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode();
            }
        }.withDisplayName("Затухание")
                .withToggled(true);
        this.fillEnabled = new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode();
            }
        }.withDisplayName("Заливка")
                .withToggled(false);
        this.fillDensity = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode() && JumpCircle.this.fillEnabled.isToggled();
            }
        }.withDisplayName("Плотность заливки")
                .withValue(35.0f).withMin(5.0f)
                .withMax(100.0f).withStep(5.0f);
        this.rotationSpeed = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isSplashMode();
            }
        }.withDisplayName("Вращение (град/сек)")
                .withValue(0.0f).withMin(0.0f)
                .withMax(360.0f).withStep(5.0f);
        this.useThemeColor = new BooleanSetting()
                .withDisplayName("Цвет темы")
                .withToggled(true);
        this.customColor = new ColorSetting() {
            @Override
            public final boolean isVisible() {
                return !JumpCircle.this.useThemeColor.isToggled();
            }
        }.withDisplayName("Свой цвет")
                .withColor(new Color(0, 190, 255));

        this.waveRadius = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isWaveMode();
            }
        }.withDisplayName("Радиус волны")
                .withValue(6.0f).withMin(1.0f)
                .withMax(12.0f).withStep(0.5f);
        this.waveThickness = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isWaveMode();
            }
        }.withDisplayName("Толщина волны")
                .withValue(0.8f).withMin(0.2f)
                .withMax(2.0f).withStep(0.1f);

        // The options are the mix label followed by every shape's display name except CUSTOM.
        // selectedShapes maps the chosen name back to an ordinal.
        this.particleShapeSetting = new SelectorWidget() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Форма частиц")
                .setValueChained(MODE_MIX)
                .setOptions(shapeOptions());
        this.particlesPerPuff = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Частиц в подушке")
                .withValue(20.0f).withMin(6.0f)
                .withMax(60.0f).withStep(1.0f);
        this.particleSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Размер частиц")
                .withValue(0.11f).withMin(0.05f)
                .withMax(0.35f).withStep(0.01f);
        this.sparkForce = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Сила разлёта")
                .withValue(1.0f).withMin(0.3f)
                .withMax(3.0f).withStep(0.1f);
        this.spreadTime = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Разлёт, сек")
                .withValue(2.5f).withMin(0.6f)
                .withMax(5.0f).withStep(0.1f);
        // The options are built from the material labels. selectedMaterial falls back to GLOSSY if
        // the stored label matches none of them.
        this.materialSetting = new SelectorWidget() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Материал")
                .setValueChained(LightingRenderer.Material.GLOSSY.getLabel())
                .setOptions(materialNames());
        this.orbEnabled = new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Ореол")
                .withToggled(true);
        this.ringOnTouch = new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return isParticleMode();
            }
        }.withDisplayName("Кольцо при касании")
                .withToggled(true);
        this.addSettings(modeSetting, eventSetting, fromFirstPerson, radius, ringThickness, lifeMillis, ringCount, ringStep, growEnabled, growFactor, fadeEnabled, fillEnabled, fillDensity, rotationSpeed, useThemeColor, customColor, waveRadius, waveThickness, particleShapeSetting, particlesPerPuff, particleSize, sparkForce, spreadTime, materialSetting, orbEnabled, ringOnTouch);
    }

    /**
     * Ring mode is whatever is neither wave nor particle mode, which makes it the default for
     * unrecognised values.
     */
    private boolean isSplashMode() {
        return !isWaveMode() && !isParticleMode();
    }

    /**
     * Used as the render base color in every mode.
     */
    private Color getRingColor() {
        // A null custom color falls through to the theme accent, so a color is always returned.
        if (!useThemeColor.isToggled()) {
            Color custom = customColor.getColor();
            if (custom != null) return custom;
        }
        return Client.instance.getThemeManager().getPalette().getAccentColor();
    }

    @Override
    public final void onTick(TickEvent event) {
        // With no player or world, every effect is dropped and lastWorld is reset, so bursts
        // cannot outlive the world they were spawned in.
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            this.circles.clear();
            this.bursts.clear();
            this.lastWorld = null;
            return;
        }
        // While a class_418 screen is open, effects are cleared and wasOnGround is forced true.
        // This way the next airborne tick after it closes counts as a take-off only if the player
        // is actually in the air.
        if (client.field_1755 instanceof class_418) {
            this.circles.clear();
            this.bursts.clear();
            this.wasOnGround = true;
            return;
        }
        boolean onGround = player.method_24828();
        // A different player object resyncs wasOnGround to the current state, so switching players
        // never fires an event on its first tick.
        if (player != this.lastPlayer.get()) {
            this.lastPlayer = new WeakReference<>(player);
            this.wasOnGround = onGround;
            this.lastGroundY = Double.NaN;
        }
        // Only a transition fires anything. Holding a state for many ticks adds nothing.
        if (onGround != this.wasOnGround) {
            if (isParticleMode()) {
                // Particles fire only on take-off (onGround now false), with upward velocity above
                // FALL_THRESHOLD, and when isSafeToSpawn passes. Landing never spawns a puff here.
                if (!onGround && player.method_18798().field_1351 > FALL_THRESHOLD && isSafeToSpawn(player)) {
                    spawnParticleGroup(player);
                }
            } else {
                String mode = eventSetting.getValue();
                // With BOTH, every transition triggers. Otherwise a landing needs LANDING and a
                // take-off needs JUMP. For example, with JUMP selected, touching down adds
                // nothing.
                boolean trigger = MODE_BOTH.equals(mode)
                        || (onGround ? MODE_LANDING.equals(mode) : MODE_JUMP.equals(mode));
                if (trigger) {
                    // On landing the circle sits at the current Y. On take-off the player has
                    // already risen, so the Y recorded while still grounded is used instead, or
                    // the floored current Y if none was recorded.
                    double base = onGround ? player.method_23318()
                            : Double.isNaN(this.lastGroundY)
                            ? Math.floor(player.method_23318())
                            : this.lastGroundY;
                    // Raised 0.05 above the base so the ring is not drawn flush with the block
                    // top. The same list also feeds the wave path, which uses this point's block
                    // position as its origin.
                    this.circles.add(new JumpCircle.Circle(new class_243(player.method_23317(), base + 0.05, player.method_23321())));
                }
            }
            this.wasOnGround = onGround;
        }
        // Updated only on grounded ticks, so during a jump it keeps the take-off height.
        this.lastGroundY = onGround ? player.method_23318() : this.lastGroundY;
        long now = System.currentTimeMillis();
        long life = (long) lifeMillis.getValue();
        // Expiry uses wall-clock milliseconds against the current lifeMillis, so shortening the
        // setting removes older circles on the next tick.
        this.circles.removeIf(c -> now - c.birthTime > life);
        // Runs every tick, even without a transition, so existing bursts keep simulating while the
        // player moves.
        updateParticles(player, onGround);
    }

    @Override
    public final void onRender(RenderContext ctx) {
        // Returns early when there is no world, and in first person when the first-person option
        // is off.
        if (client.field_1687 == null || isRenderingDisabled()) return;
        if (!this.bursts.isEmpty()) {
            renderParticles(ctx);
        }
        // Wave circles are drawn here. Ring-mode circles are drawn by onRenderEvent, which draws
        // nothing in wave mode, so each circle is rendered by one path only.
        if (isWaveMode() && !this.circles.isEmpty()) {
            drawCircles();
        }
    }

    /**
     * Spawning and burst updates both require all five of these player checks to be false.
     */
    private static boolean isSafeToSpawn(class_746 player) {
        return !player.method_31549().field_7479 && !player.method_6128()
                && !player.method_5765() && !player.method_5799() && !player.method_6101();
    }

    private void spawnParticleGroup(class_746 player) {
        class_638 world = client.field_1687;
        // A world change since the last spawn discards all bursts before the new one is added.
        if (world != this.lastWorld) {
            this.bursts.clear();
            this.lastWorld = world;
        }
        // Looks up to 4 blocks below a point just above the feet. If nothing is found, the floored
        // player Y serves as the surface.
        double surfaceY = collisionProbe.findFloorBelow(
                player.method_23317(), player.method_23318() + 0.01, player.method_23321(), 4);
        if (Double.isNaN(surfaceY)) surfaceY = Math.floor(player.method_23318());
        int count = Math.round(particlesPerPuff.getValue());
        // When ModuleOverrides reports the controller as enabled, the count is halved but kept at
        // no fewer than 6. For example, 20 becomes 10 and 8 becomes 6.
        if (ModuleOverrides.isControllerEnabled()) {
            count = Math.max(6, count / 2);
        }
        // The spread time in seconds is multiplied by 20 to get ticks, so the default 2.5 s gives
        // 50.
        ParticleBurst.Style style = new ParticleBurst.Style(
                count,
                particleSize.getValue(),
                radius.getValue(),
                this.sparkForce.getValue(),
                Math.round(this.spreadTime.getValue() * 20.0f),
                selectedShapes());
        this.bursts.add(new ParticleBurst(style, player.method_23317(), surfaceY, player.method_23321(), this.random));
        // Keeps only the newest MAX_GROUPS bursts by removing from the front of the list.
        while (this.bursts.size() > MAX_GROUPS) {
            this.bursts.removeFirst();
        }
    }

    /**
     * Returns the shared DEFAULT_SHAPES array for the mix option, or a fresh single-element array
     * for one named shape. CUSTOM is never returned, even if its name were selected.
     */
    private int[] selectedShapes() {
        String mode = this.particleShapeSetting.getValue();
        if (mode == null || MODE_MIX.equals(mode)) {
            return DEFAULT_SHAPES;
        }
        for (ShapeMeshes.Shape shape : SHAPES) {
            if (shape.getDisplayName().equals(mode) && shape != ShapeMeshes.Shape.CUSTOM) {
                return new int[]{shape.ordinal()};
            }
        }
        return DEFAULT_SHAPES;
    }

    private static String[] shapeOptions() {
        List<String> options = new ArrayList<>();
        options.add(MODE_MIX);
        for (ShapeMeshes.Shape shape : SHAPES) {
            if (shape != ShapeMeshes.Shape.CUSTOM) options.add(shape.getDisplayName());
        }
        return options.toArray(new String[0]);
    }

    private static String[] materialNames() {
        String[] names = new String[MATERIALS.length];
        for (int i = 0; i < MATERIALS.length; i++) names[i] = MATERIALS[i].getLabel();
        return names;
    }

    /**
     * Accepts the local label or the English word "Wave" in any letter case.
     */
    private boolean isWaveMode() {
        String mode = modeSetting.getValue();
        return MODE_WAVE.equals(mode) || "Wave".equalsIgnoreCase(mode);
    }

    private void drawCircles() {
        long now = System.currentTimeMillis();
        // Clamped to at least 1 ms to keep the progress division finite.
        float life = Math.max(1.0f, lifeMillis.getValue());
        Color color = getRingColor();
        float maxR = waveRadius.getValue();
        float thickness = this.waveThickness.getValue();
        for (JumpCircle.Circle circle : this.circles) {
            float progress = (now - circle.birthTime) / life; // 0..1
            if (progress < 0.0f || progress >= 1.0f) {
                continue;
            }
            // Ease-out quadratic: progress 0.5 gives 1 - 0.25 = 0.75, so with waveRadius 6 the
            // ring sits at 0.35 + 4.5 = 4.85 blocks.
            float expand = 1.0f - (1.0f - progress) * (1.0f - progress);
            float currentRadius = 0.35f + maxR * expand;
            drawCircleBlocks(circle, progress, currentRadius, maxR, thickness, color);
        }
    }

    /**
     * Outlines the block tops whose horizontal distance from the origin lies within thickness of
     * currentRadius. Each column's surface lookup is cached in the circle, so every column is
     * probed only once per circle.
     */
    private void drawCircleBlocks(JumpCircle.Circle circle, float progress, float currentRadius, float maxRadius, float thickness, Color color) {
        // Fades linearly from 0.75 at birth to 0 at the end of the life.
        float alphaFade = (1.0f - progress) * 0.75f;
        int renderedBlocks = 0;
        // Caps how many block shapes one circle draws per frame. Later columns in scan order are
        // skipped once the cap is reached.
        int maxBlocks = 260;

        // Cache arrays are sized for the wave's full radius. With waveRadius 6 the side is 13,
        // giving 169 columns.
        int maxScanRadius = (int) Math.ceil(maxRadius);
        int side = maxScanRadius * 2 + 1;
        // A change to the wave radius setting replaces the cache arrays, so every column is probed
        // again.
        if (circle.radiusBlocks != maxScanRadius) {
            circle.radiusBlocks = maxScanRadius;
            circle.blocks = new class_2338[side * side];
            circle.voxelShapes = new class_265[side * side];
            circle.visited = new boolean[side * side];
        }

        for (int x = -maxScanRadius; x <= maxScanRadius; ++x) {
            for (int z = -maxScanRadius; z <= maxScanRadius; ++z) {
                // Column distances are measured from the origin block's corner in whole-block
                // steps, not from the exact landing point.
                double distance = Math.sqrt(x * x + z * z);
                double delta = Math.abs(distance - currentRadius);
                if (delta > thickness) continue;

                // Row-major cell index. For example, x = -6, z = 0 at radius 6 gives 0 * 13 + 6 =
                // 6.
                int index = (x + maxScanRadius) * side + (z + maxScanRadius);
                // Marked visited before the lookup, so a column with no surface is not searched
                // again on later frames.
                if (!circle.visited[index]) {
                    circle.visited[index] = true;
                    class_2338 surface = findSurfaceBelow(circle.origin.method_10069(x, 0, z));
                    if (surface != null) {
                        class_265 shape = client.field_1687.method_8320(surface)
                                .method_26218(client.field_1687, surface);
                        // Columns whose surface has an empty shape stay null and are skipped
                        // below.
                        if (!shape.method_1110()) {
                            circle.blocks[index] = surface;
                            circle.voxelShapes[index] = shape;
                        }
                    }
                }

                class_2338 pos = circle.blocks[index];
                if (pos == null) continue;

                // Cells right on the ring get full strength, and cells at the edge of the
                // thickness keep 35%. For example, delta 0.4 with thickness 0.8 gives 1 - 0.5 ×
                // 0.65 = 0.675.
                float ringFade = 1.0f - (float) (delta / thickness) * 0.65f;
                // For example, progress 0.2 gives alphaFade 0.6, and with ringFade 0.675 the alpha
                // is round(0.6 × 0.675 × 245) = 99.
                int alpha = Math.round(alphaFade * ringFade * 245.0f);
                DebugShapeRenderer.getInstance().renderShapeCached(pos, circle.voxelShapes[index], ColorUtils.withAlpha(color.getRGB(), alpha), 1.0f + thickness * 1.5f, true, true);
                ++renderedBlocks;
                if (renderedBlocks >= maxBlocks) return;
            }
        }
    }

    // ---- particle bursts (particle mode only) ----

    private void renderParticles(RenderContext ctx) {
        // Gathers the active particles of every burst into one list, so they go through one
        // collect call and one batch.
        this.scratchList.clear();
        for (ParticleBurst burst : this.bursts) {
            burst.collectActive(this.scratchList);
        }
        Color base = getRingColor();
        // The base color is converted to HSB once per frame into the shared buffer. computeColor
        // reads it for each particle.
        Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), this.hsbBuffer);
        LightingRenderer.Material material = selectedMaterial();
        int count = this.particleRenderer.collect(ctx, this.scratchList, particle -> {
            return InstanceBatch.computeColor(this.hsbBuffer, particle);
        });
        // The batch is rendered only when collect reports at least one instance.
        if (count > 0) {
            this.particleRenderer.renderBatch(material, InstanceBatch.shapeMeshes);
        }
        this.scratchList.clear();

        float delta = ctx.getTickDelta().method_60637(false);
        class_243 camera = client.field_1773.method_19418().method_71156();
        // Ground flashes and glow sprites run only when the touch ring option is on and at least
        // one burst is inside its BURST_RANGE window.
        boolean hasBurstFlashes = this.ringOnTouch.isToggled() && hasBurstParticles(delta);

        if (hasBurstFlashes) {
            class_4587.class_4665 pose = ctx.getMatrices().method_23760();
            class_1921 flatType = RenderTypes.getTrianglesType(false);
            class_4588 flatBuf = VertexBuffers.getConsumer(flatType);
            for (ParticleBurst burst : this.bursts) {
                // Bursts outside the burst phase return -1 and are skipped, as are those whose
                // flash has finished.
                float progress = particleProgress(burst, delta, BURST_RANGE);
                if (progress < 0.0f || progress >= 1.0f) continue;
                float expand = ShapeRenderer.easeOutCubic(progress);
                float groundR = burst.getStyle().radius();
                // Positions are made relative to the camera because the pose matrix is used
                // without a camera translation.
                class_243 anchor = new class_243(
                        burst.getBurstX() - camera.field_1352,
                        burst.getBurstY() + 0.02 - camera.field_1351,
                        burst.getBurstZ() - camera.field_1350);
                // Quadratic fade from 0.55 to 0. For example, progress 0.5 gives 0.55 × 0.25 ≈
                // 0.14.
                float alpha = 0.55f * (1.0f - progress) * (1.0f - progress);
                // The radius grows from 0.15 to 0.15 + 0.8 + 2.2 × groundR. For example, the
                // default ground radius 0.8 ends at 2.71. The width grows from 0.18 to 0.48.
                ShapeRenderer.drawRingGlow(flatBuf, pose, anchor,
                        0.15f + expand * (0.8f + groundR * 2.2f), 0.18f + progress * 0.3f, base, alpha);
            }
            // The triangle batch is ended once after all flashes, not once per burst.
            VertexBuffers.endBatch(flatType);
        }
        // The sprite callback is passed only while flashes are active. Otherwise renderGlow
        // receives null.
        InstanceBatch.Glow glow = hasBurstFlashes ? sprites
                -> addGlowSprites(sprites, camera, delta, base) : null;
        particleRenderer.renderGlow(material, this.orbEnabled.isToggled(), glow);
    }

    /**
     * -1 outside the burst phase, otherwise the ticks since the burst divided by range.
     */
    private static float particleProgress(ParticleBurst burst, float delta, float range) {
        if (burst.getPhase() != ParticleBurst.Phase.BURST || burst.getBurstTick() < 0) return -1.0f;
        // Subtracting 1 and adding the partial tick makes the first burst tick start at 0. For
        // example, tick 5 at delta 0.5 with range 12 gives 4.5 / 12 = 0.375.
        return Math.max(0.0f, burst.getBurstTick() - 1 + delta) / range;
    }

    /**
     * Whether any burst is still within its visible range.
     */
    private boolean hasBurstParticles(float delta) {
        // Uses the same BURST_RANGE window as the flash loop in renderParticles, so the two agree
        // on whether anything is drawn.
        for (ParticleBurst burst : this.bursts) {
            float t = particleProgress(burst, delta, BURST_RANGE);
            if (t >= 0.0f && t < 1.0f) return true;
        }
        return false;
    }

    /**
     * Adds an outer glow sprite and a lighter, shorter-lived core sprite for each
     * burst within its glow range.
     */
    private void addGlowSprites(ShapeRenderer.Sprites sprites, class_243 camera, float delta, Color base) {
        // The core sprite uses the base color mixed 60% toward white.
        Color hot = ShapeRenderer.lerpColor(base, Color.WHITE, 0.6f);
        for (ParticleBurst burst : this.bursts) {
            // Uses the shorter GLOW_RANGE, so sprites vanish before the ground flash ends.
            float progress = particleProgress(burst, delta, GLOW_RANGE);
            if (progress < 0.0f || progress >= 1.0f) continue;
            float fade = 1.0f - progress;
            class_243 anchor = new class_243(
                    burst.getBurstX() - camera.field_1352,
                    burst.getBurstY() + 0.12 - camera.field_1351,
                    burst.getBurstZ() - camera.field_1350);
            float groundR = burst.getStyle().radius();
            float outer = groundR * (0.9f + ShapeRenderer.easeOutCubic(progress) * 1.4f);
            // The core grows linearly. For example, groundR 0.8 at progress 0.5 gives 0.8 × (0.35
            // + 0.25) = 0.48.
            float inner = groundR * (0.35f + progress * 0.5f);
            // The outer sprite fades with the square of the remaining time and the core with its
            // cube. At progress 0.5 that gives 0.1125 and 0.0875.
            sprites.drawSpriteAt(anchor, outer, base, 0.45f * fade * fade);
            sprites.drawSpriteAt(anchor, inner, hot, 0.7f * fade * fade * fade);
        }
    }

    /**
     * True in first-person view unless rendering in first person is enabled.
     */
    private boolean isRenderingDisabled() {
        return !this.fromFirstPerson.isToggled()
                && client.field_1690.method_31044().method_31034();
    }

    /**
     * Matches by label and falls back to GLOSSY when the stored name matches no material.
     */
    private LightingRenderer.Material selectedMaterial() {
        String name = this.materialSetting.getValue();
        for (LightingRenderer.Material material : MATERIALS) {
            if (material.getLabel().equals(name)) return material;
        }
        return LightingRenderer.Material.GLOSSY;
    }

    /**
     * First loaded, non-air block with a collision shape, scanning from one block
     * above down to five blocks below the given position, or null if there is none.
     */
    private class_2338 findSurfaceBelow(class_2338 column) {
        // Seven candidates, from one above the column down to five below, checked top first so the
        // highest solid block wins.
        for (int dy = 1; dy >= -5; dy--) {
            class_2338 pos = column.method_10086(dy);
            if (!client.field_1687.method_24794(pos)) continue;
            class_2680 state = client.field_1687.method_8320(pos);
            if (state.method_26215() || state.method_26218(client.field_1687,
                    pos).method_1110()) {
                continue;
            }
            return pos;
        }
        return null;
    }

    private boolean isParticleMode() {
        String mode = this.modeSetting.getValue();
        // Accepts the local label or the English word "Particles" in any letter case.
        return MODE_PARTICLES.equals(mode) || "Particles".equalsIgnoreCase(mode);
    }

    @Override
    public final void onRenderEvent(RenderContextEvent event) {
        // Draws only in ring mode, only when circles exist and client.field_1773 is present, and
        // respects the first-person option.
        if (!isSplashMode() || this.circles.isEmpty() || client.field_1773 == null || isRenderingDisabled()) return;
        class_243 camera = client.field_1773.method_19418().method_71156();
        class_4587 stack = event.getMatrixStack();
        long now = System.currentTimeMillis();
        float life = Math.max(1.0f, lifeMillis.getValue());
        // Only RGB is kept here. drawRings combines it with a per-ring alpha in the top byte.
        int rgb = getRingColor().getRGB() & 0xFFFFFF;
        int count = Math.max(1, Math.round(ringCount.getValue()));
        // The rotation clock wraps every 36 seconds of wall time. For example, 90 degrees per
        // second at 10 s into the cycle gives 900 degrees.
        float rot = (float) Math.toRadians(rotationSpeed.getValue() * (now % 36000L) / 1000.0);
        // The fill pass runs first into the glow layer, with only the glow buffer non-null. The
        // outline pass then runs into the flat layer, with only the flat buffer non-null.
        if (this.fillEnabled.isToggled()) {
            class_1921 glowLayer = RenderTypes.getGlowType(false);
            drawRings(stack, VertexBuffers.getConsumer(glowLayer), null, camera, now, life, rgb, count, rot);
            VertexBuffers.endBatch(glowLayer);
        }
        class_1921 flatLayer = RenderTypes.getFlatType(false);
        drawRings(stack, null, VertexBuffers.getConsumer(flatLayer), camera, now, life, rgb, count, rot);
        VertexBuffers.endBatch(flatLayer);
    }

    private void updateParticles(class_746 player, boolean onGround) {
        // With no bursts, the floor lookup and the world check are skipped entirely.
        if (this.bursts.isEmpty()) return;
        // The list is cleared but lastWorld is left unchanged. spawnParticleGroup sets it the next
        // time a puff is spawned.
        if (client.field_1687 != this.lastWorld) {
            this.bursts.clear();
            return;
        }
        // While client.method_1493 reports true, no burst advances or expires.
        if (client.method_1493()) return;
        class_243 vel = player.method_18798();
        // This deeper lookup (24 blocks) is done once per tick and shared by all bursts. Each
        // burst gets the same player position, velocity, floor and safety flag.
        double floorY = collisionProbe.findFloorBelow(
                player.method_23317(), player.method_23318() + 0.01, player.method_23321(), 24);
        boolean safe = isSafeToSpawn(player);
        for (ParticleBurst burst : this.bursts) {
            burst.update(player.method_23317(), player.method_23321(),
                    vel.field_1352, vel.field_1350,
                    player.method_23318(), vel.field_1351, onGround,
                    floorY, safe, this.collisionProbe);
        }
        // Finished bursts are removed only after every burst has been updated, so the list is not
        // changed during iteration.
        this.bursts.removeIf(ParticleBurst::isFinished);
    }

    /**
     * Emits one ring: line segments with their direction as normal into flatBuffer,
     * and a filled disc with the fill density applied to its alpha into glowBuffer,
     * for whichever of the two is non-null.
     */
    private void emitRing(class_4587.class_4665 pose, class_4588 glowBuffer, class_4588 flatBuffer, float ring, float rot, int argb) {
        // The fill keeps the ring's RGB and scales its alpha by the density percent. For example,
        // alpha 235 at density 35 gives round(82.25) = 82.
        int glowArgb = glowBuffer == null
                ? 0
                : Math.round((argb >>> 24) * fillDensity.getValue() / 100.0f) << 24
                | (argb & 0xFFFFFF);
        float tubeRadius = ringThickness.getValue();
        float prevX = 0.0f;
        float prevZ = 0.0f;
        // Each iteration after the first emits the segment from the previous point to the current
        // one, so 48 segments are produced.
        for (int i = 0; i <= RING_SEGMENTS; ++i) {
            float angle = (float) (Math.PI * 2 * i / RING_SEGMENTS) + rot;
            float x = (float) Math.cos(angle) * ring;
            float z = (float) Math.sin(angle) * ring;
            if (i > 0) {
                if (flatBuffer != null) {
                    // Each segment's direction, normalised, is written as the normal of both its
                    // vertices.
                    Vector3f n = new Vector3f(x - prevX, 0.0f, z - prevZ).normalize();
                    flatBuffer.method_56824(pose, prevX, 0.0f, prevZ).method_39415(argb)
                            .method_60831(pose, n.x, n.y, n.z).method_75298(tubeRadius);
                    flatBuffer.method_56824(pose, x, 0.0f, z).method_39415(argb)
                            .method_60831(pose, n.x, n.y, n.z).method_75298(tubeRadius);
                }
                // Four vertices per segment, with the centre first and last, so each segment forms
                // a wedge from the ring's centre out to its edge.
                if (glowBuffer != null) {
                    glowBuffer.method_56824(pose, 0.0f, 0.0f, 0.0f).method_39415(glowArgb);
                    glowBuffer.method_56824(pose, prevX, 0.0f, prevZ).method_39415(glowArgb);
                    glowBuffer.method_56824(pose, x, 0.0f, z).method_39415(glowArgb);
                    glowBuffer.method_56824(pose, 0.0f, 0.0f, 0.0f).method_39415(glowArgb);
                }
            }
            prevX = x;
            prevZ = z;
        }
    }

    private void drawRings(class_4587 stack, class_4588 glowBuffer, class_4588 flatBuffer, class_243 camera,
                           long now, float life, int rgb, int count, float rot) {
        for (JumpCircle.Circle circle : this.circles) {
            // Progress is clamped to 1. Growth rises linearly from 1 to growFactor, so growFactor 2
            // at progress 0.5 gives 1.5.
            float progress = Math.min(1.0f, (now - circle.birthTime) / life);
            // The radius, step and growth settings are read for every ring, so changes apply to
            // circles already alive.
            float growth = this.growEnabled.isToggled()
                    ? 1.0f + (this.growFactor.getValue() - 1.0f) * progress : 1.0f;
            // With fading on, alpha falls as 1 - progress², so it stays high early and drops
            // quickly near the end.
            float alpha = this.fadeEnabled.isToggled() ? 1.0f - progress * progress : 1.0f;
            int baseAlpha = Math.round(235.0f * alpha);
            // Nearly invisible circles are skipped without touching the matrix stack.
            if (baseAlpha <= 1) continue;
            // The push here and the pop at the end of each circle keep the per-circle translation
            // from reaching the next circle or the caller.
            stack.method_22903();
            stack.method_22904(circle.center.field_1352 - camera.field_1352, circle.center.field_1351 - camera.field_1351, circle.center.field_1350 - camera.field_1350);
            class_4587.class_4665 pose = stack.method_23760();
            for (int index = 0; index < count; ++index) {
                float ring = (this.radius.getValue() + index * this.ringStep.getValue()) * growth;
                if (ring <= 0.0f) continue;
                // Each outer ring loses 15%. For example, with baseAlpha 176 the third ring (index
                // 2) gets round(176 × 0.7) = 123. At most 5 rings are drawn, so the factor never
                // goes below 0.4.
                float fade = 1.0f - index * 0.15f;
                // Alpha is kept at 1 or more so it never reaches zero in the packed color.
                int ringAlpha = Math.max(1, Math.round(baseAlpha * fade));
                // The alpha is shifted into the top byte above the 24-bit RGB.
                emitRing(pose, glowBuffer, flatBuffer, ring, rot, (ringAlpha << 24) | rgb);
            }
            stack.method_22909();
        }
    }

    /**
     * lastPlayer is forgotten, so the next tick resyncs wasOnGround and drops lastGroundY.
     */
    @Override
    public final void onDisable() {
        // All lists are emptied so nothing is drawn or simulated after re-enabling until a new
        // event occurs.
        this.circles.clear();
        this.bursts.clear();
        this.scratchList.clear();
        this.lastWorld = null;
        this.wasOnGround = true;
        this.lastPlayer = new WeakReference<>(null);
    }

    /**
     * One ring or wave event. It stores the event point and its block, its creation time, and the
     * per-column surface cache that drawCircleBlocks fills in.
     */
    private static final class Circle {
        private final class_243 center;
        private final class_2338 origin;
        /**
         * Set in wall-clock milliseconds when the object is created, which is the moment onTick
         * detects the transition.
         */
        private final long birthTime = System.currentTimeMillis();
        /**
         * -1 means no cache has been allocated yet, so the first wave draw always allocates the
         * arrays.
         */
        private int radiusBlocks = -1;
        private class_2338[] blocks;
        private class_265[] voxelShapes;
        private boolean[] visited;

        private Circle(class_243 center) {
            this.center = center;
            // The block position of the centre. Wave columns are offset from this position and
            // searched downward from it.
            origin = class_2338.method_49638(center);
        }
    }
}
