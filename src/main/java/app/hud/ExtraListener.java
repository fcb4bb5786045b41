package app.hud;

/** Handles hits and entity damage. */
public interface ExtraListener {
    default void onHit(HitEvent event) {}

    default void handle(DamageContext context) {}
}
