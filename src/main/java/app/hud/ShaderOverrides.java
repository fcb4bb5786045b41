/*
 * Lowers each video option in a fixed list to its minimum while remembering the prior value, and
 * later puts each one back only if it still holds the value written here. Three parallel arrays
 * indexed like OPTIONS hold the original, applied and temporarily deferred values, and a null
 * entry means there is nothing to track. reapplyOverrides writes the originals straight into the
 * controllers and restoreDeferredValues swaps the overridden values back, so the two calls must
 * come in that order. The mipmap level, the saved graphics mode and the shader pack suspension are
 * each tracked in their own field with separate save and restore steps.
 */
package app.hud;

import BelriVik.Mixins.Hooks.RawValueAccessor;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5365;
import net.minecraft.class_7172;

@Environment(EnvType.CLIENT)
public final class ShaderOverrides {
    /**
     * The list is copied once, so index i in every value array always refers to OPTIONS[i].
     */
    private static final VideoOptions.Option<?>[] OPTIONS = VideoOptions.options.toArray(new VideoOptions.Option<?>[0]);
    private final Object[] originalValues,appliedValues;
    private final Object[] deferredValues;
    private Integer mipmapLevel;
    private boolean shaderPackSuspended;
    private boolean active;
    private class_5365 savedGraphicsMode, deferredGraphicsMode;

    /**
     * Picks the parser from the runtime type of the current value: with current 8 and input "4" it
     * returns 4, while "abc" throws NumberFormatException, an IllegalArgumentException, and yields
     * null. Any other type also yields null.
     */
    private static Object parseValue(Object currentValue, String input) {
        try {
            if (currentValue instanceof Integer) {
                return Integer.valueOf(input);
            } else if (currentValue instanceof Double) {
                return Double.valueOf(input);
            } else if (currentValue instanceof Boolean) {
                return Boolean.valueOf(input);
            } else if (currentValue instanceof Enum<?> enumVal) {
                // Matches only the exact constant name, so an input that differs in case fails and
                // gives null.
                return Enum.valueOf(enumVal.getClass(), input);
            }
            return null;
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return null;
        }
    }

    private static void applyMipmapLevel(int level) {
        class_310 client = class_310.method_1551();
        client.method_24041(level);
        client.method_1513();
    }

    private <T> void restoreOption(VideoOptions.Option<T> option, class_315 options, int index) {
        if (appliedValues[index] == null) {
            return;
        }

        class_7172<T> optionInstance = option.getController(options);
        T original = (T) originalValues[index];
        // The original comes back only if the current value still equals the applied one, so a
        // value the user changed in the meantime stays. In both cases the override is forgotten.
        if (optionInstance.method_41753().equals(appliedValues[index])) {
            optionInstance.method_41748(original);
        }

        originalValues[index] = null;
        appliedValues[index] = null;
    }

    public ShaderOverrides() {
        this.originalValues = new Object[OPTIONS.length];
        this.appliedValues = new Object[OPTIONS.length];
        this.deferredValues = new Object[OPTIONS.length];
    }

    public void restoreMipmapLevel(class_315 options) {
        if (mipmapLevel == null) {
            return;
        }

        class_7172<Integer> mipmaps = options.method_42563();
        // The saved level is cleared before the check, so a level the user set away from 0 is
        // dropped and never restored.
        int saved = mipmapLevel;
        mipmapLevel = null;
        if (mipmaps.method_41753() != 0) {
            return;
        }

        mipmaps.method_41748(saved);
        applyMipmapLevel(saved);
    }

    public void overrideMipmapLevel(class_315 options) {
        if (mipmapLevel != null) {
            return;
        }

        class_7172<Integer> mipmaps = options.method_42563();
        int current = mipmaps.method_41753();
        // With a level of 0 or below, mipmapLevel stays null and restoreMipmapLevel does nothing.
        if (current <= 0) {
            return;
        }

        mipmapLevel = current;
        mipmaps.method_41748(0);
        applyMipmapLevel(0);
    }

    // Puts the overridden values back that reapplyOverrides swapped out.
    public void restoreDeferredValues(class_315 options) {
        for (int i = 0; i < OPTIONS.length; i++) {
            if (deferredValues[i] != null) {
                ((RawValueAccessor) ((Object)OPTIONS[i].getController(options))).belrivik$setRawValue(deferredValues[i]);
                deferredValues[i] = null;
            }
        }
        if (deferredGraphicsMode != null) {
            ((RawValueAccessor) ((Object)options.method_75329())).belrivik$setRawValue(deferredGraphicsMode);
            deferredGraphicsMode = null;
        }
    }

    public void clearShaderPackSuspension() {
        if (!shaderPackSuspended) {
            return;
        }

        // The flag is cleared whatever setShadersEnabled reports.
        shaderPackSuspended = false;
        ModCompat.setShadersEnabled(true);
    }

    // Temporarily writes the original values back, keeping the overridden ones in deferredValues.
    public void reapplyOverrides(class_315 options) {
        if (!active) {
            return;
        }

        for (int i = 0; i < OPTIONS.length; i++) {
            if (appliedValues[i] == null) {
                continue;
            }

            class_7172<?> control = OPTIONS[i].getController(options);
            // Example: with an original of 12 and an applied value of 2, a current value of 2
            // moves 2 into deferredValues and writes 12 through the raw accessor, and
            // restoreDeferredValues later writes the 2 back.
            if (control.method_41753().equals(appliedValues[i])) {
                deferredValues[i] = appliedValues[i];
                Object original = originalValues[i];
                ((RawValueAccessor) ((Object)control)).belrivik$setRawValue(original);
            }
        }

        // The mode is swapped only while it currently equals field_63461, and that value is kept
        // in deferredGraphicsMode.
        if (savedGraphicsMode != null && options.method_75329().method_41753() == class_5365.field_63461) {
            deferredGraphicsMode = class_5365.field_63461;
            ((RawValueAccessor) ((Object)options.method_75329())).belrivik$setRawValue(savedGraphicsMode);
        }
    }

    public void applyOverrides(class_315 options) {
        // The mode is saved only on the first call, so later calls keep the earliest one until
        // removeOverrides clears it.
        if (savedGraphicsMode == null) {
            savedGraphicsMode = options.method_75329().method_41753();
        }

        for (int i = 0; i < OPTIONS.length; i++) {
            this.applyOption(OPTIONS[i], options, i);
        }

        active = true;
        // The snapshot is rewritten from the originals on every apply.
        FpsSnapshot.save(FpsSnapshot.collect(OPTIONS, originalValues));
    }

    public static <T> boolean trySetOptionValue(VideoOptions.Option<T> option, class_315 options, String rawValue) {
        class_7172<T> control = option.getController(options);
        T current = control.method_41753();
        Object parsed = ShaderOverrides.parseValue(current, rawValue);
        // Returns false for input that cannot be parsed or that matches the current value, and
        // returns true only after the new value has been set.
        if (parsed == null) {
            return false;
        }

        T newValue = (T)parsed;
        if (newValue.equals(current)) {
            return false;
        }

        control.method_41748(newValue);
        return true;
    }

    public List<String> describeOverrides() {
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < OPTIONS.length; i++) {
            if (appliedValues[i] != null) {
                lines.add("  " + OPTIONS[i].getLabel() + ": " + originalValues[i] + " -> " + String.valueOf(appliedValues[i]));
            }
        }

        if (mipmapLevel != null) {
            lines.add("  мипмапы: " + mipmapLevel + " -> 0");
        }

        if (shaderPackSuspended) {
            lines.add("  шейдер-пак Iris: выключен ступенью");
        }

        return lines;
    }

    /**
     * Counts only the option overrides and leaves out the mipmap level and the shader pack.
     */
    public int countOverrides() {
        int count = 0;
        for (Object applied : appliedValues) {
            if (applied != null) {
                ++count;
            }
        }
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public void suspendShaderPack() {
        if (shaderPackSuspended) {
            return;
        }

        if (!ModCompat.isShaderPackInUse()) {
            return;
        }

        // Suspension is recorded only when disabling succeeds, so clearShaderPackSuspension
        // re-enables only what was turned off here.
        if (ModCompat.setShadersEnabled(false)) {
            shaderPackSuspended = true;
        }
    }

    private <T> void applyOption(VideoOptions.Option<T> option, class_315 options, int index) {
        class_7172<T> control = option.getController(options);
        T current = control.method_41753();
        if (appliedValues[index] != null) {
            // An option that is already overridden is never lowered again, and if its value has
            // drifted the override is dropped so it will not be restored.
            if (!current.equals(appliedValues[index])) {
                originalValues[index] = null;
                appliedValues[index] = null;
            }
            return;
        }

        T min = option.getMinimum();
        if (!option.isAboveMinimum(current)) {
            return;
        }

        control.method_41748(min);
        originalValues[index] = current;
        // The value is read back after setting it, and it is this stored value that later equality
        // checks compare against.
        appliedValues[index] = control.method_41753();
    }

    public void removeOverrides(class_315 options) {
        for (int i = 0; i < OPTIONS.length; i++) {
            this.restoreOption(OPTIONS[i], options, i);
        }

        // The saved mode is written back only if the mode still equals field_63461, but it is
        // cleared in every case.
        if (savedGraphicsMode != null) {
            if (options.method_75329().method_41753() == class_5365.field_63461) {
                ((RawValueAccessor) ((Object)options.method_75329())).belrivik$setRawValue(savedGraphicsMode);
            }
            savedGraphicsMode = null;
        }

        active = false;
        FpsSnapshot.delete();
    }
}
