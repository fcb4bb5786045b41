package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A boolean setting; {@link Toggle} is the same setting under the second module family's name. */
@Environment(EnvType.CLIENT)
public class BooleanSetting extends Setting<BooleanSetting> {

    public void onChanged(boolean newValues) {}
    private boolean toggled;

    public void setToggled(boolean v){
        this.toggled = v;
        // Notifies listeners on every call, even when the value is unchanged.
        this.onChanged(v);
    }

    public final boolean isToggled() {
        return toggled;
    }

    /**
     * Sets the value without calling onChanged; returns this for chaining.
     */
    public BooleanSetting withToggled(boolean toggled) {
        this.toggled = toggled;
        return this;
    }
}
