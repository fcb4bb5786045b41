package app.hud;

/** Marker of module traits; gives its implementers the game client (ClientAccess). */
public interface ModuleTrait extends ClientAccess {
}
