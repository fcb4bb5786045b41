/*
 * Steps client graphics options down through levels 0 to 4 and puts them back afterwards.
 * updateLevel is called repeatedly with a Levers settings source. resolveLevel picks a level from
 * the mode (adaptive frame timing, always, or otherwise only while in fight), and applyLevel
 * pushes each option through a Lever that remembers the user's value. disengage undoes all of it
 * through revertOptions. A stage equal to SCOPE_OWN outside adaptive mode lets each option follow
 * its own Levers flag instead of the level thresholds. The static volatile fields engaged, level,
 * ambientCut and active publish the current state to static readers such as isModuleSuppressed and
 * getLevel.
 */
package app.hud;

import gne.ParticlesModule;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.minecraft.class_7172;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class PerformanceGovernor {
    /**
     * levelForPreset matches preset names exactly against levers.getStage() or getStageLimit();
     * any other string counts as LEVEL_HEAVY.
     */
    public static final String PRESET_MAX_FPS = "Максимум FPS";

    public static final String PRESET_AGGRESSIVE = "Агрессивный";

    /**
     * Mode strings are compared with levers.getMode(); any mode other than adaptive or always
     * gives a level only while levers.inFight() is true.
     */
    public static final String MODE_ADAPTIVE = "Адаптивно";

    /**
     * This takes effect only together with a non-adaptive mode; see isManualScope.
     */
    public static final String SCOPE_OWN = "Свои";

    /**
     * True while applyLevel has switched the trail and particles modules off; revertOptions clears
     * it.
     */
    private boolean modulesSuppressed;

    /**
     * These ratios form a band around the target frame time. With a 16.67 ms target, averages
     * above 19.17 ms count as slow and averages below 13.33 ms count as fast; in between, both
     * timers reset.
     */
    private static final double HIGH_RATIO = 1.15;

    private Lever<class_4066> particleLever;

    private static final long SETTLE_MS = 3000L;

    /**
     * Static copies of the state for other code; applyLevel, disengage and reset write them.
     */
    private static volatile boolean engaged;

    private Lever<Integer> viewDistanceLever;

    /**
     * Lets the same level reapply when Levers settings change, since updateLevel skips only when
     * both the level and the signature are unchanged.
     */
    private String lastSignature;

    private static final double LOW_RATIO = 0.80;

    /**
     * Start of the current LEVEL_NONE run outside adaptive mode. As with lowSinceMs and
     * highSinceMs, 0 means no run is being timed.
     */
    private long idleSinceMs;

    /**
     * Each module's enabled state before suppression; null when nothing is suppressed or the
     * module could not be found.
     */
    private Boolean trailModuleState;

    private long lowSinceMs;

    private Boolean particleModuleState;

    private Lever<Double> scaleLever;

    private final ShaderOverrides renderCuller;

    private final SodiumExtraToggle auxiliaryTuner;

    /**
     * Time of the last ramp step; raising and lowering both wait 3000 ms after it.
     */
    private long lastChangeMs;

    private static final long UPGRADE_COOLDOWN_MS = 3000L;

    public static final int LEVEL_NONE = 0;

    private Lever<Boolean> shadowLever;

    private static volatile int level;

    /**
     * The level whose options are applied now; LEVEL_NONE means every option holds the user's own
     * value.
     */
    private int engagedLevel = 0;

    public static final String MODE_ALWAYS = "Всегда";

    private static volatile boolean ambientCut;

    /**
     * The mode at the last apply; a different mode while engaged makes updateLevel disengage
     * first.
     */
    private String lastMode = "";

    private Lever<class_4063> cloudLever;

    public static final int LEVEL_LIGHT = 1;

    public static final String MODE_IN_FIGHT = "В бою";

    public static final String PRESET_GENTLE = "Бережный";

    public static final int LEVEL_MAXIMUM = 4;

    /**
     * The adaptive level, carried between calls and moved by at most one step per call.
     */
    private int rampLevel;

    public static final int LEVEL_HEAVY = 3;

    /**
     * Records what QuadRenderer was last told, so setCheapMode is called only on a change.
     */
    private boolean cheapModeApplied;

    private long highSinceMs;

    public final SodiumExtraToggle getAuxiliaryTuner() {
        return this.auxiliaryTuner;
    }

    // raises the level after sustained slow frames and lowers it after a longer run of fast ones
    private int computeAdaptiveLevel(Levers levers) {
        // Example: a 16.67 ms target and a 20 ms slow average start highSinceMs. After 3000 ms of
        // slow frames, and 3000 ms since the last change, the level rises by one, up to the stage
        // limit. Stepping down needs 8000 ms of fast frames. Without samples the level stays put,
        // and a lowered stage limit clamps it at once.
        if (!FrameTimer.hasSamples()) return this.rampLevel;
        long slow = System.currentTimeMillis();
        double target = PerformanceGovernor.computeTargetFrameTime(levers);
        double slowAvg = FrameTimer.getSlowAverageFrameTime();
        int ceiling = PerformanceGovernor.levelForPreset(levers.getStageLimit());
        boolean cooledUp = slow - this.lastChangeMs >= 3000L;
        if (slowAvg > target * HIGH_RATIO) {
            this.lowSinceMs = 0L;
            if (this.highSinceMs == 0L) {
                this.highSinceMs = slow;
            }
            if (slow - this.highSinceMs >= 3000L && cooledUp && this.rampLevel < ceiling) {
                this.highSinceMs = 0L;
                this.lastChangeMs = slow;
                ++this.rampLevel;
            }
        } else if (slowAvg < target * LOW_RATIO) {
            this.highSinceMs = 0L;
            if (this.lowSinceMs == 0L) {
                this.lowSinceMs = slow;
            }
            if (slow - this.lowSinceMs >= 8000L && cooledUp && this.rampLevel > 0) {
                this.lowSinceMs = 0L;
                this.lastChangeMs = slow;
                --this.rampLevel;
            }
        } else {
            this.highSinceMs = 0L;
            this.lowSinceMs = 0L;
        }
        if (this.rampLevel > ceiling) {
            this.rampLevel = ceiling;
        }
        return this.rampLevel;
    }

    // sets an option while remembering the user's own value; a change the user made meanwhile is left alone
    private static <T> Lever<T> applyLever(@Nullable Lever<T> existing, class_7172<T> option, boolean manage, T level) {
        // The live value differs from the one the governor set, so the user changed it. The lever
        // is kept while still managing; otherwise it is dropped without restoring.
        if (existing != null && !option.method_41753().equals(existing.getApplied())) {
            return manage ? existing : null;
        }
        // When not managing, the user's saved value goes back; the level argument is unused on
        // this path.
        if (!manage) {
            if (existing != null) {
                option.method_41748(existing.getSaved());
            }
            return null;
        }
        if (existing != null) {
            // The option is already at this level, so the record is kept as it is.
            if (existing.getApplied().equals(level)) {
                return existing;
            }
            // A move to another level keeps the saved value from the first change. Example: scale
            // 1.0 is saved, set to 0.75, later to 0.50; restoring gives 1.0.
            option.method_41748(level);
            return new Lever<T>(option, existing.getSaved(), option.method_41753());
        }
        T saved = option.method_41753();
        // The option already holds the target, so nothing changes and there is nothing to remember
        // or restore.
        if (saved.equals(level)) {
            return null;
        }
        option.method_41748(level);
        return new Lever<T>(option, saved, option.method_41753());
    }

    /**
     * True only for a trail or particles module that was enabled before the active governor
     * switched it off; a module that was already off reports false.
     */
    public static boolean isModuleSuppressed(Module module) {
        PerformanceGovernor governor = active;
        if (governor == null || !governor.modulesSuppressed) return false;
        if (module instanceof TrailModule) {
            return Boolean.TRUE.equals(governor.trailModuleState);
        }
        if (module instanceof ParticlesModule) {
            return Boolean.TRUE.equals(governor.particleModuleState);
        }
        return false;
    }

    private static int levelForPreset(String preset) {
        return switch (preset) {
            case PRESET_GENTLE -> LEVEL_LIGHT;
            case PRESET_BALANCED -> LEVEL_MEDIUM;
            case PRESET_AGGRESSIVE -> LEVEL_HEAVY;
            case PRESET_MAX_FPS -> LEVEL_MAXIMUM;
            default -> LEVEL_HEAVY;
        };
    }

    /**
     * Returns the module's previous enabled state, or null when the client, its module manager or
     * the module is missing. setEnabledSilently runs only when the state actually changes.
     */
    @Nullable
    private static Boolean swapModuleState(Class<? extends Module> type, boolean enabled) {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
        Module module = Client.instance.getModuleManager().getModule(type);
        if (module == null) return null;
        boolean previous = module.isEnabled();
        if (previous != enabled) {
            module.setEnabledSilently(enabled);
        }
        return previous;
    }

    public final void updateLevel(Levers levers) {
        class_310 client = class_310.method_1551();
        // Nothing is done until a player and options exist.
        if (client.field_1724 == null || client.field_1690 == null) return;
        // Frame timing runs only in adaptive mode.
        FrameTimer.setEnabled(MODE_ADAPTIVE.equals(levers.getMode()));
        // Switching mode while engaged restores everything first; the next call then applies the
        // level for the new mode from scratch.
        if (this.engagedLevel != LEVEL_NONE && !levers.getMode().equals(this.lastMode)) {
            this.disengage(levers);
            return;
        }
        int resolved = this.resolveLevel(levers);
        if (resolved != LEVEL_NONE) {
            this.idleSinceMs = 0L;
        }
        // Skips when nothing changed, and the signature is irrelevant at LEVEL_NONE. As a result,
        // the LEVEL_NONE branch below runs only while engaged.
        if (resolved == this.engagedLevel && (resolved == LEVEL_NONE || levers.getSignature().equals(this.lastSignature))) return;
        if (resolved == LEVEL_NONE) {
            // Adaptive mode has its own hysteresis in computeAdaptiveLevel, so it releases at
            // once.
            if (MODE_ADAPTIVE.equals(levers.getMode())) {
                this.disengage(levers);
                return;
            }
            long slow = System.currentTimeMillis();
            if (this.idleSinceMs == 0L) {
                this.idleSinceMs = slow;
            }
            // Other modes hold the reduction for getHoldSeconds: 2.5 means release once 2500 ms of
            // LEVEL_NONE have passed.
            if (slow - this.idleSinceMs >= (long)(levers.getHoldSeconds() * 1000.0f)) {
                this.disengage(levers);
            }
            return;
        }
        this.applyLevel(levers, resolved);
    }

    /**
     * Outside manual scope this is always true; in manual scope, the view distance flag decides.
     */
    private static boolean mayLimitViewDistance(Levers levers) {
        return !PerformanceGovernor.isManualScope(levers) || levers.isViewDistanceReduced();
    }

    public static boolean isMaxLevel() {
        return level >= LEVEL_MAXIMUM;
    }

    public PerformanceGovernor() {
        this.renderCuller = new ShaderOverrides();
        this.auxiliaryTuner = new SodiumExtraToggle();
        this.rampLevel = LEVEL_NONE;
    }

    /**
     * The governor that last applied a level; static readers use it, and disengage clears it only
     * when it is that same instance.
     */
    @Nullable
    private static volatile PerformanceGovernor active = null;

    public final ShaderOverrides getRenderCuller() {
        return this.renderCuller;
    }

    /**
     * The static flags clear even when nothing is engaged; options are restored only with an
     * engaged active governor and non-null levers.
     */
    public static void reset(@Nullable Levers levers) {
        engaged = false;
        ambientCut = false;
        level = LEVEL_NONE;
        FrameTimer.setEnabled(false);
        PerformanceGovernor governor = active;
        if (governor == null || levers == null || governor.engagedLevel == LEVEL_NONE) return;
        governor.disengage(levers);
    }

    /**
     * Returns each module to its remembered state and forgets that state; a null state leaves the
     * module alone.
     */
    private void restoreModules() {
        if (this.trailModuleState != null) {
            PerformanceGovernor.swapModuleState(TrailModule.class, this.trailModuleState);
        }
        if (this.particleModuleState != null) {
            PerformanceGovernor.swapModuleState(ParticlesModule.class, this.particleModuleState);
        }
        this.trailModuleState = null;
        this.particleModuleState = null;
    }

    public final boolean isDegraded() {
        return this.engagedLevel != LEVEL_NONE || this.renderCuller.isActive();
    }

    public static boolean isAmbientCut() {
        return ambientCut;
    }

    public static boolean isEngaged() {
        return engaged;
    }

    /**
     * Thresholds: LEVEL_LIGHT enables cheap quad mode. LEVEL_MEDIUM cuts shadows, scales entity
     * distance to 0.75, trims particles and clouds, and suppresses modules. LEVEL_HEAVY drops the
     * scale to 0.50, cuts ambient and allows the view distance limit. LEVEL_MAXIMUM adds
     * renderCuller and auxiliaryTuner. In manual scope, each option follows its own Levers flag
     * instead.
     */
    private void applyLevel(Levers levers, int resolved) {
        class_310 client = class_310.method_1551();
        boolean manual = PerformanceGovernor.isManualScope(levers);
        boolean standard = resolved >= LEVEL_MEDIUM;
        boolean extended = resolved >= LEVEL_HEAVY;
        boolean cheap = manual ? levers.isBlurReduced() : resolved >= LEVEL_LIGHT;
        if (cheap != this.cheapModeApplied) {
            QuadRenderer.setCheapMode(cheap);
            this.cheapModeApplied = cheap;
        }
        boolean shadows = manual ? levers.isEntityShadowsReduced() : standard;
        this.shadowLever = PerformanceGovernor.applyLever(this.shadowLever, client.field_1690.method_42435(), shadows, false);
        boolean trim = manual ? levers.isScaleReduced() : standard;
        double scale = manual ? (double)levers.getEntityDistanceScale() : (extended ? 0.50 : 0.75);
        this.scaleLever = PerformanceGovernor.applyLever(this.scaleLever, client.field_1690.method_42517(), trim, scale);
        // The particle and cloud levers are not touched at all while
        // ModCompat.isSodiumExtraLoaded() returns true.
        if (!ModCompat.isSodiumExtraLoaded()) {
            boolean clip = manual ? levers.isParticlesReduced() : standard;
            this.particleLever = PerformanceGovernor.applyLever(this.particleLever, client.field_1690.method_42475(), clip, class_4066.field_18199);
            boolean skyCut = manual ? levers.isCloudsReduced() : standard;
            this.cloudLever = PerformanceGovernor.applyLever(this.cloudLever, client.field_1690.method_42528(), skyCut, class_4063.field_18162);
        }
        boolean suppress = manual ? levers.isModulesSuppressed() : standard;
        if (suppress != this.modulesSuppressed) {
            // The previous states are kept so that restoreModules can return each module to what
            // the user had.
            if (suppress) {
                this.trailModuleState = PerformanceGovernor.swapModuleState(TrailModule.class, false);
                this.particleModuleState = PerformanceGovernor.swapModuleState(ParticlesModule.class, false);
            } else {
                this.restoreModules();
            }
            this.modulesSuppressed = suppress;
        }
        // Static, so other code reads it through isAmbientCut.
        ambientCut = manual ? levers.isAmbientCutRequested() : extended;
        // View distance is cut only in MODE_ALWAYS, and only for manual scope or from the heavy
        // level up.
        boolean limitDistance = PerformanceGovernor.mayLimitViewDistance(levers) && (manual || extended) && MODE_ALWAYS.equals(levers.getMode());
        // The float setting is rounded, so 7.6 becomes 8.
        this.viewDistanceLever = PerformanceGovernor.applyLever(this.viewDistanceLever, client.field_1690.method_42503(), limitDistance, Math.round(levers.getViewDistance()));
        boolean maximum = resolved >= LEVEL_MAXIMUM;
        // At the maximum level, the overrides are reapplied on every call, and the mipmap and
        // shader pack steps follow their flags each time, so clearing a flag undoes that step
        // without leaving the level.
        if (maximum) {
            this.renderCuller.applyOverrides(client.field_1690);
            this.auxiliaryTuner.apply();
            if (levers.isMipmapReset()) {
                this.renderCuller.overrideMipmapLevel(client.field_1690);
            } else {
                this.renderCuller.restoreMipmapLevel(client.field_1690);
            }
            if (levers.isShaderPackDisabled()) {
                this.renderCuller.suspendShaderPack();
            } else {
                this.renderCuller.clearShaderPackSuspension();
            }
        } else {
            // Below the maximum, overrides and the tuner are undone if still in place, for example
            // after a drop from 4 to 3.
            if (this.renderCuller.isActive()) {
                this.renderCuller.removeOverrides(client.field_1690);
            }
            if (this.auxiliaryTuner.isApplied()) {
                this.auxiliaryTuner.restore();
            }
        }
        // Recorded for the equality checks in updateLevel; active is set here so static readers
        // see this instance.
        this.engagedLevel = resolved;
        this.lastSignature = levers.getSignature();
        this.lastMode = levers.getMode();
        engaged = true;
        level = resolved;
        active = this;
        if (levers.shouldNotify()) {
            // The message gives the stage number out of 4, plus the override count at the maximum
            // level.
            Chat.sendMessage("Снижение качества: ступень " + resolved + " из " + LEVEL_MAXIMUM + (maximum ? ", настроек игры урезано " + this.renderCuller.countOverrides() : ""));
        }
    }

    /**
     * Manual scope needs a non-adaptive mode and a stage equal to SCOPE_OWN.
     */
    private static boolean isManualScope(Levers levers) {
        return !MODE_ADAPTIVE.equals(levers.getMode()) && SCOPE_OWN.equals(levers.getStage());
    }

    private void revertOptions() {
        class_310 client = class_310.method_1551();
        // The overrides went on after the levers, so they come off first and the levers find
        // their own values again.
        if (client.field_1690 != null) {
            this.renderCuller.restoreMipmapLevel(client.field_1690);
            if (this.renderCuller.isActive()) {
                this.renderCuller.removeOverrides(client.field_1690);
            }
        }
        if (client.field_1690 != null) {
            // Passing manage=false restores each lever's saved value unless the user has changed
            // it since; the level argument is then ignored.
            this.shadowLever = PerformanceGovernor.applyLever(this.shadowLever, client.field_1690.method_42435(), false, false);
            this.scaleLever = PerformanceGovernor.applyLever(this.scaleLever, client.field_1690.method_42517(), false, 1.0);
            this.particleLever = PerformanceGovernor.applyLever(this.particleLever, client.field_1690.method_42475(), false, class_4066.field_18199);
            this.cloudLever = PerformanceGovernor.applyLever(this.cloudLever, client.field_1690.method_42528(), false, class_4063.field_18162);
            this.viewDistanceLever = PerformanceGovernor.applyLever(this.viewDistanceLever, client.field_1690.method_42503(), false, 0);
        }
        // These steps do not depend on the options object being present.
        this.renderCuller.clearShaderPackSuspension();
        if (this.auxiliaryTuner.isApplied()) {
            this.auxiliaryTuner.restore();
        }
        this.restoreModules();
        this.modulesSuppressed = false;
        if (this.cheapModeApplied) {
            QuadRenderer.setCheapMode(false);
            this.cheapModeApplied = false;
        }
        ambientCut = false;
    }

    public static int getLevel() {
        return level;
    }

    private int resolveLevel(Levers levers) {
        // The adaptive ramp is capped by the stage limit; otherwise the stage preset applies in
        // always mode or while in fight.
        if (MODE_ADAPTIVE.equals(levers.getMode())) {
            return this.computeAdaptiveLevel(levers);
        }
        if (MODE_ALWAYS.equals(levers.getMode()) || levers.inFight()) {
            return PerformanceGovernor.levelForPreset(levers.getStage());
        }
        return LEVEL_NONE;
    }

    // the frame time to aim for: the user's target, or the vsync/frame cap if that is slower
    private static double computeTargetFrameTime(Levers levers) {
        // Target fps is clamped to at least 1 so the division stays finite. Example: 60 fps gives
        // 16.67 ms; vsync on a 144 Hz display gives 6.94 ms and a 30 fps cap gives 33.33 ms, so
        // the result is 33.33 ms.
        double userTarget = 1000.0 / Math.max(1.0f, levers.getTargetFps());
        class_310 client = class_310.method_1551();
        if (client.field_1690 == null) return userTarget;
        double vsyncTarget = 0.0;
        if (Boolean.TRUE.equals(client.field_1690.method_42433().method_41753())) {
            // A missing window or a zero refresh rate leaves vsyncTarget at 0, so it cannot win
            // the max.
            int refresh = client.method_22683() == null ? 0 : client.method_22683().method_22092();
            if (refresh > 0) {
                vsyncTarget = 1000.0 / refresh;
            }
        }
        Integer cap = client.field_1690.method_42524().method_41753();
        if (cap != null && cap > 0) {
            vsyncTarget = Math.max(vsyncTarget, 1000.0 / cap.intValue());
        }
        return Math.max(userTarget, vsyncTarget);
    }

    public final void disengage(Levers levers) {
        // Options are restored first, then the ramp and timers are cleared, so adaptive mode
        // starts again from LEVEL_NONE.
        this.revertOptions();
        this.engagedLevel = LEVEL_NONE;
        this.lastSignature = null;
        this.rampLevel = LEVEL_NONE;
        this.idleSinceMs = 0L;
        this.highSinceMs = 0L;
        this.lowSinceMs = 0L;
        engaged = false;
        ambientCut = false;
        level = LEVEL_NONE;
        if (active == this) {
            active = null;
        }
        // The chat message is sent only while a player exists.
        if (levers.shouldNotify() && class_310.method_1551().field_1724 != null) {
            Chat.sendMessage("Настройки возвращены");
        }
    }

    public static final int LEVEL_MEDIUM = 2;

    public static final String PRESET_BALANCED = "Сбалансированный";

    private static final long DOWNGRADE_COOLDOWN_MS = 8000L;

    /**
     * Read afresh on every updateLevel call; getSignature is compared between calls to detect
     * setting changes at an unchanged level.
     */
    public interface Levers {
        boolean isCloudsReduced();

        boolean isParticlesReduced();

        boolean shouldNotify();

        boolean isShaderPackDisabled();

        String getMode();

        String getStageLimit();

        float getViewDistance();

        boolean isEntityShadowsReduced();

        float getTargetFps();

        boolean inFight();

        boolean isMipmapReset();

        String getSignature();

        boolean isScaleReduced();

        float getHoldSeconds();

        String getStage();

        boolean isBlurReduced();

        float getEntityDistanceScale();

        boolean isModulesSuppressed();

        boolean isAmbientCutRequested();

        boolean isViewDistanceReduced();
    }

    /**
     * saved is the user's value before the first change, and applied is what the governor last
     * set; applyLever compares applied with the live value to spot user edits.
     */
    private record Lever<T>(class_7172<T> option, T saved, T applied) {
        public T getApplied() {
            return applied;
        }

        public class_7172<T> getOption() {
            return option;
        }

        public T getSaved() {
            return saved;
        }
    }
}
