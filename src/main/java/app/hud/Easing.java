package app.hud;

@FunctionalInterface
public interface Easing {
    /**
     * Maps progress t to the eased value the curve gives for it.
     */
    double apply(double t);
}
