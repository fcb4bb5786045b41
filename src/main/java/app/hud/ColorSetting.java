/*
 * Setting holding one colour, white until set, that counts as enabled only while the base setting
 * is enabled and isHidden returns false.
 */
package app.hud;

import java.awt.Color;

public class ColorSetting extends Setting<ColorSetting> {

    private Color color = Color.WHITE;

    public ColorSetting withColor(Color color) {
        this.color = color;
        return this;
    }

    /**
     * Copies only red, green and blue, so the stored colour is fully opaque.
     */
    public void setColorOpaque(Color color) {
        this.color = new Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Visibility hook some settings override; a hidden colour setting is not shown. */
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && !isHidden();
    }

    public Color getColor() {
        return color;
    }
}
