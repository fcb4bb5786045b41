/*
 * Holds an integer setting value and a separate active flag, with a chained builder for the
 * initial value.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public class IntSetting
extends Setting<IntSetting> {
    /**
     * Starts false; within this class only setActive changes it.
     */
    private boolean active = false;
    private int intValue;

    public IntSetting withIntValue(int intValue) {
        this.intValue = intValue;
        return this;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final int getIntValue() {
        return this.intValue;
    }

    public final void setIntValue(int intValue) {
        this.intValue = intValue;
    }
}
