/*
 * Narrows the return type of BooleanSetting's chaining setters to Toggle; each override calls the
 * parent setter and returns this.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** {@link BooleanSetting} under the name the ToggleModule family uses; chains keep this type. */
@Environment(EnvType.CLIENT)
public class Toggle extends BooleanSetting {

    @Override
    public Toggle withDisplayName(String name) {
        super.withDisplayName(name);
        return this;
    }

    @Override
    public Toggle withDescription(String description) {
        super.withDescription(description);
        return this;
    }

    @Override
    public Toggle withEnabled(boolean value) {
        super.withEnabled(value);
        return this;
    }

    /**
     * Declared final, so subclasses cannot change how the toggled state is set during chaining.
     */
    @Override
    public final Toggle withToggled(boolean toggled) {
        super.withToggled(toggled);
        return this;
    }
}
