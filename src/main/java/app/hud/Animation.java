/*
 * Abstract timed easing: a subclass supplies getEquation, which maps elapsed milliseconds to a
 * factor, and getValue scales that factor by amount, rising toward amount going forward or falling
 * toward 0 going backward. The Stopwatch is the only clock. setDirection rewinds it so a reversal
 * continues from the current point, while start and reset begin again from zero.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class Animation {

    protected int duration;

    protected double amount;

    protected Direction direction;

    public Stopwatch timer = new Stopwatch();

    public Animation(final int duration, final double amount) {
        this.duration = duration;
        this.amount = amount;
        this.direction = Direction.FORWARDS;
    }

    public Animation(final int duration, final double amount, final Direction direction) {
        this.duration = duration;
        this.amount = amount;
        this.direction = direction;
    }

    protected abstract double getEquation(final double p0);

    public final void setDuration(final int duration) {
        this.duration = duration;
    }

    public final void setAmount(final double amount) {
        this.amount = amount;
    }

    public final void setDirection(final Direction direction) {
        if (this.direction != direction) {
            this.direction = direction;
            // Moves the start time so the elapsed time becomes duration minus the old elapsed
            // time, capped at duration: with duration 300 and 100 ms elapsed, 200 ms now count as
            // elapsed, so the value resumes from the mirrored point instead of jumping.
            timer.setStartTime(System.currentTimeMillis() - (this.duration - Math.min(this.duration, timer.elapsedMillis())));
        }
    }

    public final double getValue() {
        // A finished timer short-circuits to amount going forward or 0 going backward. Going
        // backward without mirroring gives amount times one minus the equation; mirrored
        // subclasses instead feed the remaining time, clamped to 0..duration, into the equation.
        return this.direction == Direction.FORWARDS ? this.timer.hasElapsed(this.duration) ? this.amount : this.getEquation(this.timer.elapsedMillis()) * this.amount : this.timer.hasElapsed(this.duration) ? 0.0 : (this.isMirrored()
                ? this.getEquation((double) Math.min(this.duration, Math.max(0L, this.duration - this.timer.elapsedMillis()))) * this.amount
                : (1.0 - this.getEquation(this.timer.elapsedMillis())) * this.amount);
    }

    public final long getElapsed() {
        return this.timer.elapsedMillis();
    }

    public final double getRemaining() {
        return 1.0 - (double) this.timer.elapsedMillis() / (double) this.duration * this.amount;
    }

    public final boolean isFinished() {
        return this.timer.hasElapsed(this.duration);
    }

    public final boolean isFinishedIn(final Direction direction) {
        return this.timer.hasElapsed(this.duration) && this.direction.equals(direction);
    }

    public final double getAmount() {
        return this.amount;
    }

    public final Direction getDirection() {
        return this.direction;
    }

    protected boolean isMirrored() {
        return false;
    }

    public final void reset() {
        this.timer.reset();
    }

    public final void reverse() {
        this.setDirection(this.direction.opposite());
    }

    /** Restarts the timer running in the given direction (AccountsScreen). */
    public final void start(final Direction direction) {
        this.direction = direction;
        this.timer.reset();
    }
}
