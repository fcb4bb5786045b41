/*
 * Holds one toast's message, type, width and animation, plus a start time from which expiry and a
 * linear fade are computed. Progress and a dismissed flag are only stored here for callers.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ToastEntry {
	private final String message;
	private final NotificationType type;
	private final Animation animation;
	private final double width;
	private long startTimeMs;
	private double progress;
	private boolean dismissed;

	public ToastEntry(String message, NotificationType type, double width, Animation animation) {
		this.message = message;
		this.type = type;
		this.width = width;
		this.animation = animation;
		this.startTimeMs = System.currentTimeMillis();
	}

	public String getMessage() {
		return message;
	}

	public NotificationType getType() {
		return type;
	}

	public Animation getAnimation() {
		return animation;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * getDuration is compared with a millisecond difference, so it is in milliseconds.
	 */
	public boolean isExpired() {
		return System.currentTimeMillis() - startTimeMs >= type.getDuration();
	}

	public long getElapsedTime() {
		return System.currentTimeMillis() - startTimeMs;
	}

	/**
	 * Restarting the clock resets expiry, elapsed time and fade together.
	 */
	public void resetStartTime() {
		startTimeMs = System.currentTimeMillis();
	}

	public void dismiss() {
		dismissed = true;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Falls linearly from 1 to 0 over the duration and is clamped to that range; with a 3000 ms
	 * duration, 750 ms in gives 0.75.
	 */
	public float getFadeFactor() {
		float factor = 1.0f - (float) (System.currentTimeMillis() - startTimeMs) / type.getDuration();
		return Math.max(0.0f, Math.min(1.0f, factor));
	}
}
