/*
 * A client-only holder that pairs a name and a label with an animation of its own. The animation
 * is a BackEaseAnimation built with duration argument 400 and the BACKWARDS direction, and it is
 * never shared between entries.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MotionEntry {
    private final String name;
    private final String label;
    private final Animation motion = new BackEaseAnimation(400, 1.0, 0.1F, Direction.BACKWARDS);

    public final Animation getMotion() {
        return this.motion;
    }

    public MotionEntry(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public final String getName() {
        return this.name;
    }

    public final String getLabel() {
        return this.label;
    }
}
