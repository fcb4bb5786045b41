/*
 * Answers whether certain mods are loaded and reaches the Iris shader API through reflection, so
 * nothing here needs Iris at compile time. Every public query first runs initMods, which asks
 * FabricLoader once and caches the flags. The Iris calls then resolve their Method handles once
 * through initIrisApi or initShadersConfig. When any reflective call throws, the handles it used
 * are set to null, so later calls return the fallback (false or null) without trying again. The
 * handles live in shared static fields, so clearing one in one method can disable the others that
 * depend on it.
 */
package app.hud;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ModCompat {

    /**
     * Guards initMods so the loader is queried only once; each is*Loaded getter calls initMods
     * first.
     */
    private static boolean modsChecked = false;
    private static boolean sodiumLoaded = false;
    private static boolean irisLoaded = false;
    private static boolean sodiumExtraLoaded = false;
    private static boolean entityCullingLoaded = false;
    private static boolean threadTweakLoaded = false;
    private static boolean badOptimizationsLoaded = false;
    private static boolean dynamicFpsLoaded = false;
    private static boolean moreCullingLoaded = false;

    /**
     * Set before the lookup runs, so a failed lookup is never retried; a null handle below means
     * that call is unavailable.
     */
    private static boolean irisApiInitialized = false;
    private static Method irisGetInstanceMethod;
    private static Method isShaderPackInUseMethod;
    private static Method isRenderingShadowPassMethod;
    private static Method openIrisScreenMethod; // IrisApi.openMainIrisScreenObj(Object parent)

    /**
     * Same one-shot guard for the getConfig and setShadersEnabledAndApply handles.
     */
    private static boolean shadersConfigInitialized = false;
    private static Method getConfigMethod;            // IrisApi.getConfig()
    private static Method setShadersEnabledMethod;    // setShadersEnabledAndApply(boolean) on the config object

    private ModCompat() { }

    private static void initMods() {
        if (modsChecked) return;
        // Raised before querying, so even a failure midway leaves the flags as they are and does
        // not repeat the check.
        modsChecked = true;
        FabricLoader loader = FabricLoader.getInstance();
        sodiumLoaded = loader.isModLoaded("sodium");
        irisLoaded   = loader.isModLoaded("iris");
        sodiumExtraLoaded = loader.isModLoaded("sodium-extra");
        entityCullingLoaded = loader.isModLoaded("entityculling");
        threadTweakLoaded = loader.isModLoaded("threadtweak");
        badOptimizationsLoaded = loader.isModLoaded("badoptimizations");
        dynamicFpsLoaded = loader.isModLoaded("dynamic_fps");
        moreCullingLoaded = loader.isModLoaded("moreculling");
    }

    public static boolean isEntityCullingLoaded() {
        initMods();
        return entityCullingLoaded;
    }

    public static boolean isMoreCullingLoaded() {
        initMods();
        return moreCullingLoaded;
    }

    public static boolean isDynamicFpsLoaded() {
        initMods();
        return dynamicFpsLoaded;
    }

    public static boolean isBadOptimizationsLoaded() {
        initMods();
        return badOptimizationsLoaded;
    }

    public static boolean isSodiumExtraLoaded() {
        initMods();
        return sodiumExtraLoaded;
    }

    public static boolean isSodiumLoaded() {
        initMods();
        return sodiumLoaded;
    }

    public static boolean isIrisLoaded() {
        initMods();
        return irisLoaded;
    }

    public static boolean isThreadTweakLoaded() {
        initMods();
        return threadTweakLoaded;
    }

    public static boolean isShaderPackInUse() {
        initMods();
        if (!irisLoaded) return false;
        initIrisApi();
        if (irisGetInstanceMethod == null || isShaderPackInUseMethod == null) return false;
        try {
            Object api = irisGetInstanceMethod.invoke(null);
            if (api == null) return false;
            Object res = isShaderPackInUseMethod.invoke(api);
            // True only when the reflected call returns Boolean.TRUE; any other result, including
            // null, counts as false.
            return Boolean.TRUE.equals(res);
        } catch (Throwable ignored) {
            // Clearing getInstance here also makes isRenderingShadowPass, openIrisMainScreen and
            // setShadersEnabled return their fallbacks from then on, since all three check it.
            irisGetInstanceMethod = null;
            isShaderPackInUseMethod = null;
            return false;
        }
    }

    public static boolean isRenderingShadowPass() {
        initMods();
        if (!irisLoaded) return false;
        initIrisApi();
        if (irisGetInstanceMethod == null || isRenderingShadowPassMethod == null) return false;
        try {
            Object api = irisGetInstanceMethod.invoke(null);
            if (api == null) return false;
            Object res = isRenderingShadowPassMethod.invoke(api);
            return Boolean.TRUE.equals(res);
        } catch (Throwable ignored) {
            // Only the shadow-pass handle is dropped, so the other Iris calls keep working.
            isRenderingShadowPassMethod = null;
            return false;
        }
    }

    /** Creates Iris' main screen through the Iris API, or returns null if unavailable. */
    public static Object openIrisMainScreen(Object parentScreen) {
        initMods();
        if (!irisLoaded) return null;
        initIrisApi();
        if (irisGetInstanceMethod == null || openIrisScreenMethod == null) return null;
        try {
            Object api = irisGetInstanceMethod.invoke(null);
            if (api == null) return null;
            // Returns whatever the API call gives back, unchecked; callers receive an Object and
            // must cast it themselves.
            return openIrisScreenMethod.invoke(api, parentScreen);
        } catch (Throwable ignored) {
            // Only the screen handle is dropped on failure.
            openIrisScreenMethod = null;
            return null;
        }
    }

    /**
     * Enable/disable Iris shaders and apply immediately.
     * @return true if the call was made (Iris present); false if Iris isn’t loaded or API unavailable.
     */
    public static boolean setShadersEnabled(boolean enabled) {
        initMods();
        if (!irisLoaded) return false;

        // initShadersConfig runs initIrisApi itself, so getInstance is resolved before the null
        // checks below.
        initShadersConfig();
        if (getConfigMethod == null || setShadersEnabledMethod == null || irisGetInstanceMethod == null) return false;

        try {
            Object api = irisGetInstanceMethod.invoke(null);

            Object config = getConfigMethod.invoke(api);
            if (config == null) return false;

            setShadersEnabledMethod.invoke(config, enabled);
            return true;
        } catch (Throwable t) {
            // After a failure both config handles stay null, so every later call returns false.
            getConfigMethod = null;
            setShadersEnabledMethod = null;
            return false;
        }
    }

    private static void initIrisApi() {
        if (irisApiInitialized) return;
        irisApiInitialized = true;

        // Tried in order; the first class from which both getInstance and isShaderPackInUse
        // resolve is used, and the loop then stops.
        String[] classCandidates = new String[] {
                "net.irisshaders.iris.api.v0.IrisApi",
                "net.coderbot.iris.api.v0.IrisApi"
        };

        for (String cn : classCandidates) {
            try {
                Class<?> irisApiClass = Class.forName(cn);
                irisGetInstanceMethod = irisApiClass.getMethod("getInstance");
                isShaderPackInUseMethod = irisApiClass.getMethod("isShaderPackInUse");
                // The shadow-pass and screen methods are optional: a missing one is left null
                // without discarding the two required handles.
                try {
                    isRenderingShadowPassMethod = irisApiClass.getMethod("isRenderingShadowPass");
                } catch (Throwable ignored) {
                    isRenderingShadowPassMethod = null;
                }
                try {
                    openIrisScreenMethod = irisApiClass.getMethod("openMainIrisScreenObj", Object.class);
                } catch (Throwable ignored) {
                    openIrisScreenMethod = null;
                }
                return;
            } catch (Throwable ignored) {
                // A missing class or required method clears all four handles before the next
                // candidate. If no candidate works, they all stay null.
                irisGetInstanceMethod = null;
                isShaderPackInUseMethod = null;
                isRenderingShadowPassMethod = null;
                openIrisScreenMethod = null;
            }
        }
    }

    private static void initShadersConfig() {
        if (shadersConfigInitialized) return;
        shadersConfigInitialized = true;
        initIrisApi(); // ensures irisGetInstanceMethod is resolved
        if (irisGetInstanceMethod == null) return;
        try {
            // The config methods are looked up on whichever candidate class initIrisApi accepted.
            Class<?> apiClass = irisGetInstanceMethod.getDeclaringClass(); // IrisApi
            getConfigMethod = apiClass.getMethod("getConfig");
            // setShadersEnabledAndApply is looked up on getConfig's declared return type, not on
            // the runtime class of the config object.
            Class<?> cfgClass = getConfigMethod.getReturnType();
            setShadersEnabledMethod = cfgClass.getMethod("setShadersEnabledAndApply", boolean.class);
        } catch (Throwable ignored) {
            getConfigMethod = null;
            setShadersEnabledMethod = null;
        }
    }
}
