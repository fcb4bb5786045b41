/*
 * Wall-clock millisecond timer that starts on construction and restarts on reset; hasElapsed and
 * forceOrElapsed compare against that start. nanoMillis reads the monotonic clock, which is
 * unrelated to startTime and cannot be compared with it.
 */
package app.hud;

public final class Stopwatch {
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private long startTime = -1L;

    public Stopwatch() {
        this.startTime = System.currentTimeMillis();
    }

    public boolean forceOrElapsed(boolean force, double millis) {
        // A true force short-circuits, so the clock is not read.
        return force || this.hasElapsed(millis);
    }

    public void reset() {
        this.startTime = System.currentTimeMillis();
    }

    public long elapsedMillis() {
        return System.currentTimeMillis() - this.startTime;
    }

    public long nanoMillis() {
        return System.nanoTime() / 1000000L;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean hasElapsed(double millis) {
        return System.currentTimeMillis() - this.startTime >= millis;
    }
}
