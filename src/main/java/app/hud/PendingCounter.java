package app.hud;

/**
 * Counter that is only reported for a short time after the last reset.
 */
public final class PendingCounter {
    private static final long WINDOW_MS = 250L;
    /**
     * This state is shared process-wide. add never moves lastTime, so the window counts from the
     * last reset, and before any reset a nonzero count is never reported.
     */
    private static long lastTime = 0L;
    private static int count = 0;

    // Margin added on top of each reported value.
    private static final int MAX_COUNT = 5;

    /** Returns the count, or 0 if it is empty or the last reset is older than the window. */
    public static int getPendingCount() {
        if (count <= 0) return 0;
        long elapsed = System.currentTimeMillis() - lastTime;
        if (elapsed > WINDOW_MS) return 0;
        return count;
    }

    /** Raises the count to the given value plus the margin, never lowering it. */
    public static void add(int moves) {
        // add(3) sets the count to 8, and a later add(1) computes 6 and leaves it at 8.
        int next = moves + MAX_COUNT;
        if (next > count) count = next;
    }

    /** Clears the count and restarts the window. */
    public static void reset() {
        count = 0;
        lastTime = System.currentTimeMillis();
    }

    private PendingCounter() {}
}
