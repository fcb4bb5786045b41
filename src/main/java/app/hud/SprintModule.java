/*
 * On ticks while the player is moving, and no more often than a randomized sprintTimer delay,
 * writes a state through field_1867.method_23481 that it computes from the player's condition,
 * gated by the class's own enabled flag.
 */
package app.hud;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SprintModule extends Module implements ClientAccess {

    private final ElapsedTimer sprintTimer = new ElapsedTimer();
    /**
     * Separate from any state held in Module; setSprintEnabled changes it and onTick checks it.
     */
    private boolean enabled = true;

    public final void setSprintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    @Override
    public final void onTick(TickEvent event) {
        // Randomized delay between sprint key updates.
        if (MovementUtil.isMoving()
                && sprintTimer.isElapsed(45 + ThreadLocalRandom.current().nextInt(25))
                && enabled
                && client.field_1755 == null) {
            // Writes true only when method_5624 returns false, field_1342 is positive and
            // method_7586 exceeds 6; otherwise it writes false.
            client.field_1690.field_1867.method_23481(
                    !client.field_1724.method_5624()
                            && client.field_1724.field_3913.method_3128().field_1342 > 0.0f
                            && client.field_1724.method_7344().method_7586() > 6
            );

            // The timer is reset only after a write, so the next delay is measured from this
            // update.
            sprintTimer.reset();
        }
    }

    public SprintModule() {
        super(new ModuleInfo(
                "Sprint",
                ModuleCategory.MOVEMENT,
                "Automatically activates sprint mode"
        ));
    }

    public final ElapsedTimer getSprintTimer() {
        return sprintTimer;
    }
}
