package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Nesting counter for a suppressed rendering section; active while any {@link #push()} is not yet
 * matched by a {@link #pop()}.
 */
@Environment(EnvType.CLIENT)
public final class RenderSuppressor {
	// A counter, not a boolean, so nested pushes and pops balance.
	private static int activeCount;

	public static void push() { activeCount++; }

	/**
	 * Clamped at zero so an unmatched pop cannot leave the counter negative and swallow a later
	 * push.
	 */
	public static void pop() { activeCount = Math.max(0, activeCount - 1); }

	public static boolean isActive() { return activeCount > 0; }

	/** Clears the counter. */
	public static void reset() { activeCount = 0; }

	private RenderSuppressor() {}
}
