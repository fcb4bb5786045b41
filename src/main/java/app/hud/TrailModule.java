/*
 * Records the player's recent positions on each tick and, on each render pass, draws them as a
 * fading trail in one of five styles. onTick appends a sample whenever the player has moved. It
 * drops samples older than the length setting or beyond the cap, and clears everything when the
 * world or player object changes or the position jumps. handleEvent copies the deque into the
 * samples list and stores the camera position in cameraPos. It then calls the ribbon, spiral or
 * road builder, which emit triangles through addQuad, and the sparks or comet builder, which emit
 * sprites. fadeFactor, colorAt and groundPoint are shared by all builders, and cameraPos must be
 * set before any of them runs.
 */
package app.hud;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public final class TrailModule extends ToggleModule implements TickListener, RenderListener, ModuleListener, ClientAccess {
    /**
     * Hard cap on stored samples, applied after the age limit, so a long length setting cannot
     * grow the deque past this.
     */
    private static final int MAX_SAMPLES = 320;
    /**
     * Hue advance per unit of cumulative distance in rainbow mode: 20 blocks of travel sweep the
     * full hue circle once.
     */
    private static final float HUE_SPEED = 0.05f;
    private static final double LOOK_DOWN_DISTANCE = 24.0;
    /**
     * Compared against a squared distance, so no square root is needed for the jump test in
     * onTick.
     */
    private static final double RESET_DISTANCE_SQ = 36.0;

    public static final String RIBBON = "Лента";
    public static final String COMET = "Комета";
    public static final String ROAD = "Дорожка";
    public static final String SPIRAL = "Спираль";
    public static final String SPARKS = "Искры";
    private static final String[] MODES = {RIBBON, COMET, ROAD, SPIRAL, SPARKS};

    private static final class_243 UP_VECTOR = new class_243(0.0, 1.0, 0.0);

    /**
     * Every value assigned to the selector passes through normalizeMode, so a null or unknown name
     * is stored as RIBBON.
     */
    private final SelectorWidget modeSetting = new SelectorWidget() {
        @Override
        public void setValue(String value) {
            super.setValue(normalizeMode(value));
        }
    }.withDisplayName("Режим").setValueChained(RIBBON).setOptions(MODES);
    private final FloatSetting lengthSetting = new FloatSetting().withDisplayName("Длина, сек").withValue(3.0f).withMin(0.5f)
            .withMax(10.0f).withStep(0.5f);
    private final FloatSetting widthSetting = new FloatSetting().withDisplayName("Ширина").withValue(0.28f).withMin(0.05f)
            .withMax(1.2f).withStep(0.01f);
    /**
     * A fraction of the player's height, multiplied in handleEvent; not offered in ROAD mode
     * because road points come from the ground ray-cast instead.
     */
    private final FloatSetting heightSetting = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return !modeSetting.isSelected(ROAD);
        }
    }.withDisplayName("Высота на модели").withValue(0.62f).withMin(0.0f).withMax(1.0f).withStep(0.05f);
    private final FloatSetting swaySetting = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return modeSetting.isSelected(SPIRAL) || modeSetting.isSelected(SPARKS);
        }
    }.withDisplayName("Размах").withValue(0.35f).withMin(0.05f).withMax(1.2f).withStep(0.05f);
    /**
     * Distance from the camera inside which trail geometry fades out; 0 turns fading off in
     * fadeFactor.
     */
    private final FloatSetting hideBehindCameraSetting = new FloatSetting().withDisplayName("Прятать у камеры, блоков")
            .withValue(1.2f).withMin(0.0f).withMax(4.0f).withStep(0.1f);
    private final Toggle firstPersonSetting = new Toggle().withDisplayName("От первого лица").withToggled(true);
    private final Toggle rainbowSetting = new Toggle().withDisplayName("Радуга").withToggled(false);
    private final Toggle themeColorSetting = new Toggle() {
        @Override
        public boolean isEnabled() {
            return !rainbowSetting.isToggled();
        }
    }.withDisplayName("Цвет темы").withToggled(true);
    /**
     * Colour priority is rainbow first, then theme accent, then this custom colour, matching the
     * checks in colorAt and getTrailColor.
     */
    private final ColorSetting colorSetting = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return !rainbowSetting.isToggled() && !themeColorSetting.isToggled();
        }
    }.withDisplayName("Цвет следа").withColor(new Color(70, 205, 255));
    private final Toggle edgeFadeSetting = new Toggle().withDisplayName("Свечение по краю").withToggled(true);

    /**
     * Oldest sample at the head, newest at the tail; only onTick writes to it.
     */
    private final Deque<Sample> trail = new ArrayDeque<>();
    /**
     * Weak references let onTick compare world and player identity without keeping either object
     * alive after it is replaced.
     */
    private WeakReference<Object> lastWorld = new WeakReference<>(null);
    private WeakReference<Object> lastPlayer = new WeakReference<>(null);
    /**
     * Per-frame snapshot of trail in list form so the builders can index samples and compute each
     * one's position along the trail.
     */
    private final List<Sample> samples = new ArrayList<>();
    private class_243 lastPos;
    /**
     * Read by fadeFactor; handleEvent overwrites it each frame before any builder runs.
     */
    private class_243 cameraPos = class_243.field_1353;

    public TrailModule() {
        super(new ModuleInfo("Trail", ModuleCategory.RENDER, "Мягкий след за игроком: лента, комета, дорожка, спираль или искры."));
        addSettings(modeSetting, lengthSetting, widthSetting, heightSetting, swaySetting, hideBehindCameraSetting,
                firstPersonSetting, rainbowSetting, themeColorSetting, colorSetting, edgeFadeSetting);
    }

    @Override
    public void onDisable() {
        // Clearing here keeps a re-enabled trail from joining onto positions left over from before
        // it was disabled.
        trail.clear();
        samples.clear();
        lastPos = null;
    }

    @Override
    public void onTick(TickEvent event) {
        if (client.field_1724 == null || client.field_1687 == null) {
            trail.clear();
            samples.clear();
            lastPos = null;
            return;
        }
        // Reference comparison: a new world or player object, such as after changing world,
        // restarts the trail so it does not span the two.
        if (client.field_1687 != lastWorld.get() || client.field_1724 != lastPlayer.get()) {
            trail.clear();
            samples.clear();
            lastPos = null;
            lastWorld = new WeakReference<>(client.field_1687);
            lastPlayer = new WeakReference<>(client.field_1724);
        }

        class_243 pos = client.field_1724.method_73189();
        class_243 previous = lastPos;
        // lastPos is updated before the jump test, so after a reset the next tick measures from
        // the new position.
        lastPos = pos;
        // A jump of more than 6 blocks between ticks starts a new trail
        if (previous != null && pos.method_1025(previous) > RESET_DISTANCE_SQ) {
            trail.clear();
            samples.clear();
            previous = null;
        }

        long now = System.currentTimeMillis();
        // With no previous position the distance is forced to 1.0 so the first sample is always
        // added.
        double distanceSq = previous == null ? 1.0 : pos.method_1025(previous);
        // Positions closer than 0.01 blocks (0.0001 squared) add no sample, so standing still
        // keeps the trail from filling with duplicates.
        if (distanceSq > 0.0001) {
            // time is cumulative path distance, not clock time: samples 0.3 and then 0.4 blocks
            // apart get times 0.0, 0.3, 0.7.
            double time = trail.isEmpty() ? 0.0 : trail.getLast().time + Math.sqrt(distanceSq);
            trail.addLast(new Sample(pos, now, time));
        }
        // Length in seconds becomes an age in milliseconds: 3.0 becomes 3000, and samples stamped
        // earlier than that are dropped from the head.
        long maxAge = (long) (lengthSetting.getValue() * 1000.0f);
        while (!trail.isEmpty() && now - trail.getFirst().timestamp > maxAge) {
            trail.removeFirst();
        }
        while (trail.size() > MAX_SAMPLES) {
            trail.removeFirst();
        }
    }

    @Override
    public void handleEvent(RenderContext event) {
        // At least two samples are needed to form a segment; the shadow pass is skipped so the
        // trail is not drawn twice.
        if (client.field_1724 == null || client.field_1687 == null || trail.size() < 2 || ModCompat.isRenderingShadowPass()) {
            return;
        }
        if (!firstPersonSetting.isToggled() && client.field_1690.method_31044().method_31034()) {
            return;
        }
        // Normalised again so any stored value still maps onto a case in the switch below.
        String mode = normalizeMode(modeSetting.getValue());

        samples.clear();
        samples.addAll(trail);

        class_4587 matrices = event.getMatrices();
        class_4184 camera = client.field_1773.method_19418();
        class_243 camPos = camera.method_71156();
        // Stored before the builders run because fadeFactor reads cameraPos rather than taking it
        // as a parameter.
        cameraPos = camPos;
        Color color = getTrailColor();
        float height = client.field_1724.method_17682() * heightSetting.getValue();

        // Push and pop sit in try/finally so the matrix stack stays balanced even if a builder
        // throws.
        matrices.method_22903();
        try {
            // Translating by the negative camera position lets builders emit world coordinates
            // directly.
            matrices.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
            class_4587.class_4665 entry = matrices.method_23760();
            class_1921 trianglesType = RenderTypes.getTrianglesType(false);
            class_1921 texturedType = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);

            boolean drawTrail = !SPARKS.equals(mode);
            // COMET uses both passes, a ribbon from the default switch branch plus sprites; SPARKS
            // uses sprites only, and the other modes use triangles only.
            boolean drawSprites = SPARKS.equals(mode) || COMET.equals(mode);

            if (drawTrail) {
                class_4588 trailBuffer = VertexBuffers.begin(trianglesType);
                switch (mode) {
                    case ROAD -> renderRoad(trailBuffer, entry, color);
                    case SPIRAL -> renderSpiral(trailBuffer, entry, camPos, color, height);
                    default -> renderRibbon(trailBuffer, entry, camPos, color, height, 1.0f);
                }
                VertexBuffers.end(trianglesType);
            }

            if (drawSprites) {
                ShapeRenderer.Sprites sprites = ShapeRenderer.Sprites.create(VertexBuffers.begin(texturedType), entry, camera);
                if (SPARKS.equals(mode)) {
                    renderSparks(sprites, color, height);
                } else {
                    renderComet(sprites, color, height);
                }
                VertexBuffers.end(texturedType);
            }
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * v runs from 0 at the oldest sample to 1 at the newest and drives taper and fade in addQuad:
     * with 5 samples the first segment spans v 0 to 0.25. Segments with a degenerate side vector
     * are skipped.
     */
    private void renderRibbon(class_4588 buffer, class_4587.class_4665 entry, class_243 camera, Color color, float height, float scale) {
        int size = samples.size();
        float width = widthSetting.getValue() * 0.5f * scale;
        for (int i = 0; i < size - 1; i++) {
            Sample a = samples.get(i);
            Sample b = samples.get(i + 1);
            float v1 = i / (float) (size - 1);
            float v2 = (i + 1) / (float) (size - 1);
            class_243 p1 = a.pos.method_1031(0.0, height, 0.0);
            class_243 p2 = b.pos.method_1031(0.0, height, 0.0);
            class_243 side = sideVector(p1, p2, camera);
            if (side != null) {
                addQuad(buffer, entry, p1, p2, side, width, v1, v2, colorAt(a, color), colorAt(b, color));
            }
        }
    }

    /**
     * Two strands offset by half a turn (phase 0 and pi) twist around the path; each is narrower
     * than a ribbon (0.35 instead of 0.5 of the width).
     */
    private void renderSpiral(class_4588 buffer, class_4587.class_4665 entry, class_243 camera, Color color, float height) {
        int size = samples.size();
        float width = widthSetting.getValue() * 0.35f;
        double sway = swaySetting.getValue();
        for (int strand = 0; strand < 2; strand++) {
            double phase = strand * Math.PI;
            for (int i = 0; i < size - 1; i++) {
                Sample a = samples.get(i);
                Sample b = samples.get(i + 1);
                class_243 p1 = samplePosition(a, height, sway, phase);
                class_243 p2 = samplePosition(b, height, sway, phase);
                class_243 side = sideVector(p1, p2, camera);
                if (side == null) {
                    continue;
                }
                addQuad(buffer, entry, p1, p2, side, width,
                        i / (float) (size - 1), (i + 1) / (float) (size - 1),
                        colorAt(a, color), colorAt(b, color));
            }
        }
    }

    /**
     * Projects each sample onto the surface below and lays a flat strip whose side vector is the
     * horizontal perpendicular (direction crossed with up). It skips segments with no ground
     * within reach or with a purely vertical direction. The width has a floor: 0.05 times 1.6
     * gives 0.08, raised to 0.15.
     */
    private void renderRoad(class_4588 buffer, class_4587.class_4665 entry, Color color) {
        int size = samples.size();
        float width = Math.max(0.15f, widthSetting.getValue() * 1.6f);
        for (int i = 0; i < size - 1; i++) {
            Sample a = samples.get(i);
            Sample b = samples.get(i + 1);
            class_243 p1 = groundPoint(a);
            class_243 p2 = groundPoint(b);
            if (p1 == null || p2 == null) {
                continue;
            }
            class_243 direction = p2.method_1020(p1);
            if (direction.method_1027() < 0.0000001) {
                continue;
            }
            class_243 side = direction.method_1029().method_1036(UP_VECTOR);
            if (side.method_1027() < 0.000000001) {
                continue;
            }
            addQuad(buffer, entry, p1, p2, side.method_1029(), width,
                    i / (float) (size - 1), (i + 1) / (float) (size - 1),
                    colorAt(a, color), colorAt(b, color));
        }
    }

    private void renderSparks(ShapeRenderer.Sprites sprites, Color color, float height) {
        int size = samples.size();
        float width = widthSetting.getValue();
        double sway = swaySetting.getValue();
        // age is 0 for the oldest and 1 for the newest; Math.max avoids dividing by zero, though
        // handleEvent already guarantees two samples.
        for (int i = 0; i < size; i++) {
            Sample sample = samples.get(i);
            float age = i / (float) Math.max(1, size - 1);
            // Older sparks orbit wider and sit higher, since radius and lift both scale with 1
            // minus age, while alpha age squared times 0.85 fades them out.
            double radius = (1.0 - age) * sway;
            double angle = sample.time * 4.0 + i;
            class_243 pos = sample.pos.method_1031(Math.cos(angle) * radius, height + (1.0 - age) * sway * 0.8,
                    Math.sin(angle) * radius);
            sprites.addSprite(pos, width * (0.35f + age * 0.5f), colorAt(sample, color), age * age * 0.85f * fadeFactor(pos));
        }
    }

    private void renderComet(ShapeRenderer.Sprites sprites, Color color, float height) {
        // The newest sample is the comet head, drawn as a wide tinted glow plus a smaller core
        // blended 70% toward white.
        Sample head = samples.getLast();
        Color headColor = colorAt(head, color);
        class_243 pos = head.pos.method_1031(0.0, height, 0.0);
        float width = widthSetting.getValue();
        float fade = fadeFactor(pos);
        sprites.addSprite(pos, width * 2.4f, headColor, 0.5f * fade);
        sprites.addSprite(pos, width * 1.1f, ShapeRenderer.lerpColor(headColor, Color.WHITE, 0.7f), 0.85f * fade);

        int size = samples.size();
        // Takes every third sample of the last 26: with 100 samples that is indices 74, 77 through
        // 98, giving 9 tail sprites that shrink and fade toward older ones.
        for (int i = Math.max(0, size - 26); i < size; i += 3) {
            Sample sample = samples.get(i);
            float age = i / (float) Math.max(1, size - 1);
            // The x offset and the negated z offset use the same jitter value, so tail sprites
            // wobble along one diagonal.
            double jitter = Math.sin(sample.time * 6.0 + i) * widthSetting.getValue() * 0.6;
            class_243 p = sample.pos.method_1031(jitter, height + Math.cos(sample.time * 5.0 + i) * widthSetting.getValue() * 0.5, -jitter);
            sprites.addSprite(p, width * 0.5f * age, colorAt(sample, color), age * 0.55f * fadeFactor(p));
        }
    }

    // Maps any other mode name onto one of the supported modes
    private static String normalizeMode(String value) {
        // A null value becomes RIBBON; an exact match to a supported mode is returned unchanged by
        // the loop.
        if (value == null) {
            return RIBBON;
        }
        for (String mode : MODES) {
            if (mode.equals(value)) {
                return value;
            }
        }
        return switch (value) {
            case "Спираль" -> SPIRAL;
            case "Искры" -> SPARKS;
            case "Дорожка" -> ROAD;
            case "Линия", "Пунктир", "Труба", "Радуга" -> RIBBON;
            default -> RIBBON;
        };
    }

    /**
     * The angle follows cumulative distance, so the spiral turns as the player travels and stays
     * still when they stop; the vertical swing is 0.6 of the radius.
     */
    private class_243 samplePosition(Sample sample, float height, double radius, double phase) {
        double angle = sample.time * 3.4 + phase;
        return sample.pos.method_1031(Math.cos(angle) * radius, height + Math.sin(angle) * radius * 0.6, Math.sin(angle) * radius);
    }

    /**
     * Crossing the segment direction with the direction to the camera gives a width vector
     * perpendicular to both, so the strip faces the camera. Null is returned when the segment, the
     * camera offset or their cross product is too short to normalise.
     */
    private static class_243 sideVector(class_243 a, class_243 b, class_243 camera) {
        class_243 direction = b.method_1020(a);
        if (direction.method_1027() < 0.0000001) {
            return null;
        }
        class_243 toCamera = camera.method_1020(a);
        if (toCamera.method_1027() < 0.0000001) {
            return null;
        }
        class_243 side = direction.method_1036(toCamera);
        return side.method_1027() < 0.000000001 ? null : side.method_1029();
    }

    private Color getTrailColor() {
        if (themeColorSetting.isToggled()) {
            return Client.instance.getThemeManager().getTheme().getAccentColor();
        }
        Color color = colorSetting.getColor();
        // A null custom colour falls back to the same default the colour setting starts with.
        return color == null ? new Color(70, 205, 255) : color;
    }

    private Color colorAt(Sample sample, Color base) {
        if (!rainbowSetting.isToggled()) {
            return base;
        }
        // Hue comes from cumulative distance: time 30 gives 1.5, wrapped to 0.5, so colour bands
        // stay fixed along the path rather than cycling in time.
        float hue = (float) ((sample.time * HUE_SPEED) % 1.0);
        if (hue < 0.0f) {
            hue += 1.0f;
        }
        return Color.getHSBColor(hue, 0.75f, 1.0f);
    }

    private void addQuad(class_4588 buffer, class_4587.class_4665 entry, class_243 p1, class_243 p2, class_243 side,
                         float width, float v1, float v2, Color c1, Color c2) {
        // Alpha is v squared times the camera fade, so the old end thins quickly: v 0.5 gives 0.25
        // before the camera fade is applied.
        float fade1 = v1 * v1 * fadeFactor(p1);
        float fade2 = v2 * v2 * fadeFactor(p2);
        // Segments where both ends are nearly invisible emit nothing.
        if (fade1 <= 0.004f && fade2 <= 0.004f) {
            return;
        }
        // The half-width tapers from 25% at the oldest end to 100% at the newest: v 0.5 gives
        // 0.625 of the width.
        float half1 = width * (0.25f + v1 * 0.75f);
        float half2 = width * (0.25f + v2 * 0.75f);
        int a1 = ShapeRenderer.colorWithAlpha(c1, fade1);
        int a2 = ShapeRenderer.colorWithAlpha(c2, fade2);
        // Outer edges get 12% of the centre alpha, or none, so colour fades from the centre line
        // outward.
        int edge1 = ShapeRenderer.colorWithAlpha(c1, edgeFadeSetting.isToggled() ? fade1 * 0.12f : 0.0f);
        int edge2 = ShapeRenderer.colorWithAlpha(c2, edgeFadeSetting.isToggled() ? fade2 * 0.12f : 0.0f);
        class_243 left1 = p1.method_1019(side.method_1021(half1));
        class_243 right1 = p1.method_1020(side.method_1021(half1));
        class_243 left2 = p2.method_1019(side.method_1021(half2));
        class_243 right2 = p2.method_1020(side.method_1021(half2));

        // Four triangles split the strip along its centre line: two on the left half and two on
        // the right, each pairing centre points with edge points.
        ShapeRenderer.emitTriangleVec(buffer, entry, left1, p1, p2, edge1, a1, a2);
        ShapeRenderer.emitTriangleVec(buffer, entry, left1, p2, left2, edge1, a2, edge2);
        ShapeRenderer.emitTriangleVec(buffer, entry, p1, right1, right2, a1, edge1, edge2);
        ShapeRenderer.emitTriangleVec(buffer, entry, p1, right2, p2, a1, edge2, a2);
    }

    private float fadeFactor(class_243 position) {
        float startDistance = hideBehindCameraSetting.getValue();
        // A setting of 0 or below disables camera fading entirely.
        if (startDistance <= 0.0f) {
            return 1.0f;
        }
        double distance = position.method_1022(cameraPos);
        // Fades linearly over 0.9 blocks past the start distance: with start 1.2, a point 1.65
        // away gets (1.65 − 1.2) / 0.9 = 0.5.
        return (float) Math.clamp((distance - startDistance) / 0.9, 0.0, 1.0);
    }

    // Ray-casts down from the sample once and caches the block surface below it
    private static class_243 groundPoint(Sample sample) {
        if (!sample.groundCached) {
            // The flag is set before the cast so a miss is cached as null and not cast again every
            // frame.
            sample.groundCached = true;
            // Starting 0.1 above the sample lets the ray hit a surface the player stands exactly
            // on.
            class_243 start = sample.getPos().method_1031(0.0, 0.1, 0.0);
            class_243 end = sample.getPos().method_1031(0.0, -LOOK_DOWN_DISTANCE, 0.0);
            class_3965 hit = client.field_1687.method_17742(new class_3959(
                    start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724));
            // Hits are lifted 0.02 so the road draws just above the block face instead of inside
            // it.
            sample.groundPos = hit.method_17783() == class_239.class_240.field_1332
                    ? hit.method_17784().method_1031(0.0, 0.02, 0.0) : null;
        }
        return sample.groundPos;
    }

    /**
     * Holds the position, the wall-clock timestamp used for expiry, and the cumulative distance
     * used for colour and motion. It also holds a lazily filled ground cache that groundPoint
     * mutates.
     */
    private static final class Sample {
        private final class_243 pos;
        private final long timestamp;
        private final double time;
        private boolean groundCached;
        private class_243 groundPos;

        private class_243 getPos() {
            return this.pos;
        }
        private Sample(class_243 pos, long timestamp, double time) {
            this.pos = pos;
            this.timestamp = timestamp;
            this.time = time;
        }
    }
}
