package hud;

/** Gives its implementers the game client as {@code client}. */
public interface ClientHolder extends app.hud.ClientAccess {
}
