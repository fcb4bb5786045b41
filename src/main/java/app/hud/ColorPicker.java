/*
 * Keeps a fixed list of five accent colours, the first being the default, and holds the current
 * choice alongside a ColorFade. A new selection goes to the fade first. Reading the selection
 * polls the fade's ARGB value, replaces the stored selection whenever it differs, then copies it
 * into ThemeColors.baseColor and refreshes the palette.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ColorPicker {
    public static final Color DEFAULT_COLOR = new Color(0, 174, 255, 255);
    private final ColorFade colorFade;
    private final List<AccentChange> colors = new ArrayList<>();
    private AccentChange selected;

    /**
     * ThemeColors is left unchanged here; it follows the fade on a later getSelected call.
     */
    public final void setSelected(AccentChange selected) {
        this.colorFade.setColor(selected.getColor());
        this.selected = selected;
    }

    public final List<AccentChange> getColors() {
        return this.colors;
    }

    public ColorPicker() {
        AccentChange[] changes = {
                new AccentChange(DEFAULT_COLOR),
                new AccentChange(new Color(0, 220, 255, 255)),
                new AccentChange(new Color(55, 125, 255, 255)),
                new AccentChange(new Color(235, 245, 255, 255)),
                new AccentChange(new Color(35, 45, 60, 255))
        };
        this.colors.addAll(Arrays.asList(changes));
        this.selected = this.colors.get(0);
        this.colorFade = new ColorFade(this.selected.getColor());
        ThemeColors.baseColor = this.selected.getColor();
        ThemeColors.refreshPalette();
    }

    public final AccentChange getSelected() {
        int rgb = this.colorFade.getArgb();
        // getRGB includes alpha, so a change in alpha alone also replaces the selection and
        // refreshes the palette.
        if (this.selected.getColor().getRGB() != rgb) {
            this.selected = new AccentChange(new Color(rgb, true));
            ThemeColors.baseColor = this.selected.getColor();
            ThemeColors.refreshPalette();
        }
        return this.selected;
    }
}
