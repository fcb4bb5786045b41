/*
 * Groups boolean settings and looks them up by display name: setSettings stores the list and
 * rebuilds a name map, and the query methods read that map.
 */
package app.hud;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public class BooleanGroupSetting
extends Setting<BooleanGroupSetting> {
    private List<BooleanSetting> settings;
    private final Map<String, BooleanSetting> settingsByName = new HashMap<String, BooleanSetting>();

    public final BooleanSetting getSetting(String displayName) {
        return this.settingsByName.get(displayName);
    }

    public BooleanGroupSetting setSettings(BooleanSetting ... settings) {
        // Arrays.asList wraps the given array instead of copying it. If two settings share a
        // display name, the list keeps both but the map keeps only the later one.
        this.settings = Arrays.asList(settings);
        this.settingsByName.clear();
        for (BooleanSetting setting : settings) {
            this.settingsByName.put(setting.getDisplayName(), setting);
        }
        return this;
    }

    /**
     * An unknown name gives false, the same as a setting that is off.
     */
    public final boolean isSettingEnabled(String name) {
        BooleanSetting setting = this.settingsByName.get(name);
        return setting != null && setting.isToggled();
    }

    /** The name some callers use for isSettingEnabled. */
    public final boolean contains(String name) {
        return this.isSettingEnabled(name);
    }
    /**
     * Returns null until setSettings has been called.
     */
    public final List<BooleanSetting> getSettings() {
        return this.settings;
    }

}
