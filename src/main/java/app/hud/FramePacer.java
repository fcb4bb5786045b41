/*
 * Paces frames and manages the swap interval through GLFW. waitForFrame waits until one period
 * after the last frame time. It sleeps in event waits up to a coarse deadline, then spins for the
 * rest, and adapts the sleep slack from the measured oversleep. setInterval records the requested
 * interval and applies it. It replaces 1 with -1 when adaptive VSync is on, the tear extension is
 * present and the frame limit does not undercut the monitor rate. The status strings read this
 * shared static state.
 */
package app.hud;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FramePacer {

    /**
     * Bounds of sleepSlack: 0.4 ms to 2.5 ms before the deadline.
     */
    private static final double MIN_SLEEP_SLACK = 0.0004;

    private static final double MAX_SLEEP_SLACK = 0.0025;

    private static volatile boolean precise;

    private static volatile boolean adaptiveVsync;

    private static double sleepSlack = 0.0015;
    private static double avgOvershoot = 0.001;
    private static double avgFrameError = 0.0;
    private static long frameCount = 0;

    /**
     * Integer.MIN_VALUE means nothing has been requested, and applySwapInterval does nothing until
     * setInterval runs.
     */
    private static int requestedInterval = Integer.MIN_VALUE;
    private static int appliedSwapInterval = Integer.MIN_VALUE;
    // -1 = not yet queried, 0 = unsupported, 1 = supported
    private static int tearSupport = -1;
    private static int monitorHz = 0;
    private static int lastMonitorQueryTick = -1000;

    private FramePacer() {}

    /**
     * The extension query runs once and is cached; any exception counts as unsupported.
     */
    private static boolean hasTearSupport() {
        if (tearSupport < 0) {
            boolean supported;
            try {
                supported = GLFW.glfwExtensionSupported("WGL_EXT_swap_control_tear")
                    || GLFW.glfwExtensionSupported("GLX_EXT_swap_control_tear");
            } catch (Throwable t) {
                supported = false;
            }
            tearSupport = supported ? 1 : 0;
        }
        return tearSupport == 1;
    }

    public static void configure(boolean precise, boolean adaptiveVsync) {
        FramePacer.precise = precise;
        FramePacer.adaptiveVsync = adaptiveVsync;
    }

    private static void applySwapInterval() {
        if (requestedInterval == Integer.MIN_VALUE) {
            return;
        }
        int target = requestedInterval;
        // A swap interval of -1 enables adaptive (tearing) VSync
        if (adaptiveVsync && requestedInterval == 1 && hasTearSupport() && isMonitorLimiting()) {
            target = -1;
        }
        // An unchanged target skips the GLFW call.
        if (target == appliedSwapInterval) {
            return;
        }
        try {
            GLFW.glfwSwapInterval(target);
            appliedSwapInterval = target;
        } catch (Throwable t) {
            // After a failure the plain requested interval is recorded as the applied one.
            appliedSwapInterval = requestedInterval;
        }
    }

    private static boolean isMonitorLimiting() {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null) {
            return false;
        }
        Integer needed = client.field_1690.method_42524().method_41753();
        // A missing limit or one of 260 or more counts as exceeding the monitor.
        if (needed == null || needed >= 260) {
            return true;
        }
        // Refresh rate is re-queried at most every 120 frames
        int tick = (int) frameCount;
        // The refresh rate is queried again after more than 120 frames, or while it is still
        // unknown.
        if (tick - lastMonitorQueryTick > 120 || monitorHz <= 0) {
            lastMonitorQueryTick = tick;
            try {
                monitorHz = client.method_22683() == null ? 0 : client.method_22683().method_22092();
            } catch (Throwable t) {
                monitorHz = 0;
            }
        }
        // An unknown rate counts as limiting. Example: a limit of 144 on a 144 Hz monitor returns
        // true; 120 on 144 returns false.
        return monitorHz <= 0 || needed >= monitorHz;
    }

    public static boolean isPrecise() {
        return precise;
    }

    public static void setInterval(int interval) {
        requestedInterval = interval;
        // Resetting the applied value forces a GLFW call even when the target is unchanged.
        appliedSwapInterval = Integer.MIN_VALUE;
        applySwapInterval();
    }

    /**
     * Sleeps until shortly before the frame deadline, then spins for the rest.
     * The sleep slack adapts to the measured oversleep.
     */
    public static double waitForFrame(int hz, double lastFrameTime) {
        // Example: hz 144 sets the target about 6.94 ms after lastFrameTime. hz must be nonzero.
        double target = lastFrameTime + 1.0 / hz;
        double coarseDeadline = target - sleepSlack;

        double now = GLFW.glfwGetTime();
        boolean slept = false;
        while (now < coarseDeadline) {
            double remaining = coarseDeadline - now;

            // Event waits can return early, so the loop repeats until the coarse deadline passes.
            GLFW.glfwWaitEventsTimeout(remaining);
            now = GLFW.glfwGetTime();
            slept = true;
        }

        if (slept) {
            double overshoot = now - coarseDeadline;
            // The average rises fast on worse oversleeps (half weight) and decays slowly
            // otherwise. Example: from 1 ms, a 3 ms oversleep gives 2 ms; slack = 2 * 1.5 + 0.2 =
            // 3.2 ms, clamped to 2.5 ms.
            if (overshoot > avgOvershoot) {
                avgOvershoot = avgOvershoot * 0.5 + overshoot * 0.5;
            } else {
                avgOvershoot = avgOvershoot * 0.98 + overshoot * 0.02;
            }
            sleepSlack = Math.max(MIN_SLEEP_SLACK,
                Math.min(MAX_SLEEP_SLACK, avgOvershoot * 1.5 + 0.0002));
        }

        while (now < target) {
            Thread.onSpinWait();
            now = GLFW.glfwGetTime();
        }
        // Smoothed lateness past the target, reported by getStats.
        avgFrameError = avgFrameError * 0.95 + (now - target) * 0.05;
        frameCount++;
        return now;
    }

    public static String getVsyncStatus() {
        if (!adaptiveVsync) {
            return "выключено";
        }
        if (requestedInterval != 1) {
            return "ждёт: ванильный VSync выключен";
        }
        // An extension that has not been queried yet (-1) falls through to the applied-interval
        // check.
        if (tearSupport == 0) {
            return "недоступно: драйвер не объявляет swap_control_tear";
        }
        return appliedSwapInterval == -1 ? "работает" : "ждёт: лимит кадров ниже частоты монитора";
    }

    public static String getStats() {
        if (!precise) {
            return "выключено";
        }
        return String.format(Locale.ROOT,
            "перелёт грубого ожидания %.2f мс, докрутка %.2f мс, итоговый перелёт %.3f мс, кадров %d",
            avgOvershoot * 1000.0, sleepSlack * 1000.0, avgFrameError * 1000.0, frameCount);
    }

    /**
     * Unlike setInterval, this keeps the applied value, so GLFW is only called when the computed
     * target has changed.
     */
    public static void reapplySwapInterval() {
        applySwapInterval();
    }
}
