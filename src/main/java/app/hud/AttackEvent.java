package app.hud;

import net.minecraft.class_1297;

/** {@link HitEvent} as posted by the attack hook. */
public final class AttackEvent extends HitEvent {
    public AttackEvent(class_1297 target) {
        super(target);
    }
}
