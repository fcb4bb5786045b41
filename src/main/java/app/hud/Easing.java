package app.hud;

@FunctionalInterface
public interface Easing {
    /**
     * Maps progress t to the eased value the curve gives for it.
     */
    double apply(double t);

    /** The identity curve: progress unchanged. */
    Easing LINEAR = t -> t;

    /** Quick ease-out for HUD values that follow their target (HudOverlay). */
    Easing ACCENT = t -> 1.0 - Math.pow(1.0 - t, 3.0);

    /** Gentle ease-in-out for fading a part out (HudOverlay). */
    Easing MUTED = t -> t < 0.5 ? 2.0 * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 2.0) / 2.0;

    /** Ease-out for the rolling digits (RollingText). */
    Easing ROLL_EASING = t -> 1.0 - Math.pow(1.0 - t, 4.0);
}
