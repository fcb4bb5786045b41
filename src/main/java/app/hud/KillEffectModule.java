/*
 * Hits mark targets, and a later damage event on a marked target queues a timed effect. onHit
 * stamps the id of each living target other than the player with the current time. handle consumes
 * that stamp and, if the window holds and the target kind is enabled, queues a Kill with a random
 * seed and a prebuilt shard model. handleEvent expires kills older than the duration and then
 * draws every live kill in the selected mode. onDisable clears both collections. All timing is
 * wall-clock milliseconds, and each kill's seed keeps its random layout the same from frame to
 * frame.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * Plays an effect where a target dies: a death counts as a kill when the target was hit within
 * KILL_WINDOW_MS before it (the same rule as KillSound). Each mode draws with one of the effect
 * renderers: geometry first, then soft-glow sprites, as HitEffect does.
 */
@Environment(EnvType.CLIENT)
public final class KillEffectModule extends Module implements RenderListener, Listener, ExtraListener, KeyListener {
    /**
     * The longest gap between a hit and the damage event that still counts; onHit also uses it to
     * prune stale stamps.
     */
    private static final long KILL_WINDOW_MS = 2300L;
    /**
     * At most six effects run at once; handle drops the oldest to make room.
     */
    private static final int MAX_KILLS = 6;
    /**
     * These strings are both the options shown and the keys handleEvent compares against, so a
     * changed option needs the matching case changed too.
     */
    public static final String MODE_PILLAR = "Столб света";
    public static final String MODE_SOULS = "Души";
    public static final String MODE_SHARDS = "Осколки";
    public static final String MODE_PORTAL = "Портал";
    public static final String MODE_WAVE = "Волна";
    public static final String MODE_LIGHTNING = "Молния";
    public static final String MODE_SEAL = "Печать";
    public static final String MODE_BLOOD = "Кровь";

    /**
     * The pillar mode has no case of its own; it is drawn by the default branch of both switches.
     */
    private final SelectorWidget mode = new SelectorWidget().withDisplayName("Режим").setValueChained(MODE_PILLAR)
            .setOptions(MODE_PILLAR, MODE_SOULS, MODE_SHARDS, MODE_PORTAL, MODE_WAVE, MODE_LIGHTNING, MODE_SEAL, MODE_BLOOD);
    private final FloatSetting size = new FloatSetting().withDisplayName("Размер")
            .withValue(1.0F).withMin(0.4F).withMax(3.0F).withStep(0.1F);
    /**
     * Milliseconds, 300 to 4000; handleEvent casts it to long.
     */
    private final FloatSetting duration = new FloatSetting().withDisplayName("Длительность, мс")
            .withValue(1500).withMin(300).withMax(4000).withStep(100);
    private final BooleanSetting players = new BooleanSetting().withDisplayName("Игроки").withToggled(true);
    private final BooleanSetting creatures = new BooleanSetting().withDisplayName("Существа").withToggled(true);
    private final BooleanSetting useThemeColor = new BooleanSetting().withDisplayName("Цвет темы").withToggled(true);
    /**
     * Reports itself enabled only while useThemeColor is off.
     */
    private final ColorSetting color = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return !useThemeColor.isToggled();
        }
    }.withDisplayName("Цвет эффекта").withColor(new Color(255, 60, 60));

    /** Entity id mapped to the time of the latest hit on it. */
    private final Map<Integer, Long> recentHits = new HashMap<>();
    /**
     * Kept in start order, so remove(0) drops the oldest effect.
     */
    private final List<Kill> kills = new ArrayList<>();
    private final Random random = new Random();

    public KillEffectModule() {
        super(new ModuleInfo("KillEffect", ModuleCategory.RENDER, "Показывает эффект на месте победы над целью."));
        addSettings(mode, size, duration, players, creatures, useThemeColor, color);
    }

    @Override
    public void onHit(HitEvent event) {
        // Only living entities other than the local player are stamped.
        if (!(event.getTarget() instanceof class_1309 target) || target == client.field_1724) return;
        long now = System.currentTimeMillis();
        // Stale stamps are pruned on each hit, and put replaces an earlier time, so only the
        // latest hit on an entity counts.
        recentHits.values().removeIf(time -> now - time > KILL_WINDOW_MS);
        recentHits.put(target.method_5628(), now);
    }

    @Override
    public void handle(DamageContext context) {
        class_1297 entity = context.getEntity();
        if (!(entity instanceof class_1309) || entity == client.field_1724) return;
        // The stamp is removed, so a second event on the same entity plays nothing unless it is
        // hit again. With a hit at 1000 ms, an event at 3200 ms counts (2200 ≤ 2300), but one at
        // 3400 ms does not (2400).
        Long hitTime = recentHits.remove(entity.method_5628());
        if (hitTime == null || System.currentTimeMillis() - hitTime > KILL_WINDOW_MS) return;
        // Players are gated by the players setting; every other living entity is gated by
        // creatures.
        if (!(entity instanceof class_1657 ? players.isToggled() : creatures.isToggled())) return;
        if (kills.size() >= MAX_KILLS) kills.remove(0);
        // The one seed goes to both the Kill and the shard model, so shard geometry and sprites
        // share one layout.
        long seed = random.nextLong();
        // Position, size and yaw are captured now, so the effect stays where the target was. The
        // shard model is built once here rather than each frame.
        kills.add(new Kill(entity.method_19538(), entity.method_17681(), entity.method_17682(), entity.method_36454(), seed,
                ShardEffect.build(entity.method_17681(), entity.method_17682(), entity.method_36454(), 1.0F, 3, seed)));
    }

    @Override
    public void onDisable() {
        // Cleared so that hits from before a disable cannot count after it is enabled again.
        recentHits.clear();
        kills.clear();
    }

    private Color effectColor() {
        // A null theme or setting colour falls back to red.
        Color themed = useThemeColor.isToggled() ? Client.instance.getThemeManager().getCurrentTheme().getAccentColor() : color.getColor();
        return themed == null ? Color.RED : themed;
    }

    @Override
    public void handleEvent(RenderContext event) {
        if (client.field_1687 == null || kills.isEmpty()) return;
        long now = System.currentTimeMillis();
        // At least 1 ms, so the progress division below can never divide by zero.
        long life = Math.max(1L, (long) duration.getValue());
        // progress is age over life: with life 1500, an age of 750 gives 0.5. Kills that reach
        // life are removed first.
        kills.removeIf(kill -> now - kill.startTime >= life);
        // Expiry runs before this check, so effects still age during shadow passes where nothing
        // is drawn.
        if (kills.isEmpty() || ModCompat.isRenderingShadowPass()) return;

        String selected = mode.getValue();
        Color tint = effectColor();
        float scale = size.getValue();
        class_4587 matrices = event.getMatrices();
        class_4184 camera = client.field_1773.method_19418();
        class_243 cameraPos = camera.method_71156();

        // Seal and wave draw through their own renderers, which take the camera themselves.
        if (MODE_SEAL.equals(selected) || MODE_WAVE.equals(selected)) {
            for (Kill kill : kills) {
                // Kills left after removeIf are younger than life, so 1 - progress fades the
                // effect out.
                float progress = (float) (now - kill.startTime) / life;
                // The seal is centred at mid-height; the wave is drawn at the stored position.
                class_243 center = kill.pos.method_1031(0.0, kill.height * 0.5, 0.0);
                if (MODE_SEAL.equals(selected)) {
                    OrbRenderer.render(matrices, camera, center, scale, scale, tint.getRGB(), 1.0F - progress, 1.0F - progress, 1.0F, 1.0F, true);
                } else {
                    OrbitTrailRenderer.renderTrail(matrices, camera, kill.pos, kill.width * scale, kill.height, tint.getRGB(), 1.0F - progress, 1.0F, 1.0F, 1.0F, true);
                }
            }
            return;
        }

        // The pop sits in finally, so the matrix stack stays balanced if a renderer throws.
        matrices.method_22903();
        try {
            // Positions become relative to the camera, so every renderer can take world
            // coordinates.
            matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
            class_4587.class_4665 entry = matrices.method_23760();
            // The camera's right and up directions let the sprites face the viewer.
            class_243 rightDir = ShapeRenderer.toNormalizedVec3(camera.method_35689());
            class_243 upDir = ShapeRenderer.toNormalizedVec3(camera.method_19336());

            // Geometry for all kills goes into one triangle batch, ended before the glow pass
            // begins.
            class_1921 layer = RenderTypes.getTrianglesType(false);
            class_4588 buffer = VertexBuffers.begin(layer);
            for (Kill kill : kills) {
                // Clamped here, unlike in the seal and wave path.
                float progress = Math.clamp((float) (now - kill.startTime) / life, 0.0F, 1.0F);
                switch (selected) {
                    case MODE_SOULS -> HeartParticles.drawHalo(buffer, entry, kill.pos, kill.height, tint, scale, progress, true);
                    case MODE_SHARDS -> ShardEffect.render(buffer, entry, kill.pos, kill.model, tint, scale, progress, true, cameraPos);
                    case MODE_PORTAL -> SwirlParticles.renderSwirl(buffer, entry, kill.pos, 1.0F, tint, kill.width * scale, kill.seed, progress, false);
                    // Lightning takes the remaining fraction, 1 - progress, rather than progress.
                    case MODE_LIGHTNING -> ArcRenderer.renderArc(buffer, entry, kill.pos, 6.0F * scale, tint, 0.12F * scale, 4, kill.seed, 1.0F - progress, true, camera);
                    case MODE_BLOOD -> WaterSprayRenderer.renderSpray(buffer, entry, kill.pos, kill.height, kill.width, kill.yaw, tint, scale,
                            WaterSprayRenderer.particleCount(24), kill.seed, progress, true, cameraPos);
                    // Covers the pillar mode and any unknown value.
                    default -> SparkBurstRenderer.renderSparksOut(buffer, entry, kill.pos, kill.width, kill.height, tint, scale, 24, kill.seed, progress, true, camera);
                }
            }
            VertexBuffers.end(layer);

            // Second pass: soft-glow sprites for every kill, drawn over the geometry.
            layer = RenderTypes.getTexturedType(ShapeRenderer.softGlowTexture, false);
            buffer = VertexBuffers.begin(layer);
            ShapeRenderer.Sprites sprites = new ShapeRenderer.Sprites(buffer, entry, rightDir, upDir);
            for (Kill kill : kills) {
                float progress = Math.clamp((float) (now - kill.startTime) / life, 0.0F, 1.0F);
                switch (selected) {
                    case MODE_SOULS -> HeartParticles.drawParticles(sprites, kill.pos, kill.height, tint, scale, 12, kill.seed, progress, true);
                    case MODE_SHARDS -> ShardEffect.renderParticles(sprites, kill.pos, kill.model, tint, scale, kill.seed, progress, true);
                    case MODE_PORTAL -> SwirlParticles.renderSwirlSprites(sprites, kill.pos, 1.0F, tint, kill.width * scale, 24, kill.seed, progress, false);
                    case MODE_LIGHTNING -> ArcRenderer.renderSprites(sprites, kill.pos, 6.0F * scale, tint, 0.12F * scale, 4, kill.seed, 1.0F - progress, true);
                    case MODE_BLOOD -> WaterSprayRenderer.renderParticles(sprites, kill.pos, kill.height, kill.width, kill.yaw, tint, scale,
                            WaterSprayRenderer.particleCount(24), kill.seed, progress, true);
                    // Pillar glow; this call takes no camera and no fade flag, unlike the other
                    // sprite calls.
                    default -> SparkBurstRenderer.renderGlowIn(sprites, kill.pos, kill.width, kill.height, tint, scale, 24, kill.seed, progress);
                }
            }
            VertexBuffers.end(layer);
        } finally {
            // Restores the matrix pushed before the camera translation.
            matrices.method_22909();
        }
    }

    /**
     * A snapshot of the target at the moment handle queued the effect.
     */
    private static final class Kill {
        final class_243 pos;
        final float width;
        final float height;
        final float yaw;
        final long seed;
        final ShardEffect.Model model;
        /**
         * Set when handle creates the Kill; every progress value counts from here.
         */
        final long startTime = System.currentTimeMillis();

        Kill(class_243 pos, float width, float height, float yaw, long seed, ShardEffect.Model model) {
            this.pos = pos;
            this.width = width;
            this.height = height;
            this.yaw = yaw;
            this.seed = seed;
            this.model = model;
        }
    }
}
