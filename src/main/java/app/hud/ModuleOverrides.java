/*
 * Client module whose settings drive several rendering and system subsystems and also serve as the
 * levers a PerformanceGovernor reads when it lowers quality. Every tick, onTick calls applyState,
 * which packs the toggles into a bitmask and pushes them to OcclusionCulling, VisibilityCache,
 * FramePacer, GpuFenceTimer and WindowsTweaks only when the mask or the layer distance changed. It
 * then lets the governor update its level, and hands the current and previous camera positions to
 * OcclusionCulling. onDisable switches every subsystem off, and onEnable forces a fresh push by
 * resetting lastMask. Static helpers let other code query governor state, the far-layer distance
 * test and the render culler without holding a reference to the module.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import client.AntiRelogLeave;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;

/**
 * The module passes itself as the Levers argument to updateLevel and disengage, so the governor
 * reads these settings live through the getters below on every call.
 */
@Environment(EnvType.CLIENT)
public final class ModuleOverrides extends Module implements Disableable, Toggleable, StateListener, KeyListener, PerformanceGovernor.Levers {
    /**
     * These strings are both the option labels and the values tested with isSelected in
     * applyState, so an option and its checks always use the same text.
     */
    private static final String AS_DRIVER = "Как у драйвера";
    private static final String TWO_FRAMES = "Два кадра";
    private static final String ONE_FRAME = "Один кадр";

    private final BooleanSetting resetMipmaps;
    private final BooleanSetting threadPriorities;
    private final BooleanSetting disableShaderPack;
    private final BooleanSetting reportToChat;
    /**
     * The isEnabled overrides only govern whether a setting is available; applyState reads
     * isToggled directly and never consults isEnabled, so a hidden toggle still counts in the
     * mask.
     */
    private final BooleanSetting entitiesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded(); }
    }.withDisplayName("Сущности за стенами").withToggled(true);
    private final BooleanSetting playersToo = new BooleanSetting() {
        // Available only while the entity toggle above is on, since it refines that toggle.
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded() && entitiesBehindWalls.isToggled(); }
    }.withDisplayName("Игроков тоже").withToggled(true);
    private final BooleanSetting blockEntitiesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded(); }
    }.withDisplayName("Блок-сущности за стенами").withToggled(true);
    private final BooleanSetting particlesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return ModCompat.isSodiumLoaded(); }
    }.withDisplayName("Частицы за стенами").withToggled(true);
    private final BooleanSetting farEntityLayers = new BooleanSetting().withDisplayName("Слои дальних сущностей").withToggled(true);
    /**
     * Range 16 to 128 blocks in steps of 4; the default 64 matches the initial farDistanceSq of
     * 4096.
     */
    private final FloatSetting farLayerBlocks = new FloatSetting() {
        @Override public boolean isEnabled() { return farEntityLayers.isToggled(); }
    }.withDisplayName("Слои до, блоков").withValue(64).withMin(16).withMax(128).withStep(4);
    private final BooleanSetting frameLimitEven = new BooleanSetting().withDisplayName("Ровный лимит кадров").withToggled(true);
    private final BooleanSetting adaptiveVsync = new BooleanSetting().withDisplayName("Адаптивный VSync").withToggled(true);
    /**
     * The default AS_DRIVER sets neither bit 11 nor bit 12 of the mask and maps to GpuFenceTimer
     * mode 0.
     */
    private final SelectorWidget gpuFrameQueue = new SelectorWidget().withDisplayName("Очередь кадров GPU")
            .setValueChained(AS_DRIVER).setOptions(AS_DRIVER, TWO_FRAMES, ONE_FRAME);
    private final BooleanSetting windowsTimer = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Таймер Windows 1 мс").withToggled(true);
    private final BooleanSetting noPowerSaving = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Без энергосбережения").withToggled(true);
    private final BooleanSetting gameScheduler = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Игровой планировщик").withToggled(true);
    private final BooleanSetting processPriority = new BooleanSetting() {
        // The only Windows lever that defaults to off, so it stays clear in the default mask.
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Приоритет процесса").withToggled(false);

    private final BooleanSetting renderDistance;
    private final BooleanSetting particles;
    private final BooleanSetting clouds;
    private final BooleanSetting entityShadows;
    private final BooleanSetting clientEffects;
    private final BooleanSetting interfaceBlur;
    private final BooleanSetting entityDistance;
    private final BooleanGroupSetting reductionGroup;
    private final FloatSetting chunksInFight;
    /**
     * Delegates to the governor's static state, so it answers the same whichever instance asks.
     */
    public static boolean isControllerReady() { return PerformanceGovernor.isAmbientCut(); }
    private final SelectorWidget whenEnabled;
    private final SelectorWidget degradeStage;
    private final SelectorWidget degradeLimit;
    private final FloatSetting targetFps;
    /**
     * One governor per module instance; its static queries used by the helpers below are shared.
     */
    private final PerformanceGovernor controller = new PerformanceGovernor();

    /**
     * Each lever getter returns the live setting value, so a change is seen on the governor's next
     * call without going through applyState's mask.
     */
    @Override public boolean isMipmapReset() { return resetMipmaps.isToggled(); }
    @Override public boolean isParticlesReduced() { return particles.isToggled(); }
    @Override public boolean isEntityShadowsReduced() { return entityShadows.isToggled(); }
    @Override public boolean isBlurReduced() { return interfaceBlur.isToggled(); }
    @Override public boolean isCloudsReduced() { return clouds.isToggled(); }
    @Override public float getEntityDistanceScale() { return entityDistanceShare.getValue(); }
    @Override public float getViewDistance() { return chunksInFight.getValue(); }
    @Override public float getTargetFps() { return targetFps.getValue(); }
    @Override public String getStage() { return degradeStage.getValue(); }
    @Override public String getStageLimit() { return degradeLimit.getValue(); }
    @Override public boolean isViewDistanceReduced() { return renderDistance.isToggled(); }
    @Override public boolean isAmbientCutRequested() { return worldAtmosphere.isToggled(); }
    @Override public float getHoldSeconds() { return returnDelay.getValue(); }
    @Override public boolean isModulesSuppressed() { return clientEffects.isToggled(); }
    @Override public boolean isShaderPackDisabled() { return disableShaderPack.isToggled(); }
    @Override public boolean shouldNotify() { return reportToChat.isToggled(); }
    @Override public String getMode() { return whenEnabled.getValue(); }
    @Override public boolean isScaleReduced() { return entityDistance.isToggled(); }

    /**
     * False when AntiRelogLeave is not registered or is disabled, so the "В бою" mode never
     * engages without it.
     */
    @Override
    public boolean inFight() {
        AntiRelogLeave combat = Client.instance.getModuleManager().getModule(AntiRelogLeave.class);
        return combat != null && combat.isEnabled() && combat.isPvpActive();
    }

    @Override
    public void onEnable() {
        // -1 has every bit set while real masks use bits 0 to 12 only (at most 8191), so the next
        // applyState always pushes.
        lastCameraPos = null;
        lastMask = -1;
        applyState();
        // Applied at once so thread priorities don't wait for the next hundredth tick.
        ThreadPriorityTweaker.setEnabled(threadPriorities.isToggled());
    }

    @Override
    public void onDisable() {
        // Each subsystem is switched off explicitly; lastMask is left as is because onEnable
        // resets it before any push.
        OcclusionCulling.configure(false, false, false);
        VisibilityCache.setEnabled(false);
        FramePacer.configure(false, false);
        GpuFenceTimer.setMode(0);
        // All four Windows levers go off first, then updateThreadState runs, the same order
        // applyState uses.
        WindowsTweaks.apply(false, false, false, false);
        WindowsTweaks.updateThreadState();
        ThreadPriorityTweaker.setEnabled(false);
        skipFarFeatures = false;
        lastCameraPos = null;
        FrameTimer.setEnabled(false);
        // Only a degraded governor is disengaged, so disabling at level zero leaves it untouched.
        if (controller.isDegraded()) {
            controller.disengage(this);
        }
    }

    /**
     * Previous tick's position for scheduleCheck; null means there is no earlier position to
     * compare against.
     */
    private class_243 lastCameraPos;
    private int tickCounter;
    private int lastMask;
    private float lastLayerBlocks;

    @Override
    public void onTick(TickEvent tick) {
        // Reaches multiples of 100 every 100 ticks, for example 100 and 200; in Java a negative
        // multiple of 100 also gives remainder 0 after overflow.
        tickCounter++;
        applyState();
        // Runs after applyState so the governor sees the subsystems already configured for this
        // tick.
        controller.updateLevel(this);
        if (tickCounter % 100 == 0) {
            ThreadPriorityTweaker.setEnabled(threadPriorities.isToggled());
        }
        // Either reference being null skips the check and clears lastCameraPos, so the first tick
        // afterwards doesn't compare against a stale position.
        class_4184 camera = client.field_1773 == null ? null : client.field_1773.method_19418();
        if (camera == null || client.field_1687 == null) {
            lastCameraPos = null;
            return;
        }
        class_243 pos = camera.method_71156();
        OcclusionCulling.scheduleCheck(client.field_1687, pos, lastCameraPos);
        // Stored after the call so scheduleCheck gets this tick's and last tick's positions as a
        // pair.
        lastCameraPos = pos;
    }

    private void applyState() {
        // With default settings bits 0 to 7, 9 and 10 are set, giving 1791; bits 11 and 12 come
        // from one selector, so at most one of them is ever set.
        int mask = bit(entitiesBehindWalls.isToggled(), 0)
                | bit(blockEntitiesBehindWalls.isToggled(), 1)
                | bit(playersToo.isToggled(), 2)
                | bit(particlesBehindWalls.isToggled(), 3)
                | bit(frameLimitEven.isToggled(), 4)
                | bit(adaptiveVsync.isToggled(), 5)
                | bit(windowsTimer.isToggled(), 6)
                | bit(noPowerSaving.isToggled(), 7)
                | bit(processPriority.isToggled(), 8)
                | bit(gameScheduler.isToggled(), 9)
                | bit(farEntityLayers.isToggled(), 10)
                | bit(gpuFrameQueue.isSelected(ONE_FRAME), 11)
                | bit(gpuFrameQueue.isSelected(TWO_FRAMES), 12);
        // The distance is compared apart from the mask because a slider move flips no bit.
        // lastLayerBlocks starts as NaN, and NaN equals nothing, so the first call always pushes.
        float layers = farLayerBlocks.getValue();
        // Only push settings to the subsystems when a toggle or the distance changed
        if (mask == lastMask && layers == lastLayerBlocks) {
            // An unchanged mask and distance push nothing, so the subsystems and Windows calls are
            // not reconfigured every tick.
            return;
        }
        lastMask = mask;
        lastLayerBlocks = layers;
        OcclusionCulling.configure(entitiesBehindWalls.isToggled(), blockEntitiesBehindWalls.isToggled(), playersToo.isToggled());
        VisibilityCache.setEnabled(particlesBehindWalls.isToggled());
        FramePacer.configure(frameLimitEven.isToggled(), adaptiveVsync.isToggled());
        // ONE_FRAME gives mode 2, TWO_FRAMES mode 1 and AS_DRIVER mode 0.
        GpuFenceTimer.setMode(gpuFrameQueue.isSelected(ONE_FRAME) ? 2 : gpuFrameQueue.isSelected(TWO_FRAMES) ? 1 : 0);
        WindowsTweaks.apply(windowsTimer.isToggled(), noPowerSaving.isToggled(),
                processPriority.isToggled(), gameScheduler.isToggled());
        // Follows apply so thread state reflects the levers just set.
        WindowsTweaks.updateThreadState();
        skipFarFeatures = farEntityLayers.isToggled();
        // Stored squared so isExcluded needs no square root. For example, 64 blocks gives 4096,
        // which is also the initial value.
        farDistanceSq = (double) layers * layers;
    }

    /**
     * Volatile because isExcluded is static and may be read off the tick thread. Readers then
     * see the latest pair without a lock, though not as one atomic update.
     */
    private static volatile boolean skipFarFeatures;
    /**
     * Written together with skipFarFeatures in applyState and read by isExcluded.
     */
    private static volatile double farDistanceSq = 4096.0D;

    /**
     * Strictly greater: at 64 blocks a squared distance of 4096 is kept and 4097 is excluded.
     * Returns false for any distance while the far-layer toggle is off.
     */
    public static boolean isExcluded(double distanceSq) {
        return skipFarFeatures && distanceSq > farDistanceSq;
    }

    /**
     * For example, bit(true, 11) gives 2048 and bit(false, 11) gives 0.
     */
    private static int bit(boolean value, int position) {
        return value ? 1 << position : 0;
    }

    /**
     * Collects one status line per subsystem, then the governor's culler and tuner lines. The
     * Windows block appears only on Windows, and the post-processing line only when an error
     * string is present. The far-layer line uses skipFarFeatures from the last push but the live
     * slider value, rounded, so 64.0 shows as 64.
     */
    public List<String> buildStatusLines() {
        List<String> lines = new ArrayList<String>();
        lines.add("Сущности и блок-сущности за стенами: " + OcclusionCulling.getStatusText());
        lines.add("Частицы за стенами: " + VisibilityCache.getStatus());
        lines.add("Слои дальних сущностей: "
                + (skipFarFeatures ? "дальше " + Math.round(farLayerBlocks.getValue()) + " блоков" : "выключено"));
        lines.add("Ровный лимит кадров: " + FramePacer.getStats());
        lines.add("Адаптивный VSync: " + FramePacer.getVsyncStatus());
        lines.add("Очередь кадров GPU: " + GpuFenceTimer.getStatus());
        if (WindowsTweaks.isWindowsOs()) {
            lines.add("Таймер Windows: " + WindowsTweaks.getTimerStatus());
            lines.add("Энергосбережение: " + WindowsTweaks.getEcoStatus());
            lines.add("Игровой планировщик: " + WindowsTweaks.getMmcssStatus());
            lines.add("Приоритет процесса: " + WindowsTweaks.getPriorityStatus());
        } else {
            lines.add("Системные рычаги: только Windows");
        }
        lines.add("Приоритеты потоков: " + ThreadPriorityTweaker.getStatus());
        lines.add("Снижение качества: " + describeDegradation());
        lines.addAll(controller.getRenderCuller().describeOverrides());
        lines.addAll(controller.getAuxiliaryTuner().getStatusLines());
        String postError = PostProcessor.getErrorStatus();
        if (postError != null) {
            lines.add("Постобработка кадра отказала: " + postError);
        }
        return lines;
    }

    /**
     * A nonzero governor level wins. Otherwise the text depends on the mode: for "Адаптивно" it
     * shows the smoothed frame time if FrameTimer has samples; "Всегда" reports no stage; the
     * remaining "В бою" case says whether AntiRelogLeave is available to detect a fight.
     */
    private String describeDegradation() {
        int level = PerformanceGovernor.getLevel();
        if (level != 0) {
            String overrides = controller.getRenderCuller().isActive()
                    ? ", настроек игры урезано " + controller.getRenderCuller().countOverrides() : "";
            return "ступень " + level + " из 4 (" + whenEnabled.getValue() + ")" + overrides;
        }
        if (whenEnabled.isSelected("Адаптивно")) {
            return FrameTimer.hasSamples()
                    ? String.format(Locale.ROOT, "адаптивно, кадр %.1f мс, ступень не нужна", FrameTimer.getSlowAverageFrameTime())
                    : "адаптивно, сглаженного времени кадра ещё нет";
        }
        if (whenEnabled.isSelected("Всегда")) {
            return "не введена";
        }
        AntiRelogLeave combat = Client.instance.getModuleManager().getModule(AntiRelogLeave.class);
        if (combat != null && combat.isEnabled()) {
            return "только в бою, боя нет";
        }
        return "только в бою, но AntiRelogLeave выключен - бой определять нечем";
    }

    /**
     * Declared final here but assigned in the constructor, like the other settings not initialised
     * inline.
     */
    private final BooleanSetting worldAtmosphere;
    private final FloatSetting entityDistanceShare;
    private final FloatSetting returnDelay;

    /**
     * Every setting must be assigned before addSettings. The isEnabled overrides that read
     * whenEnabled or degradeStage only run later, after construction has finished.
     */
    public ModuleOverrides() {
        super(new ModuleInfo("Optimization", ModuleCategory.UTIL, "Убирает невидимую работу и чинит ожидание кадра, а ступенями снижает качество ради FPS."));
        threadPriorities = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isThreadTweakLoaded(); }
        }.withDisplayName("Приоритеты потоков").withToggled(true);
        whenEnabled = new SelectorWidget().withDisplayName("Когда включать").setValueChained("В бою")
                .setOptions("В бою", "Всегда", "Адаптивно");
        // The stage selector applies outside adaptive mode; the limit and target FPS below apply
        // only inside it.
        degradeStage = new SelectorWidget() {
            @Override public boolean isEnabled() { return !whenEnabled.isSelected("Адаптивно"); }
        }.withDisplayName("Ступень").setValueChained("Свои")
                .setOptions("Свои", "Бережный", "Сбалансированный", "Агрессивный", "Максимум FPS");
        degradeLimit = new SelectorWidget() {
            @Override public boolean isEnabled() { return whenEnabled.isSelected("Адаптивно"); }
        }.withDisplayName("Предел ступени").setValueChained("Сбалансированный")
                .setOptions("Бережный", "Сбалансированный", "Агрессивный", "Максимум FPS");
        targetFps = new FloatSetting() {
            @Override public boolean isEnabled() { return whenEnabled.isSelected("Адаптивно"); }
        }.withDisplayName("Целевой FPS").withValue(120).withMin(30).withMax(360).withStep(10);
        particles = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isSodiumExtraLoaded() && isCustomDegrade(); }
        }.withDisplayName("Частицы").withToggled(true);
        clouds = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isSodiumExtraLoaded() && isCustomDegrade(); }
        }.withDisplayName("Облака").withToggled(true);
        entityDistance = new BooleanSetting().withDisplayName("Дальность сущностей").withToggled(true);
        renderDistance = new BooleanSetting().withDisplayName("Дальность прорисовки").withToggled(true);
        entityShadows = new BooleanSetting().withDisplayName("Тени сущностей").withToggled(true);
        clientEffects = new BooleanSetting().withDisplayName("Эффекты клиента").withToggled(true);
        interfaceBlur = new BooleanSetting().withDisplayName("Размытие интерфейса").withToggled(true);
        worldAtmosphere = new BooleanSetting().withDisplayName("Фоновая атмосфера мира").withToggled(false);
        reductionGroup = new BooleanGroupSetting() {
            @Override public boolean isEnabled() { return isCustomDegrade(); }
        }.withDisplayName("Что снижать").setSettings(renderDistance, particles, clouds, entityShadows, clientEffects, interfaceBlur, entityDistance, worldAtmosphere);
        // Available only in "Всегда" mode, and then only when the stage is not custom or the
        // custom stage reduces render distance.
        chunksInFight = new FloatSetting() {
            @Override public boolean isEnabled() { return shouldLimitDistance() && whenEnabled.isSelected("Всегда"); }
        }.withDisplayName("Чанков в бою").withValue(6).withMin(2).withMax(16).withStep(1);
        entityDistanceShare = new FloatSetting() {
            @Override public boolean isEnabled() { return isCustomDegrade() && entityDistance.isToggled(); }
        }.withDisplayName("Дальность сущностей, доля").withValue(0.5f).withMin(0.5f).withMax(1).withStep(0.25f);
        returnDelay = new FloatSetting().withDisplayName("Возврат через, сек").withValue(5).withMin(0).withMax(60).withStep(1);
        reportToChat = new BooleanSetting().withDisplayName("Сообщать в чат").withToggled(false);
        // Mipmap reset and shader-pack disabling are offered only when the selector in use for the
        // current mode is at "Максимум FPS".
        resetMipmaps = new BooleanSetting() {
            @Override public boolean isEnabled() { return isMaxFpsStage(); }
        }.withDisplayName("Сбросить мипмапы").withToggled(false);
        disableShaderPack = new BooleanSetting() {
            @Override public boolean isEnabled() { return isMaxFpsStage() && ModCompat.isIrisLoaded(); }
        }.withDisplayName("Выключать шейдер-пак").withToggled(false);
        lastMask = -1;
        // NaN makes the first distance comparison in applyState fail, as the comment there relies
        // on.
        lastLayerBlocks = Float.NaN;
        // This order fixes the segment order of getSignature.
        addSettings(entitiesBehindWalls, playersToo, blockEntitiesBehindWalls, particlesBehindWalls, farEntityLayers,
                farLayerBlocks, frameLimitEven, adaptiveVsync, gpuFrameQueue, windowsTimer, noPowerSaving, gameScheduler,
                processPriority, threadPriorities, whenEnabled, degradeStage, degradeLimit, targetFps, reductionGroup,
                chunksInFight, entityDistanceShare, returnDelay, reportToChat, resetMipmaps, disableShaderPack);
    }

    /**
     * True only for a manual mode ("В бою" or "Всегда") with the "Свои" stage, which is when the
     * individual reduction toggles apply.
     */
    private boolean isCustomDegrade() {
        return !whenEnabled.isSelected("Адаптивно") && degradeStage.isSelected("Свои");
    }

    private boolean shouldLimitDistance() {
        // Without a custom stage the distance limit always applies; with one it follows the
        // render-distance toggle.
        return !isCustomDegrade() || renderDistance.isToggled();
    }

    private boolean isMaxFpsStage() {
        // Adaptive mode is judged by its limit, the other modes by their fixed stage.
        return whenEnabled.isSelected("Адаптивно")
                ? degradeLimit.isSelected("Максимум FPS")
                : degradeStage.isSelected("Максимум FPS");
    }

    public static boolean isControllerEnabled() {
        return PerformanceGovernor.isEngaged();
    }

    public static boolean isControllerActive() {
        return PerformanceGovernor.isMaxLevel();
    }

    public static boolean isForcedEnabled(Module module) {
        return PerformanceGovernor.isModuleSuppressed(module);
    }

    /**
     * If Client or its module manager is not there yet, reset gets null instead of this module.
     */
    public static void resetLevers() {
        ModuleOverrides self = Client.instance == null || Client.instance.getModuleManager() == null ? null
                : Client.instance.getModuleManager().getModule(ModuleOverrides.class);
        PerformanceGovernor.reset(self);
    }

    /**
     * Null when Client, its module manager or this module is missing; otherwise the registered
     * module's culler, not one tied to the caller.
     */
    public static ShaderOverrides getInstance() {
        if (Client.instance != null && Client.instance.getModuleManager() != null) {
            ModuleOverrides self = Client.instance.getModuleManager().getModule(ModuleOverrides.class);
            return self == null ? null : self.controller.getRenderCuller();
        }
        return null;
    }

    /**
     * One segment per top-level setting, each ending in '|': booleans as 1 or 0, floats as text
     * such as 64.0, selectors as their option text, and groups as one digit per child. The default
     * reduction group gives 11111110, with worldAtmosphere last and off. A setting of any other
     * type adds only the separator.
     */
    @Override
    public String getSignature() {
        StringBuilder out = new StringBuilder();
        for (Setting setting : getSettings()) {
            if (setting instanceof BooleanSetting) {
                out.append(((BooleanSetting) setting).isToggled() ? '1' : '0');
            } else if (setting instanceof FloatSetting) {
                out.append(((FloatSetting) setting).getValue());
            } else if (setting instanceof SelectorWidget) {
                out.append(((SelectorWidget) setting).getValue());
            } else if (setting instanceof BooleanGroupSetting) {
                for (BooleanSetting child : ((BooleanGroupSetting) setting).getSettings()) {
                    out.append(child.isToggled() ? '1' : '0');
                }
            }
            out.append('|');
        }
        return out.toString();
    }
}
