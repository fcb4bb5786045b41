/*
 * Four notification severities, each pairing an accent Color with a duration value. The durations
 * range from 2200 for INFO to 5000 for ERROR.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum NotificationType {
    SUCCESS(new Color(90, 220, 130), 2600L),
    INFO(new Color(120, 190, 255), 2200L),
    WARNING(new Color(245, 190, 70), 3600L),
    ERROR(new Color(245, 90, 80), 5000L);

    private final Color color;
    private final long duration;

    NotificationType(Color color, long duration) {
        this.color = color;
        this.duration = duration;
    }

    public Color getColor() {
        return this.color;
    }

    public long getDuration() {
        return this.duration;
    }
}
