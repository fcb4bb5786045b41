/*
 * An Animation whose curve is a quadratic ease-out, rising quickly at first and flattening near
 * the end.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EaseOutAnimation extends Animation {

	/**
	 * Normalises progress by duration, then applies 1 - (t - 1)^2; for example, progress 50 of
	 * duration 100 gives t = 0.5 and a result of 0.75.
	 */
	@Override
	protected final double getEquation(double progress) {
		double normalized = progress / duration;
		return 1.0 - (normalized - 1.0) * (normalized - 1.0);
	}

	public EaseOutAnimation(int duration, double delayMs) {
		super(duration, delayMs);
	}

	public EaseOutAnimation(int duration, double delayMs, Direction direction) {
		super(duration, delayMs, direction);
	}
}
