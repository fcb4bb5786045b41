package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Toggle extends Setting<Toggle> {
    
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
    public final Toggle withEnabled2(boolean enabled2) {
        this.enabled2 = enabled2;
        return this;
    }
    
}
