package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import client.AntiRelogLeave;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4184;

@Environment(EnvType.CLIENT)
public final class ModuleOverrides extends Module implements Disableable, Toggleable, StateListener, KeyListener, PerformanceGovernor.Levers {
    private static final String AS_DRIVER = "Как у драйвера";
    private static final String TWO_FRAMES = "Два кадра";
    private static final String ONE_FRAME = "Один кадр";

    private final BooleanSetting resetMipmaps;
    private final BooleanSetting threadPriorities;
    private final BooleanSetting disableShaderPack;
    private final BooleanSetting reportToChat;
    private final BooleanSetting entitiesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded(); }
    }.withDisplayName("Сущности за стенами").withEnabled2(true);
    private final BooleanSetting playersToo = new BooleanSetting() {
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded() && entitiesBehindWalls.isEnabled2(); }
    }.withDisplayName("Игроков тоже").withEnabled2(true);
    private final BooleanSetting blockEntitiesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return !ModCompat.isEntityCullingLoaded(); }
    }.withDisplayName("Блок-сущности за стенами").withEnabled2(true);
    private final BooleanSetting particlesBehindWalls = new BooleanSetting() {
        @Override public boolean isEnabled() { return ModCompat.isSodiumLoaded(); }
    }.withDisplayName("Частицы за стенами").withEnabled2(true);
    private final BooleanSetting farEntityLayers = new BooleanSetting().withDisplayName("Слои дальних сущностей").withEnabled2(true);
    private final FloatSetting farLayerBlocks = new FloatSetting() {
        @Override public boolean isEnabled() { return farEntityLayers.isEnabled2(); }
    }.withDisplayName("Слои до, блоков").withPivotX(64).withScaleX(16).withPivotY(128).withScaleY(4);
    private final BooleanSetting frameLimitEven = new BooleanSetting().withDisplayName("Ровный лимит кадров").withEnabled2(true);
    private final BooleanSetting adaptiveVsync = new BooleanSetting().withDisplayName("Адаптивный VSync").withEnabled2(true);
    private final SelectorWidget gpuFrameQueue = new SelectorWidget().withDisplayName("Очередь кадров GPU")
            .setValueChained(AS_DRIVER).setOptions(AS_DRIVER, TWO_FRAMES, ONE_FRAME);
    private final BooleanSetting windowsTimer = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Таймер Windows 1 мс").withEnabled2(true);
    private final BooleanSetting noPowerSaving = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Без энергосбережения").withEnabled2(true);
    private final BooleanSetting gameScheduler = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Игровой планировщик").withEnabled2(true);
    private final BooleanSetting processPriority = new BooleanSetting() {
        @Override public boolean isEnabled() { return WindowsTweaks.isWindowsOs(); }
    }.withDisplayName("Приоритет процесса").withEnabled2(false);

    private final BooleanSetting renderDistance;
    private final BooleanSetting particles;
    private final BooleanSetting clouds;
    private final BooleanSetting entityShadows;
    private final BooleanSetting clientEffects;
    private final BooleanSetting interfaceBlur;
    private final BooleanSetting entityDistance;
    private final BooleanGroupSetting reductionGroup;
    private final FloatSetting chunksInFight;
    public static boolean isControllerReady() { return PerformanceGovernor.isAmbientCut(); }
    private final SelectorWidget whenEnabled;
    private final SelectorWidget degradeStage;
    private final SelectorWidget degradeLimit;
    private final FloatSetting targetFps;
    private final PerformanceGovernor controller = new PerformanceGovernor();

    @Override public boolean isMipmapReset() { return resetMipmaps.isEnabled2(); }
    @Override public boolean isParticlesReduced() { return particles.isEnabled2(); }
    @Override public boolean isEntityShadowsReduced() { return entityShadows.isEnabled2(); }
    @Override public boolean isBlurReduced() { return interfaceBlur.isEnabled2(); }
    @Override public boolean isCloudsReduced() { return clouds.isEnabled2(); }
    @Override public float getEntityDistanceScale() { return entityDistanceShare.getPivotX(); }
    @Override public float getViewDistance() { return chunksInFight.getPivotX(); }
    @Override public float getTargetFps() { return targetFps.getPivotX(); }
    @Override public String getStage() { return degradeStage.getValue(); }
    @Override public String getStageLimit() { return degradeLimit.getValue(); }
    @Override public boolean isViewDistanceReduced() { return renderDistance.isEnabled2(); }
    @Override public boolean isAmbientCutRequested() { return worldAtmosphere.isEnabled2(); }
    @Override public float getHoldSeconds() { return returnDelay.getPivotX(); }
    @Override public boolean isModulesSuppressed() { return clientEffects.isEnabled2(); }
    @Override public boolean isShaderPackDisabled() { return disableShaderPack.isEnabled2(); }
    @Override public boolean shouldNotify() { return reportToChat.isEnabled2(); }
    @Override public String getMode() { return whenEnabled.getValue(); }
    @Override public boolean isScaleReduced() { return entityDistance.isEnabled2(); }

    @Override
    public boolean inFight() {
        // The combat module may not be registered, so null counts as not in a fight. It must also
        // be enabled and report active PvP.
        AntiRelogLeave combat = Client.instance.getModuleManager().getModule(AntiRelogLeave.class);
        return combat != null && combat.isEnabled() && combat.isPvpActive();
    }

    @Override
    public void onEnable() {
        // Clearing the camera position stops the first occlusion check from comparing against a
        // position from before the module was off. lastMask = -1 makes applyState push every
        // setting, even if no toggle changed while disabled.
        lastCameraPos = null;
        lastMask = -1;
        applyState();
        ThreadPriorityTweaker.setEnabled(threadPriorities.isEnabled2());
    }

    @Override
    public void onDisable() {
        // Turns every subsystem off directly, because applyState only runs while the module is
        // enabled and would never push the off state.
        OcclusionCulling.configure(false, false, false);
        VisibilityCache.setEnabled(false);
        FramePacer.configure(false, false);
        GpuFenceTimer.setMode(0);
        WindowsTweaks.apply(false, false, false, false);
        WindowsTweaks.updateThreadState();
        ThreadPriorityTweaker.setEnabled(false);
        skipFarFeatures = false;
        lastCameraPos = null;
        FrameTimer.setEnabled(false);
        // The controller is only disengaged when it actually degraded something, so disabling in a
        // normal state leaves its levers alone.
        if (controller.isDegraded()) {
            controller.disengage(this);
        }
    }

    private class_243 lastCameraPos;
    private int tickCounter;
    private int lastMask;
    private float lastLayerBlocks;

    @Override
    public void onTick(TickEvent tick) {
        // applyState runs every tick and costs little, because it returns early unless a toggle or
        // the distance changed.
        tickCounter++;
        applyState();
        controller.updateLevel(this);
        // Thread priorities are applied again every 100 ticks rather than every tick. The same
        // setter is called on enable, so a freshly enabled module does not wait for the counter.
        if (tickCounter % 100 == 0) {
            ThreadPriorityTweaker.setEnabled(threadPriorities.isEnabled2());
        }
        class_4184 camera = client.field_1773 == null ? null : client.field_1773.method_19418();
        // Without a camera or world there is no valid position. The previous one is dropped so the
        // next check does not treat a world change as camera movement.
        if (camera == null || client.field_1687 == null) {
            lastCameraPos = null;
            return;
        }
        class_243 pos = camera.method_71156();
        // The previous position goes in with the current one, so the check can compare them. It is
        // null right after enable or after losing the world.
        OcclusionCulling.scheduleCheck(client.field_1687, pos, lastCameraPos);
        lastCameraPos = pos;
    }

    private void applyState() {
        // Packs every toggle that applyState pushes into one int, one bit each, so a single
        // compare shows whether anything changed. The frame-queue mode takes two bits (11 for one
        // frame, 12 for two); the driver default sets neither. Only bits 0 to 12 can be set, so
        // the mask is never negative and a lastMask of -1 always forces a push.
        int mask = bit(entitiesBehindWalls.isEnabled2(), 0)
                | bit(blockEntitiesBehindWalls.isEnabled2(), 1)
                | bit(playersToo.isEnabled2(), 2)
                | bit(particlesBehindWalls.isEnabled2(), 3)
                | bit(frameLimitEven.isEnabled2(), 4)
                | bit(adaptiveVsync.isEnabled2(), 5)
                | bit(windowsTimer.isEnabled2(), 6)
                | bit(noPowerSaving.isEnabled2(), 7)
                | bit(processPriority.isEnabled2(), 8)
                | bit(gameScheduler.isEnabled2(), 9)
                | bit(farEntityLayers.isEnabled2(), 10)
                | bit(gpuFrameQueue.isSelected(ONE_FRAME), 11)
                | bit(gpuFrameQueue.isSelected(TWO_FRAMES), 12);
        // The distance is compared apart from the mask because a slider move flips no bit.
        // lastLayerBlocks starts as NaN, and NaN equals nothing, so the first call always pushes.
        float layers = farLayerBlocks.getPivotX();
        // Only push settings to the subsystems when a toggle or the distance changed
        if (mask == lastMask && layers == lastLayerBlocks) {
            return;
        }
        lastMask = mask;
        lastLayerBlocks = layers;
        OcclusionCulling.configure(entitiesBehindWalls.isEnabled2(), blockEntitiesBehindWalls.isEnabled2(), playersToo.isEnabled2());
        VisibilityCache.setEnabled(particlesBehindWalls.isEnabled2());
        FramePacer.configure(frameLimitEven.isEnabled2(), adaptiveVsync.isEnabled2());
        // Maps the queue mode to 2 for one frame, 1 for two frames, and 0 for the driver default.
        GpuFenceTimer.setMode(gpuFrameQueue.isSelected(ONE_FRAME) ? 2 : gpuFrameQueue.isSelected(TWO_FRAMES) ? 1 : 0);
        WindowsTweaks.apply(windowsTimer.isEnabled2(), noPowerSaving.isEnabled2(),
                processPriority.isEnabled2(), gameScheduler.isEnabled2());
        WindowsTweaks.updateThreadState();
        skipFarFeatures = farEntityLayers.isEnabled2();
        // Stored squared so isExcluded needs no square root. For example, 64 blocks gives 4096,
        // which is also the initial value.
        farDistanceSq = (double) layers * layers;
    }

    /**
     * Volatile because isExcluded is static and may be read off the tick thread. Readers then
     * see the latest pair without a lock, though not as one atomic update.
     */
    private static volatile boolean skipFarFeatures;
    private static volatile double farDistanceSq = 4096.0D;

    /**
     * Returns true only when far layers are on and the squared distance is strictly beyond the
     * limit. At 64 blocks, a squared distance of 4096 is kept and 4097 is skipped.
     */
    public static boolean isExcluded(double distanceSq) {
        return skipFarFeatures && distanceSq > farDistanceSq;
    }

    private static int bit(boolean value, int position) {
        return value ? 1 << position : 0;
    }

    public List<String> buildStatusLines() {
        List<String> lines = new ArrayList<String>();
        lines.add("Сущности и блок-сущности за стенами: " + OcclusionCulling.getStatusText());
        lines.add("Частицы за стенами: " + VisibilityCache.getStatus());
        lines.add("Слои дальних сущностей: "
                + (skipFarFeatures ? "дальше " + Math.round(farLayerBlocks.getPivotX()) + " блоков" : "выключено"));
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
     * Level 0 means no stage is in effect. The text then explains why, depending on the "Когда
     * включать" mode: adaptive waits for smoothed frame time, "Всегда" reports none, and fight
     * mode reports whether fights can be detected at all.
     */
    private String describeDegradation() {
        int level = PerformanceGovernor.getLevel();
        if (level != 0) {
            String overrides = controller.getRenderCuller().isActive()
                    ? ", настроек игры урезано " + controller.getRenderCuller().countOverrides() : "";
            // The stage is shown as out of 4, and a count of overridden game settings is added
            // only while the render culler is active.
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
        // Fight mode reached with the combat module missing or disabled, so inFight can never
        // become true.
        return "только в бою, но AntiRelogLeave выключен - бой определять нечем";
    }

    private final BooleanSetting worldAtmosphere;
    private final FloatSetting entityDistanceShare;
    private final FloatSetting returnDelay;

    public ModuleOverrides() {
        super(new ModuleInfo("Optimization", Category.UTIL, "Убирает невидимую работу и чинит ожидание кадра, а ступенями снижает качество ради FPS."));
        // Created in the constructor, like the other settings below, because their isEnabled
        // overrides call instance methods and read fields set here.
        threadPriorities = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isThreadTweakLoaded(); }
        }.withDisplayName("Приоритеты потоков").withEnabled2(true);
        whenEnabled = new SelectorWidget().withDisplayName("Когда включать").setValueChained("В бою")
                .setOptions("В бою", "Всегда", "Адаптивно");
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
        }.withDisplayName("Целевой FPS").withPivotX(120).withScaleX(30).withPivotY(360).withScaleY(10);
        particles = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isSodiumExtraLoaded() && isCustomDegrade(); }
        }.withDisplayName("Частицы").withEnabled2(true);
        clouds = new BooleanSetting() {
            @Override public boolean isEnabled() { return !ModCompat.isSodiumExtraLoaded() && isCustomDegrade(); }
        }.withDisplayName("Облака").withEnabled2(true);
        entityDistance = new BooleanSetting().withDisplayName("Дальность сущностей").withEnabled2(true);
        renderDistance = new BooleanSetting().withDisplayName("Дальность прорисовки").withEnabled2(true);
        entityShadows = new BooleanSetting().withDisplayName("Тени сущностей").withEnabled2(true);
        clientEffects = new BooleanSetting().withDisplayName("Эффекты клиента").withEnabled2(true);
        interfaceBlur = new BooleanSetting().withDisplayName("Размытие интерфейса").withEnabled2(true);
        worldAtmosphere = new BooleanSetting().withDisplayName("Фоновая атмосфера мира").withEnabled2(false);
        reductionGroup = new BooleanGroupSetting() {
            @Override public boolean isEnabled() { return isCustomDegrade(); }
        }.withDisplayName("Что снижать").setSettings(renderDistance, particles, clouds, entityShadows, clientEffects, interfaceBlur, entityDistance, worldAtmosphere);
        chunksInFight = new FloatSetting() {
            // Shown only in the "Всегда" mode, and only while distance limiting applies.
            @Override public boolean isEnabled() { return shouldLimitDistance() && whenEnabled.isSelected("Всегда"); }
        }.withDisplayName("Чанков в бою").withPivotX(6).withScaleX(2).withPivotY(16).withScaleY(1);
        entityDistanceShare = new FloatSetting() {
            @Override public boolean isEnabled() { return isCustomDegrade() && entityDistance.isEnabled2(); }
        }.withDisplayName("Дальность сущностей, доля").withPivotX(0.5f).withScaleX(0.5f).withPivotY(1).withScaleY(0.25f);
        returnDelay = new FloatSetting().withDisplayName("Возврат через, сек").withPivotX(5).withScaleX(0).withPivotY(60).withScaleY(1);
        reportToChat = new BooleanSetting().withDisplayName("Сообщать в чат").withEnabled2(false);
        resetMipmaps = new BooleanSetting() {
            @Override public boolean isEnabled() { return isMaxFpsStage(); }
        }.withDisplayName("Сбросить мипмапы").withEnabled2(false);
        disableShaderPack = new BooleanSetting() {
            @Override public boolean isEnabled() { return isMaxFpsStage() && ModCompat.isIrisLoaded(); }
        }.withDisplayName("Выключать шейдер-пак").withEnabled2(false);
        // Both sentinels guarantee that the first applyState call pushes every setting.
        lastMask = -1;
        lastLayerBlocks = Float.NaN;
        // This order sets the menu order and the order of entries in getSignature. Reordering
        // changes every stored signature.
        addSettings(entitiesBehindWalls, playersToo, blockEntitiesBehindWalls, particlesBehindWalls, farEntityLayers,
                farLayerBlocks, frameLimitEven, adaptiveVsync, gpuFrameQueue, windowsTimer, noPowerSaving, gameScheduler,
                processPriority, threadPriorities, whenEnabled, degradeStage, degradeLimit, targetFps, reductionGroup,
                chunksInFight, entityDistanceShare, returnDelay, reportToChat, resetMipmaps, disableShaderPack);
    }

    /**
     * True only in a non-adaptive mode with the "Свои" stage. Only then do the individual
     * reduction toggles apply.
     */
    private boolean isCustomDegrade() {
        return !whenEnabled.isSelected("Адаптивно") && degradeStage.isSelected("Свои");
    }

    private boolean shouldLimitDistance() {
        // Outside the custom stage, the distance is always limited, whatever the renderDistance
        // toggle says.
        return !isCustomDegrade() || renderDistance.isEnabled2();
    }

    private boolean isMaxFpsStage() {
        // The adaptive mode reads its upper limit. The other modes read the fixed stage, so
        // "Максимум FPS" in either one enables the options that depend on it.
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

    public static void resetLevers() {
        // Safe to call before the client or module manager exists. The controller then gets a null
        // module.
        ModuleOverrides self = Client.instance == null || Client.instance.getModuleManager() == null ? null
                : Client.instance.getModuleManager().getModule(ModuleOverrides.class);
        PerformanceGovernor.reset(self);
    }

    public static ShaderOverrides getInstance() {
        if (Client.instance != null && Client.instance.getModuleManager() != null) {
            ModuleOverrides self = Client.instance.getModuleManager().getModule(ModuleOverrides.class);
            // Returns null when the client, the module manager or this module is not available
            // yet.
            return self == null ? null : self.controller.getRenderCuller();
        }
        return null;
    }

    @Override
    public String getSignature() {
        StringBuilder out = new StringBuilder();
        for (Setting setting : getSettings()) {
            if (setting instanceof BooleanSetting) {
                out.append(((BooleanSetting) setting).isEnabled2() ? '1' : '0');
            } else if (setting instanceof FloatSetting) {
                out.append(((FloatSetting) setting).getPivotX());
            } else if (setting instanceof SelectorWidget) {
                out.append(((SelectorWidget) setting).getValue());
            } else if (setting instanceof BooleanGroupSetting) {
                for (BooleanSetting child : ((BooleanGroupSetting) setting).getSettings()) {
                    out.append(child.isEnabled2() ? '1' : '0');
                }
            }
            out.append('|');
        }
        return out.toString();
    }
}
