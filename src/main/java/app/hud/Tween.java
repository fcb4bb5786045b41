/*
 * Moves a double from a start value to an end value over wall-clock time. animate takes the
 * current value as the start and records the target and a start time from
 * System.currentTimeMillis. Each update call then turns the elapsed milliseconds into progress,
 * eases and lerps it, and stores the result, keeping the previous result as the last value. When
 * progress reaches 1 the value snaps to the end and onFinish runs once.
 */
package app.hud;

import lombok.Getter;

public final class Tween {
    private long startTime;
    private double startValue;
    private double endValue;
    private double value;
    private double lastValue;
    /**
     * Held in milliseconds: animate takes seconds and multiplies by 1000, but setDuration stores
     * its argument unchanged.
     */
    private double duration;
    private @Getter
    Easing easing = Easing.LINEAR;
    private Runnable onFinish;

    public final Tween setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public final Tween setStartValue(double startValue) {
        this.startValue = startValue;
        return this;
    }

    public final Tween setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    public final Tween setDuration(double duration) {
        this.duration = duration;
        return this;
    }

    public final double getValue() {
        return this.value;
    }

    /**
     * True only with fast set, a run in progress and a target equal to the start, end or current
     * value; animate then leaves the running tween alone instead of restarting it.
     */
    public final boolean isAlreadyAt(boolean fast, double value) {
        return fast && this.isRunning() && (value == this.getStartValue() || value == this.getEndValue() || value == this.getValue());
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final Tween animateTo(double endValue, double duration, boolean fast) {
        return this.animate(endValue, duration, Easing.LINEAR, fast);
    }

    /**
     * A new tween, with start time and duration both 0, counts as finished, because the elapsed
     * time divided by 0 is positive infinity.
     */
    public final boolean isFinished() {
        return this.getProgress() >= 1.0;
    }

    public final Tween animateTo(double endValue, double duration) {
        return this.animate(endValue, duration, Easing.LINEAR);
    }

    public final void snapTo(double value) {
        this.animateTo(value, 0.0);
        this.update();
        // With a duration of 0, progress is 0/0 = NaN when no millisecond has passed, and NaN >=
        // 1.0 is false, so update can take the running branch; this call leaves the value at the
        // target either way.
        this.setValue(value);

    }

    public final float getFloatValue() {
        return (float) this.getValue();
    }

    public final Runnable getOnFinish() {
        return this.onFinish;
    }

    public final Tween setValue(double value) {
        this.value = value;
        return this;
    }

    public final Tween animate(double endValue, double duration, Easing easing, boolean fast) {
        if (!this.isAlreadyAt(fast, endValue)) {
            this.easing = easing;
            this.duration = duration * 1000.0;
            this.startTime = System.currentTimeMillis();
            // Starting from the current value lets a tween change target mid-run without a jump:
            // at 4 during a run to 10, animate(0, 0.5, ...) goes from 4 to 0 over 500 ms.
            this.startValue = this.value;
            this.endValue = endValue;
        }
        return this;
    }

    public final Tween animate(double endValue, double duration, Easing easing) {
        return this.animate(endValue, duration, easing, false);
    }

    public final double getEndValue() {
        return this.endValue;
    }

    public final double getLastValue() {
        return this.lastValue;
    }

    public final float getFloatLastValue() {
        return (float) this.getLastValue();
    }

    public final double getProgress() {
        long currentTime = System.currentTimeMillis();
        double elapsedTime = (currentTime - this.getStartTime());
        // Not clamped: 250 ms into a 500 ms run gives 0.5, and the value keeps growing past 1.0
        // after the end.
        return elapsedTime / this.getDuration();
    }

    public final boolean isRunning() {
        return !this.isFinished();
    }

    public final double lerp(double start, double end, double t) {
        return start + (end - start) * t;
    }

    public final double getStartValue() {
        return this.startValue;
    }

    public final boolean update() {
        this.setLastValue(this.getValue());
        double rawProgress = this.getProgress();
        boolean stillRunning = !(rawProgress >= 1.0);
        if (stillRunning) {
            double progress = this.easing.apply(rawProgress);
            double newValue = this.lerp(this.getStartValue(), this.getEndValue(), progress);
            this.setValue(newValue);
        } else {
            this.setStartTime(0L);
            this.setValue(this.getEndValue());
            if (this.onFinish != null) {
                this.onFinish.run();
                // Cleared after running, so the callback fires only once even if update is called
                // again.
                this.onFinish = null;
            }
        }
        return stillRunning;
    }

    public final Tween setEndValue(double endValue) {
        this.endValue = endValue;
        return this;
    }

    public final Tween setLastValue(double lastValue) {
        this.lastValue = lastValue;
        return this;
    }

    public final Tween setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    public final double getDuration() {
        return this.duration;
    }
}
