/*
 * Collects notification parameters through chained setters and passes them to Notification's
 * constructor in _build. reset restores defaults for icon, text, size, color, scale, padding and
 * outline. Two setters interact: setColor turns animation off, and setAnimated clears durationSet,
 * so setDuration must come after setAnimated for a duration to reach Notification. The static
 * entry points create fresh builders, and rectangle returns a CapeBuilder instead.
 */
package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class NotificationBuilder extends Builder<Notification> {
    private BitmapFont icon;
    private String text;
    private float width;
    private float height;
    private int color;
    private float scale;
    private float padding;
    private int outlineColor;
    private float outlineWidth;
    private boolean animated = false;
    private double duration;
    /**
     * Tells Notification whether a duration was set explicitly; only setDuration turns it on.
     */
    private boolean durationSet = false;

    @Override
    protected void reset() {
        this.icon = null;
        this.text = "";
        this.width = 0.0f;
        this.height = 0.05f;
        // -1 is 0xFFFFFFFF, the same value as Color.WHITE.getRGB().
        this.color = -1;
        this.scale = 0.5f;
        this.padding = 0.0f;
        this.outlineColor = 0;
        this.outlineWidth = 0.0f;
    }

    public NotificationBuilder setIcon(BitmapFont icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Writes the scale field that _build passes to Notification.
     */
    public NotificationBuilder setRadius(float radius) {
        this.scale = radius;
        return this;
    }

    public NotificationBuilder setWidth(float width) {
        this.width = width;
        return this;
    }

    public NotificationBuilder setHeight(float height) {
        this.height = height;
        return this;
    }

    /**
     * Clears animated, so a later setAnimated(true) is needed to animate a coloured notification.
     */
    public NotificationBuilder setColor(int hex) {
        this.animated = false;
        this.color = hex;
        return this;
    }

    public NotificationBuilder setColor(Color color) {
        return this.setColor(color.getRGB());
    }

    public NotificationBuilder setOutline(int hex, float width) {
        this.outlineColor = hex;
        this.outlineWidth = width;
        return this;
    }

    public NotificationBuilder setDuration(double duration) {
        this.duration = duration;
        this.durationSet = true;
        return this;
    }

    public NotificationBuilder setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public NotificationBuilder setOutline(Color color, float width) {
        return this.setOutline(color.getRGB(), width);
    }

    public NotificationBuilder setAnimated(boolean animated) {
        this.animated = animated;
        this.durationSet = false;
        return this;
    }

    @Override
    protected Notification _build() {
        return new Notification(this.icon, this.text, this.width, this.height, this.color, this.scale, this.padding, this.outlineColor, this.outlineWidth, this.animated, this.durationSet, this.duration);
    }

    // Entry points callers use.
    public static NotificationBuilder create() { return new NotificationBuilder(); }
    public static NotificationBuilder text() { return new NotificationBuilder(); }
    public static CapeBuilder rectangle() { return new CapeBuilder(); }
    /**
     * Returns the builder unchanged; it sets no field.
     */
    public NotificationBuilder shadow() { return this; }
}
