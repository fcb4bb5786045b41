/*
 * Keeps an ordered list of at most MAX_TOASTS toasts: showToast merges repeats, tick reverses
 * expired animations and drops finished ones, and renderers read the live list through getToasts.
 * measureWidth and the size constants fix each toast's layout.
 */
package app.hud;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stores active toast notifications and dedupes repeated messages.
 */
@Environment(EnvType.CLIENT)
public final class ToastManager implements KeyListener {
    private static final int MAX_TOASTS = 6;
    public static final float TOAST_PADDING = 10.0f;
    public static final float TEXT_SCALE = 6.5f;
    public static final float EXTRA_PADDING = 5.0f;
    public static final float MIN_WIDTH = 140.0f;
    private static final long LINGER_MS = 4000L;
    /**
     * Gates showToast only; existing toasts keep ticking while it is false.
     */
    private boolean enabled = true;
    private final ArrayList<ToastEntry> toasts = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** ConfigManager passes false while a config loads and true at each return: toasts show while it is true. */
    public void setSuppressed(boolean suppressed) {
        this.enabled = suppressed;
    }

    public void show(String message, NotificationType type) {
        showToast(message, type);
    }

    public void showToast(String message, NotificationType type) {
        if (!enabled || message == null || message.isBlank()) {
            return;
        }
        NotificationType resolvedType = type != null ? type : NotificationType.INFO;
        // A toast with the same type and text restarts its clock and plays forward again instead
        // of adding a duplicate.
        for (ToastEntry existing : toasts) {
            if (existing.getType() == resolvedType && existing.getMessage().equals(message)) {
                existing.resetStartTime();
                existing.getAnimation().setDirection(Direction.FORWARDS);
                return;
            }
        }
        double width = measureWidth(message);
        Animation animation = new BackEaseAnimation(400, 1.0, 0.1f, Direction.FORWARDS);
        toasts.add(new ToastEntry(message, resolvedType, width, animation));
        // Overflow drops the oldest entries from the front of the list.
        while (toasts.size() > MAX_TOASTS) {
            toasts.remove(0);
        }
    }

    public void tick() {
        for (ToastEntry entry : toasts) {
            if (entry.isExpired()) {
                entry.getAnimation().setDirection(Direction.BACKWARDS);
            }
        }
        // An entry is removed when its exit animation completes, or at the latest 4000 ms after
        // its duration ends if the animation never finishes.
        toasts.removeIf(entry -> entry.getAnimation().isFinishedIn(Direction.BACKWARDS) || entry.getElapsedTime() > entry.getType().getDuration() + LINGER_MS);
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect the manager.
     */
    public ArrayList<ToastEntry> getToasts() {
        return toasts;
    }

    public static float measureWidth(String message) {
        float textWidth = FontHolder.INSTANCE.get().getStringWidth(message, TEXT_SCALE);
        // Width is 26 plus the text width plus 5, with a minimum of 140: text 80 wide gives 140,
        // and text 150 wide gives 181.
        return Math.max(MIN_WIDTH, 26.0f + textWidth + EXTRA_PADDING);
    }

    public static float getToastHeight() {
        return 26.0f;
    }
}
