/*
 * Temporarily switches off a fixed set of boolean rendering settings on the Sodium Extra options
 * object through reflection, and can later put them back. apply reads each group object and its
 * boolean field, turns true values to false, and marks that index in disabledFlags. restore writes
 * savedValues back only at the marked indices, then clears every flag. Reflection failures are
 * caught rather than thrown and kept in lastError, which getStatusLines reports in place of the
 * disabled count.
 */
package app.hud;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SodiumExtraToggle {
    /**
     * Each entry is a pair: the public field on the options object that holds a group, then the
     * boolean field inside that group; there are 17 pairs.
     */
    private static final String[][] SETTING_PATHS = {{"animationSettings", "animation"}, {"particleSettings", "particles"}, {"detailSettings", "sky"}, {"detailSettings", "sun"}, {"detailSettings", "moon"}, {"detailSettings", "stars"}, {"detailSettings", "rainSnow"}, {"detailSettings", "biomeColors"}, {"detailSettings", "skyColors"}, {"renderSettings", "lightUpdates"}, {"renderSettings", "itemFrame"}, {"renderSettings", "armorStand"}, {"renderSettings", "painting"}, {"renderSettings", "piston"}, {"renderSettings", "beaconBeam"}, {"renderSettings", "enchantingTableBook"}, {"renderSettings", "itemFrameNameTag"}};
    /**
     * Indexed in parallel with SETTING_PATHS; a value is recorded only when the setting was true,
     * so restore writes true back.
     */
    private final boolean[] savedValues = new boolean[SETTING_PATHS.length];
    private final boolean[] disabledFlags = new boolean[SETTING_PATHS.length];
    private boolean applied;
    private String lastError;

    // Switches off every enabled Sodium Extra setting listed above, remembering which ones were changed.
    public final void apply() {
        // Guards against a second apply overwriting the saved state before restore runs.
        if (this.applied) return;
        if (!ModCompat.isSodiumExtraLoaded()) {
            return;
        }
        var options = this.getSodiumExtraOptions();
        if (options == null) return;
        var count = 0;
        for (var index = 0; index < SETTING_PATHS.length; ++index) {
            var setting = this.findField(options, SETTING_PATHS[index][0], SETTING_PATHS[index][1]);
            if (setting == null) continue;
            try {
                // The group is read again here because findField returns only the Field, not the
                // object it belongs to.
                var group = options.getClass().getField(SETTING_PATHS[index][0]).get(options);
                if (group == null) continue;
                var current = setting.getBoolean(group);
                // Settings that are already off are left unmarked, so restore never turns them on.
                if (!current) continue;
                setting.setBoolean(group, false);
                this.savedValues[index] = current;
                this.disabledFlags[index] = true;
                ++count;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                this.lastError = "Sodium Extra: " + SETTING_PATHS[index][1] + " - " + exception.getClass().getSimpleName();
            }
        }
        // applied becomes true if at least one setting was switched off, or if there were no
        // errors; it stays false only when errors occurred and nothing changed, so apply can run
        // again.
        this.applied = count > 0 || this.lastError == null;
    }

    public final boolean isApplied() {
        return this.applied;
    }

    private Object getSodiumExtraOptions() {
        try {
            Class<?> entry = Class.forName("me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod");
            var method = entry.getMethod("options");
            // options is called with a null receiver, so it must be a static method.
            return method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            this.lastError = "точка входа не найдена (" + exception.getClass().getSimpleName() + ")";
            return null;
        }
    }

    private Field findField(Object options, String groupName, String fieldName) {
        try {
            var group = options.getClass().getField(groupName).get(options);
            if (group == null) return null;
            return group.getClass().getField(fieldName);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            this.lastError = "нет поля " + groupName + "." + fieldName + " (" + exception.getClass().getSimpleName() + ")";
            return null;
        }
    }

    /**
     * Returns at once unless apply succeeded, so a lone restore call changes nothing.
     */
    public final void restore() {
        if (!this.applied) return;
        var options = this.getSodiumExtraOptions();
        if (options != null) {
            for (var index = 0; index < SETTING_PATHS.length; ++index) {
                if (!this.disabledFlags[index]) continue;
                var setting = this.findField(options, SETTING_PATHS[index][0], SETTING_PATHS[index][1]);
                if (setting == null) continue;
                try {
                    var group = options.getClass().getField(SETTING_PATHS[index][0]).get(options);
                    if (group == null) continue;
                    setting.setBoolean(group, this.savedValues[index]);
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    this.lastError = "Sodium Extra: возврат " + SETTING_PATHS[index][1] + " - " + exception.getClass().getSimpleName();
                }
            }
        }
        // Flags and applied are reset even when the options object can no longer be reached, so
        // the next apply starts fresh.
        Arrays.fill(this.disabledFlags, false);
        this.applied = false;
    }

    public final List<String> getStatusLines() {
        var lines = new ArrayList<String>();
        if (!ModCompat.isSodiumExtraLoaded()) {
            return lines;
        }
        // Once lastError is set, this error line replaces the count line.
        if (this.lastError != null) {
            lines.add("  Sodium Extra: мост не работает - " + this.lastError);
            return lines;
        }
        var count = 0;
        for (var disabled : this.disabledFlags) {
            if (!disabled) continue;
            ++count;
        }
        lines.add("  Sodium Extra: погашено настроек " + count + " из " + SETTING_PATHS.length);
        return lines;
    }
}
