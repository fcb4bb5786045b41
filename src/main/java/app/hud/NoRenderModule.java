/*
 * A client-only module that holds a group of fourteen boolean options, each off by default, which
 * other code queries through shouldHide. shouldHide answers true only when the module is enabled
 * and the option whose display name equals the given label is toggled on. The module instance is
 * found lazily through the client's module manager and kept in a static field, so queries made
 * before the manager exists simply return false.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public final class NoRenderModule
extends Module {
    /**
     * Options are looked up by display name, so each display string here must stay
     * character-for-character equal to one of the label constants below. Otherwise a shouldHide
     * call with that constant will not find this option.
     */
    public final BooleanGroupSetting hiddenEffects = new BooleanGroupSetting().withDisplayName("\u0427\u0442\u043e \u0443\u0431\u0440\u0430\u0442\u044c").setSettings(new BooleanSetting().withDisplayName("\u041e\u0433\u043e\u043d\u044c \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435").withToggled(false), new BooleanSetting().withDisplayName("\u0412\u043e\u0434\u0430 \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435").withToggled(false), new BooleanSetting().withDisplayName("\u0411\u043b\u043e\u043a \u0432 \u0433\u043b\u0430\u0437\u0430\u0445").withToggled(false), new BooleanSetting().withDisplayName("\u0422\u0440\u044f\u0441\u043a\u0430 \u043f\u0440\u0438 \u0443\u0440\u043e\u043d\u0435").withToggled(false), new BooleanSetting().withDisplayName("\u041a\u0430\u0447\u0430\u043d\u0438\u0435 \u043f\u0440\u0438 \u0445\u043e\u0434\u044c\u0431\u0435").withToggled(false), new BooleanSetting().withDisplayName("\u0422\u043e\u0448\u043d\u043e\u0442\u0430").withToggled(false), new BooleanSetting().withDisplayName("\u0421\u043b\u0435\u043f\u043e\u0442\u0430").withToggled(false), new BooleanSetting().withDisplayName("\u0422\u044b\u043a\u0432\u0430 \u043d\u0430 \u0433\u043e\u043b\u043e\u0432\u0435").withToggled(false), new BooleanSetting().withDisplayName("\u041f\u043e\u0434\u0437\u043e\u0440\u043d\u0430\u044f \u0442\u0440\u0443\u0431\u0430").withToggled(false), new BooleanSetting().withDisplayName("\u0412\u0438\u043d\u044c\u0435\u0442\u043a\u0430").withToggled(false), new BooleanSetting().withDisplayName("\u0414\u043e\u0436\u0434\u044c \u0438 \u0441\u043d\u0435\u0433").withToggled(false), new BooleanSetting().withDisplayName("\u041c\u0438\u0440\u043e\u0432\u0430\u044f \u0433\u0440\u0430\u043d\u0438\u0446\u0430").withToggled(false), new BooleanSetting().withDisplayName("\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f \u0438\u0433\u0440\u044b").withToggled(false), new BooleanSetting().withDisplayName("\u0421\u043a\u043e\u0440\u0431\u043e\u0440\u0434").withToggled(false));
    /**
     * Holds the result of the first successful module manager lookup in shouldHide. It stays null
     * until then, so later calls skip the lookup.
     */
    private static NoRenderModule instance;
    /**
     * Each label constant literally repeats one display name from hiddenEffects, fourteen
     * constants for fourteen options. Callers pass these to shouldHide instead of retyping the
     * strings, so renaming an option means editing both places.
     */
    public static final String fireOverlayLabel = "\u041e\u0433\u043e\u043d\u044c \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435";
    public static final String scoreboardLabel = "\u0421\u043a\u043e\u0440\u0431\u043e\u0440\u0434";
    public static final String spyglassLabel = "\u041f\u043e\u0434\u0437\u043e\u0440\u043d\u0430\u044f \u0442\u0440\u0443\u0431\u0430";
    public static final String vignetteLabel = "\u0412\u0438\u043d\u044c\u0435\u0442\u043a\u0430";
    public static final String blockOverlayLabel = "\u0411\u043b\u043e\u043a \u0432 \u0433\u043b\u0430\u0437\u0430\u0445";
    public static final String weatherLabel = "\u0414\u043e\u0436\u0434\u044c \u0438 \u0441\u043d\u0435\u0433";
    public static final String worldBorderLabel = "\u041c\u0438\u0440\u043e\u0432\u0430\u044f \u0433\u0440\u0430\u043d\u0438\u0446\u0430";
    public static final String waterOverlayLabel = "\u0412\u043e\u0434\u0430 \u043d\u0430 \u044d\u043a\u0440\u0430\u043d\u0435";
    public static final String pumpkinOverlayLabel = "\u0422\u044b\u043a\u0432\u0430 \u043d\u0430 \u0433\u043e\u043b\u043e\u0432\u0435";
    public static final String blindnessLabel = "\u0421\u043b\u0435\u043f\u043e\u0442\u0430";
    public static final String hurtShakeLabel = "\u0422\u0440\u044f\u0441\u043a\u0430 \u043f\u0440\u0438 \u0443\u0440\u043e\u043d\u0435";
    public static final String toastsLabel = "\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f \u0438\u0433\u0440\u044b";
    public static final String viewBobbingLabel = "\u041a\u0430\u0447\u0430\u043d\u0438\u0435 \u043f\u0440\u0438 \u0445\u043e\u0434\u044c\u0431\u0435";
    public static final String nauseaLabel = "\u0422\u043e\u0448\u043d\u043e\u0442\u0430";

    public NoRenderModule() {
        super(new ModuleInfo("NoRender", ModuleCategory.UTIL, "\u0423\u0431\u0438\u0440\u0430\u0435\u0442 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0432\u0430\u043d\u0438\u043b\u044c\u043d\u044b\u0435 \u044d\u0444\u0444\u0435\u043a\u0442\u044b, \u0437\u0430\u043a\u0440\u044b\u0432\u0430\u044e\u0449\u0438\u0435 \u043e\u0431\u0437\u043e\u0440"));
        // Only the group is registered here; the fourteen individual toggles are reached through
        // it, as shouldHide does.
        this.addSettings(this.hiddenEffects);
    }

    /**
     * Returns false rather than throwing when the client, its module manager or the module itself
     * is not available yet, for example early in startup. A true result needs both the module
     * enabled and the named option switched on.
     */
    public static boolean shouldHide(String optionLabel) {
        NoRenderModule module = instance;
        if (module == null) {
            // The assignment inside the condition runs the lookup only after Client.instance and
            // its manager pass the null checks. A failed lookup leaves instance null, so the next
            // call tries again.
            if (Client.instance == null || Client.instance.getModuleManager() == null || (module = Client.instance.getModuleManager().getModule(NoRenderModule.class)) == null) {
                return false;
            }
            instance = module;
        }
        // Example: with the module enabled and only vignetteLabel's option toggled,
        // shouldHide(vignetteLabel) is true and shouldHide(scoreboardLabel) is false. Disabling
        // the module makes both false whatever the toggles say.
        return module.isEnabled() && module.hiddenEffects.isSettingEnabled(optionLabel);
    }
}
