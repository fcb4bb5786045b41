package app.hud;

/** Marker that also gives its implementers the game client (ClientAccess). */
public interface IMinecraft extends ClientAccess {
}
