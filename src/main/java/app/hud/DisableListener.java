package app.hud;

/** Listens for its module being disabled (Module.onDisable). */
public interface DisableListener extends Disableable {
}
