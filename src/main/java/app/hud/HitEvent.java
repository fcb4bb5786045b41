/*
 * Holds the entity the local player attacked, as a FlagState; getTarget and getEntity return the
 * same field.
 */
package app.hud;

import net.minecraft.class_1297;

/** The local player attacking an entity. */
public class HitEvent extends FlagState {
    private final class_1297 target;

    public HitEvent(class_1297 target) {
        this.target = target;
    }

    public final class_1297 getTarget() {
        return this.target;
    }

    public final class_1297 getEntity() {
        return this.target;
    }
}
