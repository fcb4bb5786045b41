/*
 * Raises the priority of the thread named "Render thread" to 7 and lowers the chunk render, main
 * worker and IO worker threads to 3. It records each thread's priority from before its first
 * change in a weak map so that disabling can restore it. setEnabled(true) is meant to be called
 * repeatedly: it walks up to the root thread group and rescans only when the active thread count
 * changes or after 12 unchanged calls. setEnabled(false) restores the saved priorities and resets
 * the counters. Both setEnabled and getStatus back off when ModCompat reports ThreadTweak loaded.
 */
package app.hud;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ThreadPriorityTweaker {
    /**
     * Weak keys let dead threads drop out instead of being kept alive by this map. putIfAbsent
     * keeps the priority seen before the first change, not a later adjusted one.
     */
    private static final Map<Thread, Integer> originalPriorities = new WeakHashMap<>();
    private static boolean enabled = false;
    private static int changedCount = 0;
    /**
     * -1 never equals an activeCount result, so the first enabled call after startup or after a
     * restore always scans.
     */
    private static int lastThreadCount = -1;
    private static int stableTicks = 0;

    private static final int RENDER_THREAD_PRIORITY = 7;
    private static final int WORKER_THREAD_PRIORITY = 3;

    private ThreadPriorityTweaker() {
    }

    public static void setEnabled(final boolean enable) {
        if (ModCompat.isThreadTweakLoaded()) {
            return;
        }
        // Disabling while not enabled does nothing, and disabling never scans.
        if (!enable) {
            if (enabled) {
                restorePriorities();
            }
            return;
        }
        enabled = true;

        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        final int count = root.activeCount();

        // Rescan only when the thread count changes or every 12 calls
        if (count == lastThreadCount && ++stableTicks < 12) {
            return;
        }
        lastThreadCount = count;
        stableTicks = 0;

        // activeCount is only an estimate, so the array gets twice the count plus 16 slots of
        // slack; enumerate with true also lists threads in subgroups.
        final Thread[] threads = new Thread[count * 2 + 16];
        final int listed = root.enumerate(threads, true);
        for (int i = 0; i < listed; i++) {
            final Thread t = threads[i];
            if (t == null || !t.isAlive()) {
                continue;
            }
            final int target = getPriorityFor(t.getName());
            // -1 marks names this class leaves alone; threads already at the target are skipped
            // and not counted.
            if (target < 0 || t.getPriority() == target) {
                continue;
            }
            // The original priority is recorded before the attempt, and any failure from
            // setPriority is swallowed so that one thread cannot stop the scan.
            try {
                synchronized (originalPriorities) {
                    originalPriorities.putIfAbsent(t, t.getPriority());
                }
                t.setPriority(target);
                changedCount++;
            } catch (final Throwable ignored) {
            }
        }
    }

    public static String getStatus() {
        if (ModCompat.isThreadTweakLoaded()) {
            return "выключено: стоит ThreadTweak";
        }
        if (!enabled) {
            return "выключено";
        }
        return "потоков переназначено: " + changedCount;
    }

    private static int getPriorityFor(final String name) {
        if (name.equals("Render thread")) {
            return RENDER_THREAD_PRIORITY;
        }
        if (name.startsWith("Chunk Render Task Executor")) {
            return WORKER_THREAD_PRIORITY;
        }
        if (name.startsWith("Worker-Main")) {
            return WORKER_THREAD_PRIORITY;
        }
        if (name.startsWith("IO-Worker")) {
            return WORKER_THREAD_PRIORITY;
        }
        return -1;
    }

    private static void restorePriorities() {
        // Clearing enabled and setting lastThreadCount back to -1 makes the next enable call
        // rescan right away.
        enabled = false;
        lastThreadCount = -1;
        stableTicks = 0;
        synchronized (originalPriorities) {
            for (final Map.Entry<Thread, Integer> entry : originalPriorities.entrySet()) {
                final Thread t = entry.getKey();
                if (t == null || !t.isAlive()) {
                    continue;
                }
                try {
                    t.setPriority(entry.getValue());
                } catch (final Throwable ignored) {
                }
            }
            // Emptying the map after restoring means a later enable records fresh originals.
            originalPriorities.clear();
        }
        changedCount = 0;
    }
}
