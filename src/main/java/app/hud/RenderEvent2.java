package app.hud;

/** The HUD render event ({@link RenderEvent}) under a second name. */
public class RenderEvent2 extends RenderEvent {
}
