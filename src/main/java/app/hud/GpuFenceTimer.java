/*
 * Blocks the calling thread on an earlier OpenGL fence and then inserts a new fence at the end of
 * each frame, which limits how far the CPU runs ahead of the GPU and records how long it waited.
 * mode picks which of the two stored fences onFrame waits on. isSupported checks once, on the
 * render thread, for a class_10865 device with OpenGL 3.2. Any GL failure clears available and
 * stores a reason that getStatus reports; after that, onFrame only releases fences.
 */
package app.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10865;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL32C;

/**
 * Ставит GL-фенс в конце каждого кадра и измеряет, сколько CPU ждёт
 * фенс одного из предыдущих кадров.
 */
@Environment(EnvType.CLIENT)
public final class GpuFenceTimer {
    public static final int MODE_OFF = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;

    private GpuFenceTimer() {
    }

    /**
     * Volatile so that a setMode call from another thread is seen; onFrame reads it once into a
     * local.
     */
    private static volatile int mode = MODE_OFF;
    /**
     * backFence is the fence inserted at the end of the last frame and frontFence the one before
     * it; 0 means no fence.
     */
    private static long backFence;
    private static long frontFence;
    /**
     * checked stays false until isSupported has run on the render thread; available then holds its
     * result, and later failures can clear it.
     */
    private static boolean checked;
    private static boolean available;
    private static String statusMessage = "\u043d\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u044f\u043b\u0441\u044f";
    private static long frameCount;
    /**
     * Exponential moving average of wait times in milliseconds; waitForFence also uses it as the
     * sleep budget.
     */
    private static double waitAverageMs;
    private static long waitSamples;

    public static void init() {
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static double getWaitAverageMs() {
        return waitAverageMs;
    }

    /** Строка состояния для отображения. */
    public static String getStatus() {
        // Checks run in this order: off, known failure, not yet checked, and only then the
        // measured figures.
        if (mode == MODE_OFF) return "\u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e";
        if (checked && !available) return "\u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e: " + statusMessage;
        if (!checked) return "\u0436\u0434\u0451\u0442 \u043f\u0435\u0440\u0432\u043e\u0433\u043e \u043a\u0430\u0434\u0440\u0430";
        return String.format(Locale.ROOT, "%s, \u043e\u0436\u0438\u0434\u0430\u043d\u0438\u0435 \u0432\u0438\u0434\u0435\u043e\u043a\u0430\u0440\u0442\u044b %.2f \u043c\u0441 \u0437\u0430 \u043a\u0430\u0434\u0440 (\u043e\u0436\u0438\u0434\u0430\u043d\u0438\u0439 %d \u0438\u0437 %d \u043a\u0430\u0434\u0440\u043e\u0432)",
                mode == MODE_DOUBLE ? "\u043e\u0434\u0438\u043d \u043a\u0430\u0434\u0440 \u0432 \u043e\u0447\u0435\u0440\u0435\u0434\u0438" : "\u0434\u0432\u0430 \u043a\u0430\u0434\u0440\u0430 \u0432 \u043e\u0447\u0435\u0440\u0435\u0434\u0438", waitAverageMs, waitSamples, frameCount);
    }

    public static void onFrame() {
        int current = mode;
        // When off or unsupported, the stored fences are deleted so that no sync objects stay
        // alive.
        if (current == MODE_OFF || !isSupported()) {
            releaseFences();
            return;
        }

        frameCount++;

        // MODE_DOUBLE waits on the newer fence, from the last frame; MODE_SINGLE waits on the
        // older frontFence.
        long waitSync = current == MODE_DOUBLE ? backFence : frontFence;
        if (waitSync != 0) waitForFence(waitSync);
        // waitForFence may clear available, in which case no new fence is inserted.
        if (!available) {
            releaseFences();
            return;
        }

        // Сдвигаем кольцо из двух фенсов и ставим новый в конце кадра.
        if (frontFence != 0) deleteFence(frontFence);
        // The oldest fence is deleted before its slot is overwritten so that its handle is not
        // lost.
        frontFence = backFence;
        try {
            backFence = GL32C.glFenceSync(GL32C.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        } catch (Throwable throwable) {
            backFence = 0;
            available = false;
            statusMessage = "glFenceSync: " + throwable;
            return;
        }
        // glFenceSync returning 0 counts as failure; on the next frame isSupported returns false
        // and onFrame releases the fences.
        if (backFence == 0) {
            available = false;
            statusMessage = "glFenceSync \u0432\u0435\u0440\u043d\u0443\u043b 0";
        }
    }

    private static boolean isSupported() {
        if (checked) return available;
        // Off the render thread the result is false without setting checked, so the check runs
        // again later.
        if (!RenderSystem.isOnRenderThread()) return false;
        checked = true;
        try {
            if (!(RenderSystem.getDevice() instanceof class_10865)) {
                statusMessage = "\u0431\u044d\u043a\u0435\u043d\u0434 \u043d\u0435 OpenGL";
                return false;
            }
            if (!GL.getCapabilities().OpenGL32) {
                statusMessage = "\u043d\u0435\u0442 OpenGL 3.2";
                return false;
            }
            available = true;
            statusMessage = "";
        } catch (Throwable throwable) {
            // An exception leaves checked true and available false, so the check is not run again.
            statusMessage = String.valueOf(throwable);
        }
        return available;
    }

    private static void waitForFence(long fence) {
        long start = System.nanoTime();
        int result;
        try {
            // The first poll uses a zero timeout with the flush bit so that pending commands are
            // submitted and the fence can signal; later polls pass no flags.
            result = GL32C.glClientWaitSync(fence, GL32C.GL_SYNC_FLUSH_COMMANDS_BIT, 0);
            // Пока до среднего времени ожидания далеко, спим; ближе к концу крутимся.
            long budget = (long) (waitAverageMs * 1_000_000.0);
            // Example with a 3 ms average: the budget is 3,000,000 ns, so the loop parks in 200 µs
            // steps until 1.8 ms have passed and then spins. After 250 ms it gives up and still
            // records the wait.
            while (result == GL32C.GL_TIMEOUT_EXPIRED) {
                long elapsed = System.nanoTime() - start;
                if (elapsed > MAX_WAIT_NS) break;
                if (elapsed + SPIN_MARGIN_NS < budget)
                    LockSupport.parkNanos(200_000L);
                else
                    Thread.onSpinWait();
                result = GL32C.glClientWaitSync(fence, 0, 0);
            }
        } catch (Throwable throwable) {
            available = false;
            statusMessage = "glClientWaitSync: " + throwable;
            return;
        }
        // Only GL_WAIT_FAILED disables the timer; a wait that ended on the timeout is still
        // recorded as a sample.
        if (result == GL32C.GL_WAIT_FAILED) {
            available = false;
            statusMessage = "glClientWaitSync: GL_WAIT_FAILED";
            return;
        }
        double wait = (System.nanoTime() - start) / 1_000_000.0;
        // The first sample is taken as is; after that each new wait carries a weight of 0.1, so an
        // average of 2.0 ms and a wait of 4.0 ms give 2.2 ms.
        waitAverageMs = waitSamples == 0 ? wait : waitAverageMs * 0.9 + wait * 0.1;
        waitSamples++;
    }

    private static void deleteFence(long fence) {
        try {
            // Errors are ignored, because a failed delete has no effect on later frames.
            GL32C.glDeleteSync(fence);
        } catch (Throwable ignored) {
        }
    }

    private static void releaseFences() {
        if (frontFence != 0) deleteFence(frontFence);
        if (backFence != 0) deleteFence(backFence);
        frontFence = 0;
        backFence = 0;
    }

    private static final int GL_WAIT_FAILED = 37149;
    private static final int GL_TIMEOUT_EXPIRED = 37147;

    // Запас до ожидаемого конца, в пределах которого вместо сна крутимся.
    private static final long SPIN_MARGIN_NS = 1_200_000;

    // Предельное время ожидания одного фенса.
    private static final long MAX_WAIT_NS = 250_000_000;
}
