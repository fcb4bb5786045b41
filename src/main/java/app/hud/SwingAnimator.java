/*
 * Tracks two independent swing animations, main hand and off hand, each as a tick counter running
 * up to an item-dependent duration, with progress exposed as counter divided by duration. tick
 * must run once per game tick: it saves the previous progress, advances any active swing and ends
 * it when the counter reaches the duration; render code then calls the interpolated getters with
 * the partial tick. startSwing and startOffSwing restart at 0 and flip the direction flag, while
 * updateSwingState restarts at -1 only when no swing is active or the current one is at least half
 * done. The attack flag is cleared by tick whenever the main hand is idle.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

@Environment(EnvType.CLIENT)
public final class SwingAnimator {
    private int mainTick;
    private int offTick;
    private float mainProgress;
    private float offProgress;
    private float prevMainProgress;
    private float prevOffProgress;
    private boolean mainSwinging;
    private boolean offSwinging;
    /**
     * Toggled on each swing started through startSwing or startOffSwing, so consecutive swings
     * alternate; updateSwingState leaves them unchanged.
     */
    private boolean mainSwingFlip;
    private boolean offSwingFlip;
    private int swingCount;
    private boolean attackPending;

    /**
     * Handles the wrap when a swing ends: with prev 0.9 and current 0, delta becomes -0.9 + 1 =
     * 0.1, so the result runs from 0.9 to 1.0 instead of sweeping back to 0.
     */
    public final float getInterpolatedMainProgress(float partialTicks) {
        float delta = this.mainProgress - this.prevMainProgress;
        if (delta < 0.0f) {
            delta += 1.0f;
        }
        return this.prevMainProgress + delta * partialTicks;
    }

    public final float getInterpolatedOffProgress(float partialTicks) {
        float delta = this.offProgress - this.prevOffProgress;
        if (delta < 0.0f) {
            delta += 1.0f;
        }
        return this.prevOffProgress + delta * partialTicks;
    }

    public final boolean isMainSwingFlip() {
        return this.mainSwingFlip;
    }

    public final boolean isOffSwingFlip() {
        return this.offSwingFlip;
    }

    /**
     * Counts only swings begun through startSwing; updateSwingState does not increment it.
     */
    public final double getSwingCount() {
        return this.swingCount;
    }

    public final void startSwing(boolean isAttack) {
        this.mainTick = 0;
        this.mainSwinging = true;
        this.mainSwingFlip = !this.mainSwingFlip;
        ++this.swingCount;
        if (isAttack) {
            this.attackPending = true;
        }
    }

    public final boolean isAttackPending() {
        return this.attackPending;
    }

    /**
     * Unlike startSwing, which only ever sets the flag, this can also clear it.
     */
    public final void setAttacking(boolean attacking) {
        this.attackPending = attacking;
    }

    public final void clearAttacking() {
        this.attackPending = false;
    }

    public final void startOffSwing() {
        this.offTick = 0;
        this.offSwinging = true;
        this.offSwingFlip = !this.offSwingFlip;
    }

    /**
     * A new swing starts only when none is running or the current one has reached half its
     * duration: with duration 10, a restart is accepted once the counter is 5 or more. The counter
     * is set to -1 so the next tick brings it to 0 and progress starts at 0; the off-hand branch
     * never touches the attack flag.
     */
    public final void updateSwingState(class_1268 hand, class_1799 mainStack, class_1799 offStack, boolean isAttack) {
        if (hand == class_1268.field_5810) {
            int duration = SwingAnimator.getSwingDuration(offStack);
            if (!this.offSwinging || this.offTick >= duration / 2 || this.offTick < 0) {
                this.offTick = -1;
                this.offSwinging = true;
            }
        } else {
            int duration = SwingAnimator.getSwingDuration(mainStack);
            if (!this.mainSwinging || this.mainTick >= duration / 2 || this.mainTick < 0) {
                this.mainTick = -1;
                this.mainSwinging = true;
                if (isAttack) {
                    this.attackPending = true;
                }
            }
        }
    }

    public final void tick(class_1799 mainStack, class_1799 offStack) {
        this.prevOffProgress = this.offProgress;
        this.prevMainProgress = this.mainProgress;
        int mainDuration = SwingAnimator.getSwingDuration(mainStack);
        if (this.mainSwinging) {
            ++this.mainTick;
            if (this.mainTick >= mainDuration) {
                this.mainTick = 0;
                this.mainSwinging = false;
            }
        } else {
            // While the main hand is idle the attack flag is dropped, so it never outlives the
            // swing that set it by more than a tick.
            this.attackPending = false;
            this.mainTick = 0;
        }
        // Progress for the current tick, e.g. counter 3 of duration 12 gives 0.25; it reaches 0
        // again when a swing ends.
        this.mainProgress = (float)this.mainTick / (float)mainDuration;
        int offDuration = SwingAnimator.getSwingDuration(offStack);
        if (this.offSwinging) {
            ++this.offTick;
            if (this.offTick >= offDuration) {
                this.offTick = 0;
                this.offSwinging = false;
            }
        } else {
            this.offTick = 0;
        }
        this.offProgress = (float)this.offTick / (float)offDuration;
    }

    /**
     * Specific item checks come before the tag check, so an item in both matches 12 or 15 rather
     * than 14; anything else swings for 10 ticks.
     */
    public static int getSwingDuration(class_1799 stack) {
        if (stack.method_31574(class_1802.field_8547) || stack.method_31574(class_1802.field_49814)) {
            return 12;
        }
        if (stack.method_31574(class_1802.field_63384) || stack.method_31574(class_1802.field_63385) || stack.method_31574(class_1802.field_63386) || stack.method_31574(class_1802.field_63387) || stack.method_31574(class_1802.field_63388) || stack.method_31574(class_1802.field_63389) || stack.method_31574(class_1802.field_63390)) {
            return 15;
        }
        if (stack.method_31573(class_3489.field_42615)) {
            return 14;
        }
        return 10;
    }
}
