package app.hud;

public final class FrameTimeAccumulator {
    private boolean initialized;
    private long lastTime;
    private double accumulated;

    // Adds elapsed seconds scaled by playSpeed; gaps that are negative or longer than half a second are skipped.
    public final double accumulate(long nanos, double playSpeed) {
        // The first call only records the timestamp, so nothing is added.
        if (!this.initialized) {
            this.lastTime = nanos;
            this.initialized = true;
            return this.accumulated;
        }
        var gap = (nanos - this.lastTime) * 1.0E-9D;
        // Negative speed adds nothing. For example, a 0.02 s gap at speed 1.5 adds 0.03.
        if (gap >= 0.0D && gap <= 0.5D && Double.isFinite(playSpeed)) {
            this.accumulated += gap * Math.max(0.0D, playSpeed);
        }
        this.lastTime = nanos;
        return this.accumulated;
    }

    public final double accumulateNow(double playSpeed) {
        return this.accumulate(System.nanoTime(), playSpeed);
    }
}
