package app.hud;

/** Handles the local player's attacks. */
public interface AttackListener {
    default void onAttack(HitEvent event) {}
}
