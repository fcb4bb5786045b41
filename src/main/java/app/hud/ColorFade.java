package app.hud;

import java.awt.Color;

/** Fades from the colour shown to a newly set one over 300 ms (ColorPicker). */
public final class ColorFade {
    private static final long DURATION_MS = 300L;
    private int from, to;
    private long start;

    public ColorFade(Color color) {
        this.from = this.to = color.getRGB();
    }

    public void setColor(Color color) {
        this.from = getArgb();
        this.to = color.getRGB();
        this.start = System.currentTimeMillis();
    }

    public int getArgb() {
        float t = Math.min(1.0F, (System.currentTimeMillis() - this.start) / (float) DURATION_MS);
        return ColorUtils.lerpArgb(this.from, this.to, t);
    }
}
