package app.hud;

/**
 * A part that draws itself on the HUD (WindowCaptureOverlay).
 */
public interface Renderable {
}
