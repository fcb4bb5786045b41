/*
 * Keeps a slider's min, max and fixed flag, which the constructor sets and nothing changes
 * afterwards. It also keeps an enabled flag that setEnabled can change. The class extends
 * FlagState.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SliderRange
    extends FlagState {
    private final float min;
    private final float max;
    private final boolean fixed;
    private boolean enabled;

    public final float getMin() {
        return this.min;
    }

    public final float getMax() {
        return this.max;
    }

    public final boolean isFixed() {
        return this.fixed;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Stores all four values as given, with no check that min is at most max.
     */
    public SliderRange(float min, float max, boolean fixed, boolean enabled) {
        this.min = min;
        this.max = max;
        this.fixed = fixed;
        this.enabled = enabled;
    }
}
