package app.hud;

import java.util.List;

/**
 * Прогревает код построения косметики в фоновом демон-потоке с низким
 * приоритетом, прогоняя его на синтетических данных.
 */
public final class CosmeticsWarmup {

    /** Количество итераций прогрева. */
    private static final int WARMUP_FRAMES = 12;

    private static boolean started = false;   /** Запущен ли уже прогрев. */

    private CosmeticsWarmup() {
    }

    /** Запускает прогрев в фоновом потоке. Повторные вызовы ничего не делают. */
    public static synchronized void start() {
        // The method is synchronized and the flag is never cleared, so at most one warm-up thread
        // is ever started.
        if (started) {
            return;
        }
        started = true;
        Thread t = new Thread(CosmeticsWarmup::runWarmup, "BelriVik cosmetics warm-up");
        // As a daemon, the thread does not keep the JVM alive if warm-up is still running at exit.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    private static void runWarmup() {
        try {
            List<Cosmetic> capes = CosmeticRegistry.collectAll();

            MatrixStack sink = new MatrixStack();
            AuraState state = new AuraState();
            state.seed = 3;

            MotionTracker tracker = new MotionTracker();

            for (int i = 0; i < WARMUP_FRAMES; ++i) {
                final float dt = 0.05f;
                // Time grows from 0 to 4.07 seconds over the 12 iterations, so each pass builds with a
                // different input.
                final float seconds = i * 0.37f;

                state.seconds = seconds;
                state.visible = true;
                state.tween.reset(seconds);

                for (Cosmetic cape : capes) {
                    sink.resetAll();
                    sink.setQuality(1.0f);
                    try {
                        // Each cape is caught separately, so one failing cape does not stop the
                        // others.
                        cape.build(sink, state);
                    } catch (RuntimeException e) {
                        // ошибки отдельной косметики при прогреве игнорируются
                    }
                }

                state.visible = false;
                for (int s = 0; s < 40; ++s) {
                    // side is true for samples 0-9 and 20-29, so y alternates between 64 and 64.5
                    // in blocks of ten.
                    boolean side = (s % 20) < 10;
                    tracker.update(
                            (double) s * 0.1, side ? 64.0 : 64.5, 0.0,
                            (float) s * 0.05f, side, false, (s % 3) == 0,
                            false, false, false, false, false, false, dt
                    );
                    state.tween.apply(tracker, dt);
                }

                for (Cosmetic cape : capes) {
                    sink.resetAll();
                    // Quality alternates between 1.0 and 0.5 across iterations, so both settings
                    // get built.
                    sink.setQuality((i % 2) == 0 ? 1.0f : 0.5f);
                    try {
                        cape.build(sink, state);
                    } catch (RuntimeException e) {
                        // ошибки отдельной косметики при прогреве игнорируются
                    }
                }
            }

            // Prefetch runs only if the loop finished without an error escaping it.
            CapeBounds.prefetch(capes);
        } catch (Throwable t) {
            // любые ошибки прогрева игнорируются
        }
    }
}
