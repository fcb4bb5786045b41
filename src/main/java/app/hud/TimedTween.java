package app.hud;

/**
 * Base for timed 0..amount transitions. Progress comes from the stopwatch and duration, and
 * reversing mirrors the elapsed time so the value continues from where it is.
 */
public abstract class TimedTween {
    protected int duration;
    protected double amount;
    protected Direction2 direction;
    public Stopwatch timer = new Stopwatch();

    public final long getElapsed() {
        return this.timer.elapsedMillis();
    }

    public final boolean isFinished() {
        return this.timer.hasElapsed(this.duration);
    }

    protected final boolean isLooping() {
        return false;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Starts FORWARDS. Use the three-argument constructor to start in another direction.
     */
    public TimedTween(int duration, double amount) {
        this.duration = duration;
        this.amount = amount;
        this.direction = Direction2.FORWARDS;
    }

    public final void setDirection(Direction2 direction) {
        if (this.direction != direction) {
            this.direction = direction;
            // Rewinds the start so that elapsed becomes duration minus the old elapsed, capped at
            // duration. For example, with duration 300 and elapsed 100, the start is set 200 ms in
            // the past. Same-direction calls are ignored so they don't restart the mirror.
            this.timer.setStartTime(System.currentTimeMillis() - (this.duration
                    - Math.min(this.duration, this.timer.elapsedMillis())));
        }
    }

    public final Direction2 getDirection() {
        return this.direction;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public TimedTween(int duration, double amount, Direction2 direction) {
        this.duration = duration;
        this.amount = amount;
        this.direction = direction;
    }

    public final double getAmount() {
        return this.amount;
    }

    /**
     * Once finished, FORWARDS returns exactly amount and the other direction returns exactly 0,
     * whatever the curve ends at.
     */
    public final float getProgress() {
        if (this.direction == Direction2.FORWARDS) {
            if (this.isFinished()) {
                return (float)this.amount;
            } else {
                // ease receives raw elapsed milliseconds, not a 0..1 fraction, so subclasses must
                // scale by duration themselves.
                return (float)(this.ease(this.timer.elapsedMillis()) * this.amount);
            }
        } else if (this.isFinished()) {
            return 0.0F;
        } else if (0 != 0) {
            return (float)(this.ease(
                            Math.min(
                                    this.duration,
                                    Math.max(0L, this.duration - this.timer.elapsedMillis())
                            )
                    )
                    * this.amount);
        } else {
            return (float)((1.0 - this.ease(this.timer.elapsedMillis())) * this.amount);
        }
    }

    public final void reset() {
        this.timer.reset();
    }

    public final void reverse() {
        this.setDirection(this.direction.opposite());
    }

    public final double getRemaining() {
        return 1.0 - (double)this.timer.elapsedMillis() / this.duration * this.amount;
    }

    /**
     * Called with elapsed milliseconds. Output is multiplied by amount.
     */
    protected abstract double ease(double time);

    /**
     * Lets callers distinguish fully shown from fully hidden, since isFinished alone is
     * direction-blind.
     */
    public final boolean isFinishedIn(Direction2 direction) {
        return this.isFinished() && this.direction.equals(direction);
    }
}
