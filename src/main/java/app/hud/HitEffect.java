/*
 * Draws a short-lived visual effect where an entity is hit, in one of ten selectable styles.
 * onEvent turns each hit into an Impact that records the hit point, the entity origin, a face
 * normal, the ground height below and a random seed; at most eight are kept. On each render event,
 * handleEvent drops impacts older than the duration setting and lets survivors follow their
 * entity. It then draws them in camera-relative world space in up to four batched passes
 * (triangles, soft glow sprites, drop sprites, splat sprites), chosen by the mode. The shared
 * random field is reseeded from each impact's seed before use, so each frame rebuilds the same
 * pseudo-random layout and the effect does not flicker.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public final class HitEffect extends Module implements RenderListener, ClientEventHandler, Listener, KeyListener {
    /**
     * Upper bound on live impacts; spawnImpact drops the oldest entries once a new hit pushes the
     * list past this count.
     */
    private static final int MAX_IMPACTS = 8;
    /**
     * Tolerance in world units for getFaceNormal: the point must lie within 0.02 of a bounding box
     * face to count as on that face.
     */
    private static final double GROUND_EPSILON = 0.02;
    private static final Color DEFAULT_COLOR = new Color(0, 185, 255);
    private static final Color BLOOD_COLOR = new Color(150, 12, 24);
    /**
     * The mode constants are the display strings stored as the selector value, and the renderers
     * pick their branch with equals and switch on exactly these strings.
     */
    public static final String MODE_SHOCKWAVE = "Ударная волна";
    public static final String MODE_SPARKS = "Искры";
    public static final String MODE_FLASH = "Вспышка";
    public static final String MODE_SLICE = "Разрез";
    public static final String MODE_SPHERE = "Сфера";
    public static final String MODE_BLOOD = "Кровь";
    public static final String MODE_NEEDLES = "Иглы";
    public static final String MODE_HOLES = "Пробоины";
    public static final String MODE_CRACKS = "Трещины";
    public static final String MODE_GLITCH = "Глитч";
    /**
     * Selector options in display order; normalizeMode passes a value through unchanged only if it
     * equals one of these entries.
     */
    private static final String[] MODES = {MODE_SHOCKWAVE, MODE_SPARKS, MODE_FLASH, MODE_SLICE, MODE_SPHERE,
            MODE_BLOOD, MODE_NEEDLES, MODE_HOLES, MODE_CRACKS, MODE_GLITCH};
    private static final int SPHERE_SEGMENTS = 24;
    /**
     * Also serves as the number of latitude bands in renderSphere, so the ring tables hold one
     * more entry than there are bands.
     */
    private static final int SHOCKWAVE_TOP_INDEX = 10;
    private static final double[] SIN_RING = new double[SHOCKWAVE_TOP_INDEX + 1];
    private static final double[] COS_RING = new double[SHOCKWAVE_TOP_INDEX + 1];
    private static final double[] SIN_CIRCLE = new double[SPHERE_SEGMENTS + 1];
    private static final double[] COS_CIRCLE = new double[SPHERE_SEGMENTS + 1];

    // Precomputed latitude (-90..90 degrees) and longitude (full circle) tables for the sphere mesh
    static {
        // Eleven latitudes in steps of 18 degrees: i = 0 gives -90, i = 5 gives 0 (equator, sin 0,
        // cos 1), and i = 10 gives +90.
        for (int i = 0; i <= SHOCKWAVE_TOP_INDEX; i++) {
            double angle = Math.PI * i / SHOCKWAVE_TOP_INDEX - Math.PI / 2.0;
            SIN_RING[i] = Math.sin(angle);
            COS_RING[i] = Math.cos(angle);
        }
        // Twenty-five entries for 24 segments; entry 24 repeats angle 0, so renderSphere can read
        // seg + 1 without wrapping the index and the circle closes.
        for (int i = 0; i <= SPHERE_SEGMENTS; i++) {
            double angle = Math.PI * 2.0 * i / SPHERE_SEGMENTS;
            SIN_CIRCLE[i] = Math.sin(angle);
            COS_CIRCLE[i] = Math.cos(angle);
        }
    }

    /**
     * Every assignment goes through normalizeMode, so a stored or loaded value outside MODES
     * becomes a known mode instead of matching no render branch.
     */
    private final SelectorWidget mode = new SelectorWidget() {
        @Override
        public void setValue(String value) {
            super.setValue(normalizeMode(value));
        }
    }.withDisplayName("Режим").setValueChained(MODE_SHOCKWAVE).setOptions(MODES);
    private final FloatSetting size = new FloatSetting().withDisplayName("Размер")
            .withValue(1.6F).withMin(0.4F).withMax(4.0F).withStep(0.1F);
    /**
     * Hidden for shockwave, slice and sphere because their renderers in this class never read
     * density.
     */
    private final FloatSetting density = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return !mode.isSelected(MODE_SHOCKWAVE) && !mode.isSelected(MODE_SLICE) && !mode.isSelected(MODE_SPHERE);
        }
    }.withDisplayName("Плотность").withValue(24).withMin(6).withMax(48).withStep(2);
    private final FloatSetting duration = new FloatSetting()
            .withDisplayName("Длительность, мс")
            .withValue(650)
            .withMin(200)
            .withMax(2000)
            .withStep(50);
    /**
     * Hidden for blood and glitch because neither of their render paths receives the white core
     * flag.
     */
    private final BooleanSetting whiteCore = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return !mode.isSelected(MODE_BLOOD) && !mode.isSelected(MODE_GLITCH);
        }
    }.withDisplayName("Белое ядро").withToggled(true);
    /**
     * Hidden in blood mode, where getImpactColor ignores this toggle and uses bloodThemeColor
     * instead.
     */
    private final BooleanSetting useThemeColor = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return !mode.isSelected(MODE_BLOOD);
        }
    }.withDisplayName("Цвет темы").withToggled(true);
    private final ColorSetting sphereColor = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return !useThemeColor.isToggled() && !mode.isSelected(MODE_BLOOD);
        }
    }.withDisplayName("Цвет эффекта").withColor(DEFAULT_COLOR);
    /**
     * Only consulted by getImpactColor when the mode is blood; bloodColor is shown only while this
     * toggle is off.
     */
    private final BooleanSetting bloodThemeColor = new BooleanSetting() {
        @Override
        public boolean isEnabled() {
            return mode.isSelected(MODE_BLOOD);
        }
    }.withDisplayName("Кровь цветом темы").withToggled(false);
    private final ColorSetting bloodColor = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return mode.isSelected(MODE_BLOOD) && !bloodThemeColor.isToggled();
        }
    }.withDisplayName("Цвет крови").withColor(BLOOD_COLOR);
    /**
     * Oldest impact first; spawnImpact appends and trims from the front, and handleEvent prunes by
     * age.
     */
    private final List<Impact> impacts = new ArrayList<>();
    /**
     * Shared generator that is reseeded per impact inside each renderer; its sequence is only
     * meaningful right after a setSeed call.
     */
    private final Random random = new Random();

    public HitEffect() {
        super(new ModuleInfo("HitEffect", ModuleCategory.RENDER,
                "Показывает эффект в точке попадания по цели."));
        addSettings(mode, duration, size, density, whiteCore, useThemeColor, sphereColor, bloodThemeColor, bloodColor);
    }

    // Maps legacy mode names onto the current ones
    private static String normalizeMode(String value) {
        if (value == null) {
            return MODE_SHOCKWAVE;
        }
        // Exact matches return early, so the legacy switch below only sees names that are not
        // current modes.
        for (String m : MODES) {
            if (m.equals(value)) {
                return value;
            }
        }
        // Any unrecognised name, including an empty one, ends on the default shockwave.
        return switch (value) {
            case "Shards", "Осколки" -> MODE_SPARKS;
            case "Flash", "Вспышка" -> MODE_FLASH;
            case "Vortex", "Lightning", "Вихрь", "Молния" -> MODE_SLICE;
            case "Dome", "Купол" -> MODE_SPHERE;
            default -> MODE_SHOCKWAVE;
        };
    }

    @Override
    public void handleEvent(RenderContext event) {
        if (client.field_1687 == null || impacts.isEmpty()) {
            return;
        }

        long now = System.nanoTime();
        // The duration setting is in milliseconds and startTime is in nanoseconds: 650 ms becomes
        // 650,000,000 ns.
        long effectTime = (long) (duration.getValue() * 1_000_000.0F);
        // Pruning runs before the shadow-pass check, so expired impacts are removed even on frames
        // that draw nothing.
        impacts.removeIf(it -> now - it.startTime >= effectTime);
        // Returning during a shadow pass keeps the effects out of the shadow render; the pruning
        // above has already run.
        if (impacts.isEmpty() || ModCompat.isRenderingShadowPass()) {
            return;
        }

        class_4587 matrices = event.getMatrices();
        class_4184 camera = client.field_1773.method_19418();
        class_243 cameraPos = camera.method_71156();
        // Camera right and up axes, normalized, used to orient camera-facing sprites and the slice
        // strokes.
        class_243 rightDir = ShapeRenderer.toNormalizedVec3(camera.method_35689());
        class_243 upDir = ShapeRenderer.toNormalizedVec3(camera.method_19336());

        // Normalized again so the switches below only ever see one of the MODES strings.
        String selectedMode = normalizeMode(mode.getValue());
        Color color = getImpactColor(selectedMode);
        boolean effectWhiteCore = whiteCore.isToggled();
        int particleCount = Math.round(density.getValue());
        float effectSize = size.getValue();

        float tickDelta = event.getTickCounter().method_60637(false);
        // Updating every impact before drawing makes all passes of this frame use the same
        // followed positions.
        for (Impact impact : impacts) {
            impact.update(client.field_1687, tickDelta);
        }

        // The matrix push here is paired with method_22909 in the finally block, so the stack is
        // restored even if a renderer throws.
        matrices.method_22903();
        try {
            // Translating by the negated camera position lets renderers emit world coordinates
            // directly; they come out relative to the camera.
            matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
            class_4587.class_4665 entry = matrices.method_23760();

            // Sparks, flash and blood are drawn only as sprites, so they skip the triangle pass.
            boolean useTriangles = switch (selectedMode) {
                case MODE_SHOCKWAVE, MODE_SLICE, MODE_SPHERE, MODE_NEEDLES,
                     MODE_HOLES, MODE_CRACKS, MODE_GLITCH -> true;
                default -> false;
            };
            if (useTriangles) {
                class_1921 layer = RenderTypes.getTrianglesType(false);
                class_4588 buffer = VertexBuffers.begin(layer);
                for (Impact impact : impacts) {
                    // Normalized age of the impact, for example 325 ms into a 650 ms duration
                    // gives 0.5; the clamp keeps it within 0 to 1.
                    float progress = Math.clamp((float) (now - impact.startTime) / effectTime, 0.0F, 1.0F);
                    switch (selectedMode) {
                        case MODE_SLICE ->
                                renderSlice(buffer, entry, impact, progress, color, rightDir, upDir);
                        case MODE_SPHERE -> renderSphere(buffer, entry, impact, progress, color);
                        case MODE_NEEDLES -> RibbonRenderer.renderRibbon(buffer, entry, impact.currentPos,
                                impact.impactData, color, effectSize, particleCount, progress, effectWhiteCore, cameraPos);
                        case MODE_HOLES -> ParticleEffects.renderSwirl(buffer, entry, impact.currentPos,
                                impact.impactData, color, effectSize, progress, effectWhiteCore);
                        case MODE_CRACKS -> SparkRenderer.renderArc(buffer, entry, impact.currentPos,
                                impact.impactData, color, effectSize, particleCount, progress, effectWhiteCore);
                        case MODE_GLITCH -> Sparks.renderSpark(buffer, entry, impact.currentOrigin,
                                impact.impactData, color, effectSize, particleCount, progress, cameraPos);
                        // Reached only by shockwave, the one triangle mode without its own case.
                        default -> renderShockwave(buffer, entry, impact, progress, color);
                    }
                }
                VertexBuffers.end(layer);
            }

            // Shockwave adds its glow sprite only with the white core on; slice, sphere and glitch
            // have no sprite pass.
            boolean hasSpritePass = switch (selectedMode) {
                case MODE_SHOCKWAVE -> effectWhiteCore;
                case MODE_SPARKS, MODE_FLASH, MODE_BLOOD, MODE_NEEDLES,
                     MODE_HOLES, MODE_CRACKS -> true;
                default -> false;
            };
            if (hasSpritePass) {
                class_1921 layer = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
                class_4588 buffer = VertexBuffers.begin(layer);
                ShapeRenderer.Sprites sprites = new ShapeRenderer.Sprites(buffer, entry, rightDir, upDir);
                for (Impact impact : impacts) {
                    float progress = Math.clamp((float) (now - impact.startTime) / effectTime, 0.0F, 1.0F);
                    switch (selectedMode) {
                        case MODE_SPARKS -> renderSparks(sprites, impact, progress, color);
                        case MODE_FLASH -> renderFlash(sprites, impact, progress, color);
                        case MODE_BLOOD -> TrailEffects.renderFlash(sprites, impact.position,
                                impact.impactData, color, effectSize, progress);
                        case MODE_NEEDLES -> RibbonRenderer.renderSprites(sprites, impact.currentPos, impact.impactData,
                                color, effectSize, particleCount, progress, effectWhiteCore);
                        case MODE_HOLES -> ParticleEffects.renderBurst(sprites, impact.currentPos, impact.impactData,
                                color, effectSize, particleCount, progress, effectWhiteCore);
                        case MODE_CRACKS -> SparkRenderer.renderSpark(sprites, impact.currentPos, impact.impactData,
                                color, effectSize, progress, effectWhiteCore);
                        // Only shockwave reaches this default, because every other mode admitted
                        // to this pass has its own case.
                        default -> renderShockwaveSprites(sprites, impact, progress, color);
                    }
                }
                VertexBuffers.end(layer);
            }

            // Third pass with the drop texture: blood draws its spray here, while holes adds its
            // sparks.
            if (MODE_BLOOD.equals(selectedMode) || MODE_HOLES.equals(selectedMode)) {
                class_1921 layer = RenderTypes.getTexturedType(ShapeRenderer.dropTexture, false);
                class_4588 buffer = VertexBuffers.begin(layer);
                ShapeRenderer.Sprites sprites = new ShapeRenderer.Sprites(buffer, entry, rightDir, upDir);
                for (Impact impact : impacts) {
                    float progress = Math.clamp((float) (now - impact.startTime) / effectTime, 0.0F, 1.0F);
                    if (MODE_BLOOD.equals(selectedMode)) {
                        TrailEffects.renderSpray(sprites, impact.position, impact.impactData, color,
                                effectSize, particleCount, progress);
                    } else {
                        ParticleEffects.addSparks(sprites, impact.currentPos, impact.impactData,
                                effectSize, progress);
                    }
                }
                VertexBuffers.end(layer);
            }

            // Fourth pass, blood only, drawing the ring with the splat texture.
            if (MODE_BLOOD.equals(selectedMode)) {
                class_1921 layer = RenderTypes.getTexturedType(ShapeRenderer.splatTexture, false);
                class_4588 buffer = VertexBuffers.begin(layer);
                ShapeRenderer.Sprites sprites = new ShapeRenderer.Sprites(buffer, entry, rightDir, upDir);
                for (Impact impact : impacts) {
                    float progress = Math.clamp((float) (now - impact.startTime) / effectTime, 0.0F, 1.0F);
                    TrailEffects.renderRing(sprites, impact.position, impact.impactData, color,
                            effectSize, particleCount, progress);
                }
                VertexBuffers.end(layer);
            }
        } finally {
            matrices.method_22909();
        }
    }

    @Override
    public void onEvent(HitEvent event) {
        // Hits without a target are ignored, so no impact is created.
        class_1297 target = event.getTarget();
        if (target == null) {
            return;
        }

        spawnImpact(target);
    }

    @Override
    public void onDisable() {
        // Clearing the list means re-enabling the module never shows effects left over from
        // before.
        impacts.clear();
    }

    private void spawnImpact(class_1297 entity) {
        // Entity origin at spawn time; Impact stores it as origin, and the blood effects are drawn
        // at the fixed impact point.
        class_243 position = entity.method_73189();
        class_243 impactPos = getImpactPosition(entity);
        // Direction from the point returned by client.field_1724.method_33571() to the impact
        // point, or class_243.field_1353 when there is no field_1724.
        class_243 lookDir = client.field_1724 == null
                ? class_243.field_1353
                : impactPos.method_1020(client.field_1724.method_33571());
        // A near-degenerate vector (method_1027 below 1e-6) is replaced by a fixed (0, 0, 1)
        // direction, so stableDir is always usable as a direction and as the getFaceNormal
        // fallback.
        class_243 stableDir = lookDir.method_1027() < 1.0E-6
                ? new class_243(0.0, 0.0, 1.0)
                : lookDir.method_1029();
        class_243 direction = getFaceNormal(entity.method_5829(), impactPos, stableDir);
        double groundY = getGroundY(impactPos, position);
        // A fresh generator supplies the seed because the shared field is constantly reseeded from
        // impact seeds during rendering, so a value drawn from it would depend on the last seed it
        // was given.
        long seed = new Random().nextLong();
        ImpactData impactData = ImpactData.create(direction, stableDir, groundY,
                entity.method_17681(), entity.method_17682(), seed);
        impacts.add(new Impact(impactPos, position, System.nanoTime(), seed, entity, impactData));

        // With the limit of eight, the ninth hit removes the oldest impact, so the list never
        // holds more than MAX_IMPACTS entries.
        while (impacts.size() > MAX_IMPACTS) {
            impacts.removeFirst();
        }
    }

    // Ray-casts straight down to find the ground below the impact point
    private static double getGroundY(class_243 impactPos, class_243 position) {
        if (client.field_1687 == null) {
            return position.field_1351;
        }

        // The search reaches at most 6 units below the impact: an impact at y = 65.0 ends the ray
        // at y = 59.0.
        class_243 end = new class_243(impactPos.field_1352, impactPos.field_1351 - 6.0, impactPos.field_1350);
        class_3959 context = new class_3959(
                impactPos,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                class_3726.method_16194()
        );
        class_3965 result = client.field_1687.method_17742(context);
        // Only a result of type field_1332 supplies the ground height; any other result falls back
        // to the entity origin's y.
        return result.method_17783() == class_239.class_240.field_1332
                ? result.method_17784().field_1351
                : position.field_1351;
    }

    private Color getImpactColor(String selectedMode) {
        // Blood takes its colour either from the theme accent or from bloodColor; every other mode
        // uses useThemeColor and sphereColor, and a null colour setting falls back to the matching
        // default.
        if (MODE_BLOOD.equals(selectedMode)) {
            if (bloodThemeColor.isToggled()) {
                return Client.instance.getThemeManager().getTheme().getAccentColor();
            }
            Color color = bloodColor.getColor();
            return color == null ? BLOOD_COLOR : color;
        }
        if (useThemeColor.isToggled()) {
            return Client.instance.getThemeManager().getTheme().getAccentColor();
        }
        Color color = sphereColor.getColor();
        return color == null ? DEFAULT_COLOR : color;
    }

    private static class_243 getImpactPosition(class_1297 entity) {
        // The exact hit location is used only when client.field_1765 is an entity hit on this same
        // entity; any other target means the stored location belongs to something else.
        if (client.field_1765 instanceof class_3966 hit && hit.method_17782() == entity) {
            return hit.method_17784();
        }

        // Fallback point halfway up the entity: with method_17682 returning 1.8, the point sits
        // 0.9 above the origin.
        return entity.method_73189().method_1031(0.0, entity.method_17682() * 0.5, 0.0);
    }

    // Picks the bounding box face closest to the point; falls back to the dominant horizontal axis
    private static class_243 getFaceNormal(class_238 boundingBox, class_243 point, class_243 fallback) {
        // Signed distances from the point to the six box planes, ordered min x, max x, min y, max
        // y, min z, max z; the index of the smallest doubles as the face id in the switch below.
        double[] distances = {
                point.field_1352 - boundingBox.field_1323,
                boundingBox.field_1320 - point.field_1352,
                point.field_1351 - boundingBox.field_1322,
                boundingBox.field_1325 - point.field_1351,
                point.field_1350 - boundingBox.field_1321,
                boundingBox.field_1324 - point.field_1350
        };
        int face = 0;
        for (int i = 1; i < distances.length; i++) {
            // The strict comparison keeps the earlier face on ties, so a point exactly on an edge
            // resolves to the lower index.
            if (Math.abs(distances[i]) < Math.abs(distances[face])) {
                face = i;
            }
        }

        // A point farther than GROUND_EPSILON from every face, such as the mid-height fallback
        // inside the box, uses the reversed dominant horizontal axis of fallback. For (0.8, 0.1,
        // -0.6), |x| wins and the result is (-1, 0, 0); equal magnitudes choose z, and zero x and
        // z give a zero vector.
        if (Math.abs(distances[face]) > GROUND_EPSILON) {
            return Math.abs(fallback.field_1352) > Math.abs(fallback.field_1350)
                    ? new class_243(-Math.signum(fallback.field_1352), 0.0, 0.0)
                    : new class_243(0.0, 0.0, -Math.signum(fallback.field_1350));
        }

        // Face ids map to outward axis normals in the same order as the distances array: -X, +X,
        // -Y, +Y, -Z, +Z.
        return switch (face) {
            case 0 -> new class_243(-1.0, 0.0, 0.0);
            case 1 -> new class_243(1.0, 0.0, 0.0);
            case 2 -> new class_243(0.0, -1.0, 0.0);
            case 3 -> new class_243(0.0, 1.0, 0.0);
            case 4 -> new class_243(0.0, 0.0, -1.0);
            default -> new class_243(0.0, 0.0, 1.0);
        };
    }

    private void renderShockwave(class_4588 buffer, class_4587.class_4665 entry, Impact impact, float progress, Color color) {
        float effectSize = size.getValue();
        // The ring height comes from the spawn-time entity origin, raised by 0.02, so
        // the ring stays at the height the hit happened.
        class_243 pos = new class_243(impact.position.field_1352, impact.origin.field_1351 + 0.02,
                impact.position.field_1350);

        // The second ring starts when progress reaches 0.22 and is rescaled so both rings finish
        // at progress 1. At progress 0.5, ring 0 has t = 0.5 and ring 1 has t = 0.28 / 0.78, about
        // 0.36.
        for (int i = 0; i < 2; i++) {
            float t = (progress - i * 0.22F) / (1.0F - i * 0.22F);
            if (t <= 0.0F) {
                continue;
            }

            // The final radius is 3.4 times size, for example 5.44 at the default size of 1.6; the
            // band widens from 0.16 to 0.66 times size, and the delayed ring is drawn at 0.55 of
            // the alpha.
            float radius = 3.4F * ShapeRenderer.easeOutCubic(t) * effectSize;
            float beamWidth = (0.16F + 0.5F * t) * effectSize;
            float alpha = ShapeRenderer.flashFalloff(t) * (i == 0 ? 1.0F : 0.55F);
            ShapeRenderer.drawRingGlow(buffer, entry, pos, radius, beamWidth, color, alpha);
        }
    }

    private void renderShockwaveSprites(ShapeRenderer.Sprites sprites, Impact impact, float progress, Color color) {
        // The core sprite only lives through the first 35 percent of the effect.
        if (progress >= 0.35F) {
            return;
        }

        float effectSize = size.getValue();
        // sparkLife falls from 1 to 0 over that window. At progress 0.175 it is 0.5, giving width
        // 0.31 times size and alpha 0.25, because alpha is sparkLife squared.
        float sparkLife = 1.0F - progress / 0.35F;
        float width = (0.18F + 0.26F * (1.0F - sparkLife)) * effectSize;
        Color hot = ShapeRenderer.lerpColor(color, Color.WHITE, 0.75F);
        sprites.drawSpriteAt(impact.position, width, hot, sparkLife * sparkLife);
    }

    private void renderSphere(class_4588 buffer, class_4587.class_4665 entry, Impact impact, float progress, Color color) {
        // The radius grows from 0.25 times size to 2.15 times size along the ease curve; the alpha
        // is capped at 0.55.
        float radius = (0.25F + ShapeRenderer.easeOutCubic(progress) * 1.9F) * size.getValue();
        float alpha = ShapeRenderer.flashFalloff(progress) * 0.55F;
        // Nearly invisible frames are skipped rather than emitting 480 transparent triangles.
        if (alpha <= 0.004F) {
            return;
        }

        class_243 pos = impact.position;
        // Ten latitude bands times 24 segments, each split into two triangles; points a and b lie
        // on latitude ring, and c and d on ring + 1.
        for (int ring = 0; ring < SHOCKWAVE_TOP_INDEX; ring++) {
            double radiusA = COS_RING[ring] * radius;
            double radiusB = COS_RING[ring + 1] * radius;
            double offsetA = SIN_RING[ring] * radius;
            double offsetB = SIN_RING[ring + 1] * radius;
            double y1 = pos.field_1351 + offsetA;
            double y2 = pos.field_1351 + offsetB;
            // Alpha scales with |sin| of the latitude, so the equator band edge gets 0.25 of the
            // alpha and the poles get the full alpha.
            float fadeA = (float) Math.abs(SIN_RING[ring]);
            float fadeB = (float) Math.abs(SIN_RING[ring + 1]);
            int colorA = ShapeRenderer.colorWithAlpha(color, alpha * (0.25F + fadeA * 0.75F));
            int colorB = ShapeRenderer.colorWithAlpha(color, alpha * (0.25F + fadeB * 0.75F));

            for (int seg = 0; seg < SPHERE_SEGMENTS; seg++) {
                double cos = COS_CIRCLE[seg];
                double sin = SIN_CIRCLE[seg];
                double nextCos = COS_CIRCLE[seg + 1];
                double nextSin = SIN_CIRCLE[seg + 1];
                double ax = pos.field_1352 + cos * radiusA;
                double az = pos.field_1350 + sin * radiusA;
                double bx = pos.field_1352 + nextCos * radiusA;
                double bz = pos.field_1350 + nextSin * radiusA;
                double cx = pos.field_1352 + nextCos * radiusB;
                double cz = pos.field_1350 + nextSin * radiusB;
                double dx = pos.field_1352 + cos * radiusB;
                double dz = pos.field_1350 + sin * radiusB;

                // The two triangles a-b-c and a-c-d cover the quad between neighbouring latitudes,
                // with ring colours interpolated across it.
                ShapeRenderer.emitTriangle(buffer, entry, ax, y1, az, bx, y1, bz, cx, y2, cz, colorA, colorA, colorB);
                ShapeRenderer.emitTriangle(buffer, entry, ax, y1, az, cx, y2, cz, dx, y2, dz, colorA, colorB, colorB);
            }
        }
    }

    private void renderSlice(class_4588 buffer, class_4587.class_4665 entry, Impact impact, float progress, Color color,
                             class_243 rightDir, class_243 upDir) {
        float effectSize = size.getValue();
        // The strokes reach full length at 30 percent of the effect, while alpha follows the
        // full-duration falloff.
        float growth = ShapeRenderer.easeOutCubic(Math.min(1.0F, progress / 0.30F));
        float alpha = ShapeRenderer.flashFalloff(progress);
        Random random = this.random;
        // The +17 offset gives the slice jitter a sequence of its own, unlike renderSparks, which
        // seeds with the raw impact seed.
        random.setSeed(impact.seed + 17L);
        for (int i = 0; i < 2; i++) {
            // Two strokes in the camera plane at about 0.70 and -0.85 radians from the right axis,
            // each jittered by up to ±0.2 radians; side is dir turned 90 degrees, for the ribbon
            // width.
            double angle = (i == 0 ? 0.70 : -0.85) + (random.nextDouble() - 0.5) * 0.40;
            class_243 dir = rightDir.method_1021(Math.cos(angle)).method_1019(upDir.method_1021(Math.sin(angle))).method_1029();
            class_243 side = rightDir.method_1021(-Math.sin(angle)).method_1019(upDir.method_1021(Math.cos(angle))).method_1029();
            // At size 1.6 and full growth, halfLength is 2.0, so each stroke spans 4.0 units
            // centred on the impact; the width shrinks to 30 percent by the end.
            float halfLength = 1.25F * effectSize * growth;
            float width = 0.14F * effectSize * (1.0F - progress * 0.7F);
            class_243 from = impact.position.method_1019(dir.method_1021(-halfLength));
            // The second stroke draws at 0.7 of the alpha, and the optional white core reuses the
            // same path at 0.32 of the width and squared alpha.
            ShapeRenderer.drawArcRibbon(buffer, entry, from, dir.method_1021(halfLength * 2.0), side,
                    width, color, alpha * (i == 0 ? 1.0F : 0.7F));
            if (whiteCore.isToggled()) {
                ShapeRenderer.drawArcRibbon(buffer, entry, from, dir.method_1021(halfLength * 2.0), side,
                        width * 0.32F, Color.WHITE, alpha * alpha);
            }
        }
    }

    private void renderFlash(ShapeRenderer.Sprites sprites, Impact impact, float progress, Color color) {
        float effectSize = size.getValue();
        // The glow reaches full size within the first 16 percent of the effect.
        float popIn = ShapeRenderer.easeOutCubic(Math.min(1.0F, progress / 0.16F));
        float alpha = ShapeRenderer.flashFalloff(progress);
        sprites.drawSpriteAt(impact.position, (0.14F + 0.42F * popIn) * effectSize, color, alpha * 0.90F);
        if (whiteCore.isToggled()) {
            sprites.drawSpriteAt(impact.position, (0.06F + 0.16F * popIn) * effectSize, Color.WHITE, alpha * alpha);
        }

        Random random = this.random;
        // Mixing the seed with a fixed constant gives flash a random sequence separate from the
        // raw-seed sequence used by sparks.
        random.setSeed(impact.seed ^ 0x5DEECE66DL);
        // Half the density with a floor of 6: density 24 gives 12 streaks, and density 6 gives 3,
        // which is raised to 6.
        int count = Math.max(6, Math.round(density.getValue() / 2.0F));
        for (int i = 0; i < count; i++) {
            // Streaks are spread evenly around the circle, each shifted by up to 0.35 radians,
            // with pitch within ±0.7 radians.
            double angle = Math.PI * 2.0 / count * i + random.nextDouble() * 0.35;
            double pitch = (random.nextDouble() - 0.5) * 1.4;
            class_243 dir = new class_243(Math.cos(angle) * Math.cos(pitch), Math.sin(pitch), Math.sin(angle) * Math.cos(pitch));
            // Each streak runs from 35 to 100 percent of its distance, which grows with the eased
            // progress up to 0.55 to 1.3 times size.
            double distance = (0.55 + random.nextDouble() * 0.75) * effectSize * ShapeRenderer.easeOutCubic(progress);
            sprites.drawSegment(impact.position.method_1019(dir.method_1021(distance * 0.35)),
                    impact.position.method_1019(dir.method_1021(distance)), 0.045F * effectSize, color, alpha * 0.80F);
        }
    }

    private void renderSparks(ShapeRenderer.Sprites sprites, Impact impact, float progress, Color color) {
        Random random = this.random;
        // The draws below must happen in the same order each frame; reordering or adding a
        // nextDouble call changes every spark's path.
        random.setSeed(impact.seed);
        int count = Math.round(density.getValue());
        float effectSize = size.getValue();
        float alpha = ShapeRenderer.flashFalloff(progress);
        // With the white core on, the head quads are blended 0.60 toward white; without it, they
        // use the base colour.
        Color edge = ShapeRenderer.lerpColor(color, Color.WHITE, whiteCore.isToggled() ? 0.60F : 0.0F);
        int colorA = ShapeRenderer.colorWithAlpha(edge, alpha * 0.85F);
        double originX = impact.position.field_1352;
        double originY = impact.position.field_1351;
        double originZ = impact.position.field_1350;
        float trailer = 0.0F;
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Elevation between 0.05 and 1.10 radians keeps every spark above the horizontal at
            // launch, with speed between 0.9 and 2.7 times size.
            double elevation = 0.05 + random.nextDouble() * 1.05;
            double speed = (0.90 + random.nextDouble() * 1.80) * effectSize;
            double horizontal = Math.cos(elevation);
            double dirX = Math.cos(angle) * horizontal;
            double dirY = Math.sin(elevation);
            double dirZ = Math.sin(angle) * horizontal;
            double travel = ShapeRenderer.easeOutCubic(progress) * speed;
            // A quadratic drop, so a spark falls 1.5 times size below its ballistic path by the
            // end of the effect.
            double gravity = 1.5 * progress * progress * effectSize;
            double x1 = originX + dirX * travel + trailer;
            double y1 = originY + dirY * travel - gravity;
            double z1 = originZ + dirZ * travel + trailer;
            // Tail end lags slightly behind the head
            float tail = Math.max(0.0F, progress - 0.08F);
            double x2 = originX + dirX * Math.max(0.0, ShapeRenderer.easeOutCubic(tail) * speed) + trailer;
            double y2 = originY + dirY * Math.max(0.0, ShapeRenderer.easeOutCubic(tail) * speed) - 1.5 * tail * tail * effectSize;
            double z2 = originZ + dirZ * Math.max(0.0, ShapeRenderer.easeOutCubic(tail) * speed) + trailer;
            // Sparks thin to 45 percent of their starting width by the end; the head quad is drawn
            // 1.9 times wider than the beam.
            float width = 0.055F * effectSize * (1.0F - progress * 0.55F);
            sprites.drawBeamAt(x2, y2, z2, x1, y1, z1, width, color, alpha);
            sprites.drawQuadAt(x1, y1, z1, width * 1.9F, alpha * 0.85F, colorA);
        }
    }

    /**
     * Per-hit state kept for one duration window. The constructor's second argument is the entity
     * origin at spawn and is stored in origin, so offset is the impact point relative to that
     * origin. Effects drawn from position stay where the hit landed; effects drawn from currentPos
     * or currentOrigin move with the entity.
     */
    private static final class Impact {
        /**
         * Impact point at spawn, never updated; the shockwave, sphere, slice, flash, sparks and
         * blood effects are drawn from it.
         */
        public final class_243 position;
        public final class_243 origin;
        /**
         * System.nanoTime at spawn; handleEvent compares it with the duration to age out and prune
         * the impact.
         */
        public final long startTime;
        /**
         * Per-impact seed that several renderers reseed the shared random from, so each impact
         * keeps one stable layout.
         */
        public final long seed;
        public final class_1297 entity;
        public final class_243 offset;
        public final ImpactData impactData;
        /**
         * Mutable positions refreshed by update each frame; the needles, holes, cracks and glitch
         * effects read them.
         */
        public class_243 currentPos;
        public class_243 currentOrigin;

        public Impact(class_243 position, class_243 origin, long startTime, long seed, class_1297 entity, ImpactData impactData) {
            this.position = position;
            this.origin = origin;
            this.startTime = startTime;
            this.seed = seed;
            this.entity = entity;
            // Offset from the entity origin to the impact point, fixed at spawn so the followed
            // point stays at the same spot on the entity.
            this.offset = position.method_1020(origin);
            this.impactData = impactData;
            this.currentPos = position;
            this.currentOrigin = origin;
        }

        // Follows the entity while it stays alive in the same world
        public void update(class_1937 world, float tickDelta) {
            // For a removed entity, or one in another world, currentPos and currentOrigin keep their
            // last values, so the effect freezes in place instead of jumping.
            if (entity.method_31481() || entity.method_73183() != world) {
                return;
            }
            // The entity origin read with this frame's tickDelta; adding the stored offset carries
            // the impact point along with the entity.
            class_243 lerpedOrigin = entity.method_30950(tickDelta);
            currentOrigin = lerpedOrigin;
            currentPos = lerpedOrigin.method_1019(offset);
        }
    }
}
