package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Измеритель frame-time: два EWMA длины кадра (быстрое и медленное),
 * счётчик медленных кадров (дольше 25 мс) и общий счётчик кадров
 * за последнюю завершённую секунду.
 * <p>
 * Таймер по умолчанию выключен: {@link #onFrame()} ничего не делает, пока
 * измерение не включено через {@link #setEnabled(boolean)}.
 */
@Environment(EnvType.CLIENT)
public final class FrameTimer {

    /** Порог в наносекундах, начиная с которого кадр считается медленным. */
    private static final long SLOW_FRAME_NS = 25_000_000L;

    /** Постоянная быстрого EWMA длины кадра в секундах. */
    private static final double SMOOTH_FAST = 0.25;
    private static final double SMOOTH_SLOW = 1.5;   /** Постоянная медленного EWMA длины кадра в секундах. */

    private static final long IDLE_TIMEOUT_NS = 500_000_000L;   /** Разрыв между кадрами в наносекундах, после которого всё состояние сбрасывается. */

    private static double averageFrameTime = 0.0;   /** Быстрое сглаженное значение длины кадра в миллисекундах. */

    private static double slowAverageFrameTime = 0.0;   /** Медленное сглаженное значение длины кадра в миллисекундах. */

    private static int slowFramesInWindow = 0;   /** Медленные кадры в текущем 1-сек окне. */

    private static int slowFramesLastSecond = 0;   /** Медленные кадры в последнем завершённом окне. */

    private static int framesInWindow = 0;   /** Все кадры в текущем 1-сек окне. */

    private static int frameCountLastSecond = 0;   /** Все кадры в последнем завершённом окне. */

    private static long windowStartNanos = 0L;   /** Начало текущего 1-сек окна. */

    private static long lastFrameNanos = 0L;   /** Время предыдущего вызова {@link #onFrame()} по {@link System#nanoTime()}. */

    private static boolean enabled = false;   /** Включено ли измерение. */

    public static void setEnabled(boolean enabled) {
        // Setting the same state again does nothing, so it does not wipe collected data.
        if (FrameTimer.enabled == enabled)
            return;
        FrameTimer.enabled = enabled;
        // сброс, чтобы старые значения не смешивались с новыми замерами
        lastFrameNanos = 0L;
        averageFrameTime = 0.0;
        slowAverageFrameTime = 0.0;
        windowStartNanos = 0L;
        slowFramesInWindow = 0;
        framesInWindow = 0;
        slowFramesLastSecond = 0;
        frameCountLastSecond = 0;
    }

    /** Включено ли измерение. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Быстрое EWMA длины кадра в миллисекундах. */
    public static double getAverageFrameTime() {
        return averageFrameTime;
    }

    /** Медленные кадры в последней завершённой секунде. */
    public static int getSlowFramesLastSecond() {
        return slowFramesLastSecond;
    }

    /** Медленное EWMA длины кадра в миллисекундах. */
    public static double getSlowAverageFrameTime() {
        return slowAverageFrameTime;
    }

    /**
     * Сбрасывает оба EWMA и все счётчики.
     */
    public static void reset() {
        lastFrameNanos = 0L;
        averageFrameTime = 0.0;
        slowAverageFrameTime = 0.0;
        windowStartNanos = 0L;
        slowFramesInWindow = 0;
        framesInWindow = 0;
        slowFramesLastSecond = 0;
        frameCountLastSecond = 0;
    }

    /** Кадры всего в последней завершённой секунде. */
    public static int getFrameCountLastSecond() {
        return frameCountLastSecond;
    }

    /** Есть ли уже замеры. Ложно до второго кадра после сброса. */
    public static boolean hasSamples() {
        // This relies on every recorded delta being above zero. A zero delta would leave the slow
        // average at 0.
        return slowAverageFrameTime > 0.0;
    }

    /** Вызывается каждый кадр; учитывает длину прошедшего кадра. */
    public static void onFrame() {
        if (!enabled)
            return;
        long now = System.nanoTime();
        long prevAt = lastFrameNanos;
        lastFrameNanos = now;
        if (prevAt == 0L)
            return; // первый кадр не имеет дельты

        long dt = now - prevAt;
        // After a gap longer than 0.5 s everything is cleared, including lastFrameNanos. The next
        // frame then only stores a timestamp, so new samples start from the frame after it.
        if (dt > IDLE_TIMEOUT_NS) {
            // Слишком длинная пауза между кадрами — сбрасываем состояние.
            lastFrameNanos = 0L;
            averageFrameTime = 0;
            slowAverageFrameTime = 0;
            windowStartNanos = 0L;
            slowFramesInWindow = 0;
            framesInWindow = 0;
            slowFramesLastSecond = 0;
            frameCountLastSecond = 0;
            return;
        }

        double dtMs = dt / 1_000_000.0;
        double dtSec = dt / 1_000_000_000.0;
        // A zero slow average means there are no samples yet, so the first delta seeds both
        // averages directly.
        if (slowAverageFrameTime == 0) {
            averageFrameTime = dtMs;
            slowAverageFrameTime = dtMs;
        } else {
            // The weight depends on elapsed time, dt divided by the time constant, capped at 1. A
            // 16 ms frame moves the fast average by 0.064 of the gap and the slow one by about
            // 0.011. A frame of 0.25 s or longer replaces the fast average outright.
            averageFrameTime += (dtMs - averageFrameTime) * clamp(dtSec / SMOOTH_FAST);
            slowAverageFrameTime += (dtMs - slowAverageFrameTime) * clamp(dtSec / SMOOTH_SLOW);
        }
        ++framesInWindow;
        // Only frames strictly longer than 25 ms count as slow.
        if (dt > SLOW_FRAME_NS)
            ++slowFramesInWindow;

        // The frame that closes a window is counted in that window. The new window starts at this
        // frame's time.
        if (windowStartNanos == 0L)
            windowStartNanos = prevAt;
        if (now - windowStartNanos >= 1_000_000_000L) {
            windowStartNanos = now;
            slowFramesLastSecond = slowFramesInWindow;
            frameCountLastSecond = framesInWindow;
            slowFramesInWindow = 0;
            framesInWindow = 0;
        }
    }

    /** {@code v} зажат в {@code [0, 1]}. */
    private static double clamp(double v) {
        if (v <= 0) return 0;
        if (v >= 1) return 1;
        return v;
    }

    private FrameTimer() {}
}
