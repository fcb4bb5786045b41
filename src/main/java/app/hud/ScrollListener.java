package app.hud;

/** Takes mouse wheel scrolls; true consumes the scroll. */
public interface ScrollListener {
    default boolean onScroll(double amount) {
        return false;
    }
}
