package app.hud;

/** Marker interface of module traits; no methods of its own. */
public interface ChatListener {
}
