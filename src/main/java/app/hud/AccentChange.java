package app.hud;

import java.awt.Color;

/** One accent colour offered by ColorPicker. */
public record AccentChange(Color color) {
    public Color getColor() {
        return this.color;
    }
}
