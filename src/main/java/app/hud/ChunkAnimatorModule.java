/*
 * Publishes the chunk-appearance animation options as static getters that other code can poll
 * without holding a reference. Each getter looks up the module through getInstance and falls back
 * to zero when there is no client, module manager or checked client field, or when the module is
 * disabled. Selector labels become integer codes and seconds become milliseconds. isActive also
 * requires a shader check that is cached in two static fields and shared by all callers.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ChunkAnimatorModule extends Module implements Toggleable {
    public static final String MOTION_SMOOTH = "Плавно";
    public static final String MOTION_SHARP = "Резко";
    public static final String MOTION_SPRING = "Пружиной";
    /**
     * The labels are also the stored values, and getMotionType matches the selected string against
     * these constants, so renaming one changes the code it yields.
     */
    private static final String[] MOTION_TYPES = new String[]{MOTION_SMOOTH, MOTION_SHARP, MOTION_SPRING};

    public static final String DIRECTION_BOTTOM = "Снизу";
    public static final String DIRECTION_TOP = "Сверху";
    public static final String DIRECTION_FROM_PLAYER = "От игрока";
    public static final String DIRECTION_SPIRAL = "Закруткой";
    /**
     * getDirection maps these labels to 0 to 3 by string match, in the order listed here.
     */
    private static final String[] DIRECTIONS = new String[]{DIRECTION_BOTTOM, DIRECTION_TOP, DIRECTION_FROM_PLAYER, DIRECTION_SPIRAL};

    private final SelectorWidget motionSetting;
    private final FloatSetting durationSetting;
    private final FloatSetting distanceSetting;
    private final FloatSetting radiusSetting;
    private final SelectorWidget directionSetting = new SelectorWidget()
            .withDisplayName("Откуда появляются")
            .setValueChained(DIRECTION_BOTTOM)
            .setOptions(DIRECTIONS);

    public static boolean isActive() {
        return getInstance() != null && isAnimationAllowed();
    }

    /**
     * Both fields are static, so every caller gets the same cached answer until the next refresh.
     */
    private static boolean cachedAllowed;
    private static long lastCheckTime;

    /** Animation is not allowed while a shader pack is in use or the shadow pass is rendering. */
    private static boolean isAnimationAllowed() {
        long now = System.nanoTime();
        // Re-check at most every 100 ms
        if (now - lastCheckTime > 100_000_000L) {
            lastCheckTime = now;
            // Between refreshes a shader pack change is not seen; a call 50 ms after the last
            // refresh still returns the old value.
            cachedAllowed = !ModCompat.isShaderPackInUse() && !ModCompat.isRenderingShadowPass();
        }
        return cachedAllowed;
    }

    private static ChunkAnimatorModule getInstance() {
        // Returning null here lets each static getter run at any time without throwing and take
        // its zero default.
        if (Client.instance == null || Client.instance.getModuleManager() == null || class_310.method_1551().field_1687 == null) {
            return null;
        }
        ChunkAnimatorModule instance = Client.instance.getModuleManager().getModule(ChunkAnimatorModule.class);
        // A registered but disabled module counts as absent, so getters report zero rather than
        // its settings.
        return (instance != null && instance.isEnabled()) ? instance : null;
    }

    public ChunkAnimatorModule() {
        super(new ModuleInfo("ChunkAnimator", ModuleCategory.RENDER,
                "Плавно показывает загруженные чанки"));
        this.motionSetting = new SelectorWidget()
                .withDisplayName("Характер движения")
                .setValueChained(MOTION_SMOOTH)
                .setOptions(MOTION_TYPES);
        this.durationSetting = new FloatSetting().withDisplayName("Длительность, сек")
                .withValue(0.6f)
                .withMin(0.1f)
                .withMax(3.0f)
                .withStep(0.1f);
        this.distanceSetting = new FloatSetting()
                .withDisplayName("Расстояние появления")
                .withValue(16f).withMin(1f).withMax(64f).withStep(1f);
        this.radiusSetting = new FloatSetting()
                .withDisplayName("Тихий радиус, блоков")
                .withValue(64f).withMin(0f).withMax(160f).withStep(8f);
        this.addSettings(this.directionSetting, this.motionSetting, this.durationSetting, this.distanceSetting, this.radiusSetting);
    }

    @Override
    public void onEnable() {
        // This only sends a chat message; nothing here turns the module back off.
        if (!FabricLoader.getInstance().isModLoaded("sodium")) {
            Chat.sendMessage("ChunkAnimator работает только с Sodium — он не найден в папке модов");
        }
    }

    public static int getDirection() {
        ChunkAnimatorModule instance = getInstance();
        if (instance == null) return 0;
        // DIRECTION_BOTTOM and any unrecognised string both fall to the default and give 0.
        return switch (instance.directionSetting.getValue()) {
            case DIRECTION_TOP -> 1;
            case DIRECTION_FROM_PLAYER -> 2;
            case DIRECTION_SPIRAL -> 3;
            default -> 0;
        };
    }

    public static int getDuration() {
        ChunkAnimatorModule instance = getInstance();
        // Converts seconds to whole milliseconds: the default 0.6 gives 600 and the 0.1 minimum
        // gives 100, so 0 appears only when the module is inactive.
        return instance == null ? 0 : Math.round(instance.durationSetting.getValue() * 1000f);
    }

    public static float getDistance() {
        ChunkAnimatorModule instance = getInstance();
        return instance == null ? 0f : instance.distanceSetting.getValue();
    }

    public static long getRadiusSquared() {
        ChunkAnimatorModule instance = getInstance();
        if (instance == null) return 0L;
        // The radius is rounded before squaring, so the default 64 gives 4096, and a radius of 0
        // gives 0, the same as when the module is inactive.
        long radius = Math.round(instance.radiusSetting.getValue());
        return radius * radius;
    }

    public static int getMotionType() {
        ChunkAnimatorModule instance = getInstance();
        if (instance == null) return 0;
        // MOTION_SMOOTH and any unrecognised string both give 0.
        return switch (instance.motionSetting.getValue()) {
            case MOTION_SHARP -> 1;
            case MOTION_SPRING -> 2;
            default -> 0;
        };
    }
}
