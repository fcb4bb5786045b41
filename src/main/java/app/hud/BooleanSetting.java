package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A boolean setting; {@link Toggle} is the same setting under the second module family's name. */
@Environment(EnvType.CLIENT)
public class BooleanSetting extends Setting<BooleanSetting> {

    public void onChanged(boolean newValues) {}
    private boolean enabled2;

    public void setEnabled2(boolean v){
        this.enabled2 = v;
        // Notifies listeners on every call, even when the value is unchanged.
        this.onChanged(v);
    }

    public final boolean isEnabled2() {
        return enabled2;
    }

    /**
     * Sets the value without calling onChanged; returns this for chaining.
     */
    public BooleanSetting withEnabled2(boolean enabled2) {
        this.enabled2 = enabled2;
        return this;
    }

    public BooleanSetting withToggled(boolean value) {
        return withEnabled2(value);
    }

    public final boolean isToggled() {
        return enabled2;
    }

    public BooleanSetting withChecked(boolean value) {
        return withEnabled2(value);
    }

    public final boolean isChecked() {
        return enabled2;
    }
}
