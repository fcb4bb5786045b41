package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Анимация с "отскоком": значение выходит за целевую границу и возвращается,
 * создавая эффект упругости. Параметр {@code sharpness} задаёт силу перелёта.
 */
@Environment(EnvType.CLIENT)
public final class BackEaseAnimation extends Animation {

    @Override
    protected boolean isMirrored() {
        return true;
    }

    private final float sharpness;

    /**
     * Создаёт анимацию с заданной силой перелёта.
     *
     * @param delay     задержка перед стартом
     * @param duration  длительность анимации
     * @param sharpness сила выброса: 0 — почти без перелёта, чем больше — тем сильнее "пружина"
     */
    public BackEaseAnimation(int delay, double duration, float sharpness) {
        super(delay, duration);
        this.sharpness = sharpness;
    }

    /** {@inheritDoc} Кривая с перелётом, ограниченная снизу нулём. */
    @Override
    protected double getEquation(double x) {
        double progress = x / this.duration;

        // At progress 0 this gives 1 - (s + 1) + s = 0, and at progress 1 it gives 1. Between
        // those points it overshoots 1: with s = 1.7 and progress 0.8 it gives 1 - 0.0216 + 0.068
        // ≈ 1.046.
        double base = 1.0 + (this.sharpness + 1.0f) * Math.pow(progress - 1.0, 3.0)
                + this.sharpness * Math.pow(progress - 1.0, 2.0);

        // Before the start (x < 0) the polynomial goes negative. For example, s = 1.7 and progress
        // -0.1 give about -0.54, so the result is clamped to 0.
        return Math.max(0.0, base);
    }

    /**
     * Создаёт анимацию с заданной силой перелёта и направлением.
     *
     * @param delay     задержка перед стартом
     * @param duration  длительность анимации
     * @param sharpness сила выброса; 0 — почти без перелёта
     * @param direction направление анимации
     */
    public BackEaseAnimation(int delay, double duration, float sharpness, Direction direction) {
        super(delay, duration, direction);
        this.sharpness = sharpness;
    }
}
