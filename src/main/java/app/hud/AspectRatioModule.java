/*
 * Supplies a client-side aspect ratio from a toggle module. A selector picks one of five fixed
 * ratios or a custom value, and a float setting holds that custom value and is shown only while
 * the custom option is selected. Static callers go through getActiveAspectRatio, which finds the
 * registered module through the client's module manager and then keeps it. adjustForAspect turns
 * the active ratio into a factor by dividing by it.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AspectRatioModule extends ToggleModule {

    private static final String CUSTOM_LABEL = "Кастом";
    private static final String[] RATIO_MODES = {"16:9", "16:10", "4:3", "5:4", "21:9", CUSTOM_LABEL};
    private static final String DEFAULT_MODE = "4:3";

    private final SelectorWidget ratioMode = new SelectorWidget() {
        @Override
        public void setValue(String value) {
            // Any value outside RATIO_MODES, null included, is replaced by 4:3 instead of being
            // stored.
            super.setValue(isValidMode(value) ? value : DEFAULT_MODE);
        }
    }.withDisplayName("Режим").setValueChained(DEFAULT_MODE).setOptions(RATIO_MODES);

    private final FloatSetting customRatio = new FloatSetting() {
        @Override
        public boolean isVisible() {
            return ratioMode.isSelected(CUSTOM_LABEL);
        }
    }.withDisplayName(CUSTOM_LABEL)
            .withValue(1.78f).withMin(0.5f)
            .withMax(3.0f).withStep(0.01f);

    public AspectRatioModule() {
        super(new ModuleInfo("AspectRatio", ModuleCategory.RENDER,
                "Растягивает мир и руку под выбранное соотношение сторон на весь экран; интерфейс не искажается."));
        addSettings(ratioMode, customRatio);
    }

    /**
     * Возвращает активное соотношение сторон или 0, если модуль выключен или ещё недоступен.
     */
    public static float getActiveAspectRatio() {
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) {
                return 0f;
            }
            // After the first successful lookup the module is kept in the static field; a failed
            // lookup returns 0 and is tried again on the next call.
            instance = Client.instance.getModuleManager().getModule(AspectRatioModule.class);
            if (instance == null) {
                return 0f;
            }
        }
        float r = instance.getAspectRatio();
        // Ratios at or below 0.01, including the 0 of a disabled module, are reported as 0,
        // meaning no active ratio.
        return r > 0.01f ? r : 0f;
    }

    private static AspectRatioModule instance;

    public float getAspectRatio() {
        if (!isEnabled()) return 0f;

        return switch (ratioMode.getValue()) {
            case "16:9" -> 16.0f / 9.0f;
            case "16:10" -> 16.0f / 10.0f;
            case "4:3" -> 4.0f / 3.0f;
            case "5:4" -> 5.0f / 4.0f;
            case "21:9" -> 21.0f / 9.0f;
            case CUSTOM_LABEL -> customRatio.getValue();
            default -> 0f;
        };
    }

    public static float adjustForAspect(float f) {
        float ar = getActiveAspectRatio();
        // Example: with 16:9 active and f = 1 the result is 1 / 1.778 ≈ 0.5625; with no active
        // ratio, or with f ≤ 0, the result is 1.
        return ar > 0f && f > 0f ? f / ar : 1f;
    }

    private static boolean isValidMode(String value) {
        for (String option : RATIO_MODES) {
            if (option.equals(value)) return true;
        }
        return false;
    }
}
