package app.hud;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_10055;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Joins players, their render states and the cosmetic sets drawn on them. A player's render state
 * finds its player through the entity id it carries (field_53528); previews attach their own set.
 */
public final class CosmeticAnimations {
    private static final long START = System.nanoTime();
    private static final Map<class_10055, CosmeticSet> previews = new WeakHashMap<>();
    private static final Map<class_742, AuraState> states = new WeakHashMap<>();
    private static final Map<class_742, Long> lastUpdate = new WeakHashMap<>();
    private static final AuraState previewState = new AuraState();
    /** Frames are reused round-robin: drawing is queued, so a frame must outlive the next few builds. */
    private static final MatrixStack[] frames = new MatrixStack[64];
    private static int nextFrame;

    private CosmeticAnimations() {}

    /** The local player's look (when shown on self) or the outfit others published (when shown on others). */
    public static CosmeticSet getPlayerCosmetic(class_742 player) {
        WardrobeModule module = WardrobeModule.getInstance();
        if (player == null || module == null || !module.isEnabled()) return CosmeticSet.EMPTY;
        if (player == class_310.method_1551().field_1724)
            return module.isShowingOnSelf() ? WardrobeModule.getWardrobeManager().getLook() : CosmeticSet.EMPTY;
        return module.isShowingOnOthers() ? OutfitCache.getLook(player.method_5820()) : CosmeticSet.EMPTY;
    }

    /** Pooled per player; feeds the player's movement into its tracker and springs. */
    public static synchronized AuraState acquirePooledAuraState(class_742 player, float delta) {
        AuraState state = states.computeIfAbsent(player, p -> new AuraState());
        long now = System.nanoTime();
        Long last = lastUpdate.put(player, now);
        float dt = last == null ? 0.05F : (now - last) / 1.0E9F;
        class_243 pos = player.method_30950(delta);
        boolean ground = player.method_24828();
        state.timer.update(pos.field_1352, pos.field_1351, pos.field_1350, (float) Math.toRadians(player.method_36454()), ground, ground,
                player.method_5681(), false, player.method_6101(), false, player.method_6128(), player.method_5715(),
                player.method_5799(), dt);
        state.tween.update(state.timer, dt);
        state.seconds = (now - START) / 1.0E9F;
        state.seed = player.method_5820().hashCode() & 0x3FF;
        // visible marks the still preview pose (CapeBounds, previews); a live player moves.
        state.visible = false;
        return state;
    }

    public static synchronized MatrixStack acquirePooledFrame() {
        int i = nextFrame++ & (frames.length - 1);
        if (frames[i] == null) frames[i] = new MatrixStack();
        frames[i].resetAll();
        return frames[i];
    }

    private static class_742 playerOf(class_10055 state) {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8469(state.field_53528) instanceof class_742 player ? player : null;
    }

    public static synchronized CosmeticSet getCosmeticSet(class_10055 state) {
        CosmeticSet preview = previews.get(state);
        return preview != null ? preview : getPlayerCosmetic(playerOf(state));
    }

    /** Used by previews: the state draws this set whoever it shows. */
    public static synchronized void applyCosmetics(class_10055 state, CosmeticSet set) {
        previews.put(state, set);
    }

    public static synchronized boolean hasPreviewData(class_10055 state) {
        return previews.containsKey(state);
    }

    public static AuraState updatePose(class_10055 state, boolean preview) {
        class_742 player = preview ? null : playerOf(state);
        if (player != null) return acquirePooledAuraState(player, 1.0F);
        previewState.seconds = (System.nanoTime() - START) / 1.0E9F;
        previewState.visible = true;
        return previewState;
    }

    /** The cape is hidden under worn wings when the module says so. */
    public static boolean isWingsHidden(class_10055 state) {
        WardrobeModule module = WardrobeModule.getInstance();
        return module != null && module.isHideCapeUnderWings() && getCosmeticSet(state).findEntry(CosmeticSlot.WINGS) != null;
    }

    /** The elytra is hidden under worn wings when the module says so. */
    public static boolean hasWings(class_10055 state) {
        WardrobeModule module = WardrobeModule.getInstance();
        return module != null && module.isHideElytra() && getCosmeticSet(state).findEntry(CosmeticSlot.WINGS) != null;
    }
}
