package app.hud;

/** Handles container slot rendering. */
public interface SlotRenderListener {
    default void handle(SlotRenderContext context) {}
}
