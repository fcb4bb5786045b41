package app.hud;

/** The HUD render event ({@link RenderEvent}) under a third name. */
public class Event2 extends RenderEvent2 {
}
