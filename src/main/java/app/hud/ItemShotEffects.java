/*
 * Queues player-model renders (shots) for a preview and hands them to WardrobeRenderer in one
 * batch. Each addShot or addItemShot takes a render state from a reusable pool and fills it from
 * the local player's renderer. It then applies cosmetics, sets the yaw and queues a Shot with
 * pooled quaternions for its rotation. renderShots submits and clears the queue but leaves the
 * pool indices advanced. reset rewinds them so pooled states and quaternions are handed out again
 * from the start.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class ItemShotEffects {
    public static final float shotScale = 3.4f;
    public static final float shotHeight = 1.1f;
    private static final float recoilFactor = 0.9f;
    private static final float widthFactor = 0.9375f;
    /**
     * Grows on demand and is never shrunk; poolIndex is the next entry to hand out.
     */
    private final List<class_10055> pooledRenderStates = new ArrayList<>();
    /**
     * rotationPool and axisPool grow together, so each shotIndex has one quaternion in each.
     */
    private final List<Quaternionf> rotationPool = new ArrayList<>();
    private final List<Quaternionf> axisPool = new ArrayList<>();
    private final List<WardrobeRenderer.Shot> shots = new ArrayList<>();
    private int poolIndex;
    private int shotIndex;
    /**
     * Passed to WardrobeRenderer.submit; addShot sets it and each render clears it, while
     * addItemShot leaves it unchanged.
     */
    private boolean shotsActive;

    /** Sway angle in [-18, 18] degrees that oscillates with the elapsed time. */
    public static float getSwayAngle() {
        // The sine argument advances 0.6 radians per second, so one full swing takes about 10.5
        // seconds.
        return (float) Math.sin(class_156.method_658() / 1000.0 * 0.6) * 18f;
    }

    public boolean hasNoShots() {
        return shots.isEmpty();
    }

    public void reset() {
        poolIndex = 0;
        shotIndex = 0;
        shots.clear();
        shotsActive = false;
    }

    /**
     * Queues the whole cosmetic set at the given scale, lifted by shotHeight, with no pivot.
     * Nothing is queued when no render state can be acquired. Unlike addItemShot it does not call
     * resetRenderState first.
     */
    public void addShot(CosmeticSet set, float centerX, float centerY, float scale, float yaw, float pitch) {
        class_10055 state = acquireRenderState();
        if (state == null) return;
        CosmeticAnimations.applyCosmetics(state, set);
        state.field_53446 = 180f + yaw;
        state.field_53447 = 0;
        state.field_53448 = 0;
        state.field_53451 = 0;
        state.field_53410 = false;
        state.field_53460 = false;
        shotsActive = true;
        queueShot(state, centerX, centerY, scale, 0, shotHeight, pitch, 0, 0, 0, 0);
    }

    public void addItemShot(Cosmetic part, Wardrobe.Options opts,
                            float centerX, float centerY, float scale, float yaw,
                            float pivotX, float pivotY, float pivotZ, float swayAngle) {
        class_10055 state = acquireRenderState();
        if (state == null) return;
        resetRenderState(state);
        CosmeticAnimations.applyCosmetics(state,
                new CosmeticSet(List.of(new CosmeticEntry(part, opts.tint,
                        opts.color, opts.scale, opts.glow))));

        CosmeticSlot capeType = part.capeType;
        state.field_53446 = 180f + capeType.angle + yaw;

        CapeBounds placement = CapeBounds.getBounds(part);
        // opts.scale is held at 0.5 or more and the extent at 0.3 or more, keeping the divisor
        // positive. Example: scale 100, opts.scale 1 and radii 0.5 and 0.4 give speedScale 0.9375
        // and distance 90 / (1.0 * 0.9375) = 96.
        float speedScale = Math.max(0.5f, opts.scale) * widthFactor;
        float distance = (scale * recoilFactor) /
                (Math.max(0.3f, 2f * Math.max(placement.radiusX, placement.radiusY)) * speedScale);

        float yawRad = (float) Math.toRadians(capeType.angle + yaw);
        // capeType.radius is used as a pitch in degrees here, and again as queueShot's
        // pitchDegrees.
        float pitchRad = (float) Math.toRadians(capeType.radius);

        // The vertical offset is rotated by that pitch: the centered height is scaled by its
        // cosine, and the projectV term, scaled by its sine, is subtracted.
        queueShot(state, centerX, centerY, distance,
                -placement.projectU(yawRad) * speedScale,
                (widthFactor * placement.offset + placement.centerY * speedScale) * (float) Math.cos(pitchRad)
                        - placement.projectV(yawRad) * speedScale * (float) Math.sin(pitchRad),
                capeType.radius, pivotX, pivotY, pivotZ, swayAngle);
    }

    public void renderShots(class_332 context, int width, int height, int mouseX, int mouseY) {
        // Only the shot list and flag are cleared; reset is what rewinds poolIndex and shotIndex.
        WardrobeRenderer.submit(context, shots, width, height, mouseX, mouseY, shotsActive);
        shots.clear();
        shotsActive = false;
    }

    private class_10055 acquireRenderState() {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) return null;
        // Returns null without a local player or when its renderer is not a class_1007; poolIndex
        // is not advanced then.
        if (!(client.method_1561().method_3953(player) instanceof class_1007 renderer))
            return null;

        class_10055 state;
        // Reuses a pooled state when one remains, otherwise creates one from the renderer and
        // keeps it for later batches.
        if (poolIndex < pooledRenderStates.size()) {
            state = pooledRenderStates.get(poolIndex);
        } else {
            state = renderer.method_62608();
            pooledRenderStates.add(state);
        }
        poolIndex++;

        // Each state is refilled from the live player first, so the overrides below and the
        // caller's later changes take precedence over player data.
        prepareRenderer(renderer, player, state);
        state.field_61820 = 15728880;
        state.field_61823.clear();
        state.field_61821 = 0;
        state.field_53525 = null;
        state.field_53337 = null;
        state.field_60160 = List.of();
        return state;
    }

    private static void prepareRenderer(class_1007 renderer, class_742 player, class_10055 state) {
        renderer.method_62604(player, state, 1f);
    }

    /**
     * Sets several fields to class_1799.field_8037, resets others through method_65605 and zeroes
     * flags and counters, so the state keeps nothing from the player refill or an earlier use.
     */
    private static void resetRenderState(class_10055 state) {
        state.field_53333 = true;
        state.field_53461 = true;
        state.field_53532 = false;
        state.field_55309 = class_1799.field_8037;
        state.field_53418 = class_1799.field_8037;
        state.field_53419 = class_1799.field_8037;
        state.field_53420 = class_1799.field_8037;
        state.field_55307.method_65605();
        state.field_55305.method_65605();
        state.field_63602 = class_1799.field_8037;
        state.field_63601 = class_1799.field_8037;
        state.field_53467.method_65605();
        state.field_55315 = null;
        state.field_55316 = null;
        state.field_55317.method_65605();
        state.field_53539 = 0;
        state.field_53540 = 0;
        state.field_53526 = null;
        state.field_53527 = null;
        state.field_62758 = false;
        state.field_53459 = false;
        state.field_53451 = 0;
        state.field_53410 = false;
        state.field_53447 = 0;
        state.field_53448 = 0;
        state.field_53460 = false;
        state.field_53335 = false;
    }

    private void queueShot(class_10055 state,
                           float centerX, float centerY, float scale, float translateX, float translateY,
                           float pitchDegrees, float pivotX, float pivotY, float pivotZ, float pivotAngle) {
        // Grows both quaternion pools until shotIndex is a valid index in each.
        while (rotationPool.size() <= shotIndex) {
            rotationPool.add(new Quaternionf());
            axisPool.add(new Quaternionf());
        }
        Quaternionf rotation = rotationPool.get(shotIndex);
        Quaternionf pivotRotation = axisPool.get(shotIndex);
        shotIndex++;
        pivotRotation.rotationX((float) Math.toRadians(pitchDegrees));
        // rotation is set to a half turn about Z combined with the pitch rotation about X.
        rotation.rotationZ((float) Math.PI).mul(pivotRotation);
        shots.add(new WardrobeRenderer.Shot(state, centerX, centerY, scale,
                translateX, translateY, rotation, pivotRotation, pivotX, pivotY, pivotZ, pivotAngle));
    }
}
